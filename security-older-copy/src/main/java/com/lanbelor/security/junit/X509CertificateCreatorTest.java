/*
 * Unit tests for RSA key generation, certificate creation and chain validation built on Bouncy
 * Castle types. Each test generates key pairs, builds a self-signed certificate or CA with
 * X509CertificateCreator, and checks the result both with the JDK's verify and with
 * CertificateValidator. The validator is reused within a test: setCertificate or setCertificates
 * replaces its input before each validate call. The chain tests grow a hierarchy step by step.
 * Each step builds a PKCS#10 request for a new key, has the previous issuer sign it through
 * signCSR, and passes the chain to the validator leaf first and root last.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateSigningRequest;
import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.certificate.CertificateWriter;
import com.lanbelor.security.certificate.X509CertificateCreator;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class X509CertificateCreatorTest {

	/**
	 * Created in setUp before every test and used to log the CA path depth the validator reports.
	 */
	Logger l;
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Runs once for the class, so the console appender is added a single time for all tests
		// here.
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception {
		l=Logger.getLogger(X509CertificateCreatorTest.class);
	}

	@Test
	public void testGenerateRSAKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException, KeyStoreException, CertificateException, IOException {
		// The test only asserts that a pair was produced and that writing the private key as PEM
		// into a system temp file does not throw.
		KeyPair kp=X509CertificateCreator.generateRSAKeyPair(1024);
		Assert.assertNotNull(kp);
		File f=File.createTempFile("RSA_Private_Key", ".pem");
		CertificateWriter.writeKey(f, kp.getPrivate());
	}

	@Test
	public void testCreateSelfSignedCertificate() throws NoSuchAlgorithmException, NoSuchProviderException, IOException, KeyStoreException, CertificateException, InvalidKeyException, SecurityException, SignatureException, IllegalStateException, CertPathValidatorException, InvalidAlgorithmParameterException, CRLException {
		KeyPair kp=X509CertificateCreator.generateRSAKeyPair(2048);
		Assert.assertNotNull(kp);
		// Validity runs from now to 50000 ms (50 seconds) ahead, so checkValidity passes only if
		// the test reaches it inside that window.
		Date notBefore=new Date(System.currentTimeMillis());
		Date notAfter= new Date(System.currentTimeMillis()+50000);
		X509CertificateCreator certCreator=new X509CertificateCreator();
		// The subject is given as a slash-separated attribute string, not the comma-separated form
		// X500Principal expects, and is handed as is to the creator.
		X509Certificate cert=certCreator.generateSelfSignedCertificate
		("C=IT/ST=Italia/L=Firenze/O=Example University/OU=Dipartimento di Matematica/CN=pb.university.example/emailAddress=admin@university.example", notBefore, notAfter, kp);
		// checkValidity throws if the current time falls outside notBefore to notAfter; verify
		// with the certificate's own public key confirms it is self-signed before the project
		// validator runs.
		cert.checkValidity();
		cert.verify(cert.getPublicKey());
		CertificateValidator v=new CertificateValidator();
		v.setCertificate(cert);
		v.validate(true);
	}

	@Test
	public void testCAPathDepth1() throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, SecurityException, IllegalStateException, CertificateException, KeyStoreException, CertPathValidatorException, InvalidAlgorithmParameterException, CRLException, IOException {
		KeyPair rootPair=X509CertificateCreator.generateRSAKeyPair(2048);
		Date notBefore=new Date(System.currentTimeMillis());
		Date notAfter= new Date(System.currentTimeMillis()+50000);
		X509CertificateCreator caCertCreator=new X509CertificateCreator();
		// Besides the subject, the dates and the key pair, the CA call takes an email, a CRL
		// location and the signature algorithm name, here MD5 with RSA.
		X509Certificate cacert=caCertCreator.generateSelfSignedCA
		("C=IT/ST=Italia/L=Firenze/O=Example University/OU=Dipartimento di Matematica/CN=Centro di Calcolo/emailAddress=admin@university.example", notBefore, notAfter, rootPair, "ca-admin@mail.example","http://www.university.example/crl.pem","md5WithRSAEncryption");
		CertificateValidator v=new CertificateValidator();
		v.setCertificate(cacert);
		v.validate(true);
		l.info("Policy tree: "+v.getCaPathDepth());
		
		String requestSubjectDN="C=IT/ST=Italia/L=Firenze/O=Example University/OU=Dipartimento di Matematica/CN=pb.university.example/emailAddress=admin@university.example";
		String requestSAN="user@university.example";
		KeyPair pair=X509CertificateCreator.generateRSAKeyPair(1024);
		// verify("BC") checks the request's self-signature with the Bouncy Castle provider, and a
		// false result aborts the test with IllegalArgumentException.
		PKCS10CertificationRequest req=CertificateSigningRequest.generateRequest(pair, requestSubjectDN, requestSAN);
		if(req.verify("BC")==false)
			throw new IllegalArgumentException("The request is NOT valid");
		// The CA certificate and the root private key sign the request; the last argument is false
		// here, as it is for every end certificate in the next test.
		X509Certificate hostCert=X509CertificateCreator.signCSR(cacert, rootPair.getPrivate(), req, notBefore, notAfter, 50, false);
		hostCert.verify(cacert.getPublicKey());
		// The chain is ordered leaf first, issuer last, the same order the next test uses as it
		// extends the array.
		v.setCertificates(new X509Certificate[] {hostCert,cacert});
		v.validate(true);
		l.info("CA Policy tree is: "+v.getCaPathDepth());
	}

	/**
	 * The test passes only if an IllegalArgumentException escapes, so the same exception type
	 * thrown by an earlier step would also satisfy it.
	 */
	@Test(expected=IllegalArgumentException.class)
	public void testCaPathDepth4() throws InvalidKeyException, NoSuchProviderException, SecurityException, SignatureException, IllegalStateException, NoSuchAlgorithmException, CertificateException, KeyStoreException, CertPathValidatorException, InvalidAlgorithmParameterException, CRLException, IOException {
		
		KeyPair rootPair=X509CertificateCreator.generateRSAKeyPair(2048);
		Date notBefore=new Date(System.currentTimeMillis());
		Date notAfter= new Date(System.currentTimeMillis()+50000);
		X509CertificateCreator caCertCreator=new X509CertificateCreator();
		X509Certificate cacert=caCertCreator.generateSelfSignedCA
		("C=AT/ST=Austria/L=Vienna/O=Example Corp/CN=Example Corp/emailAddress=admin@corp.example", notBefore, notAfter, rootPair, "ca-admin@mail.example","http://www.corp.example/crl.pem","md5WithRSAEncryption");
		// Checks the root's self-signature before it is handed to the validator.
		cacert.verify(cacert.getPublicKey());
		CertificateValidator v=new CertificateValidator();
		v.setCertificate(cacert);
		v.validate(true);
		l.info("Validated the first certificate: depth "+v.getCaPathDepth());
		// create second depth
		
		String requestSubjectDN="C=AT/ST=Austria/L=Vienna/O=Example Corp/OU=Web Services CA/CN=Web Services CA/emailAddress=admin@corp.example";
		String requestSAN="user@university.example";
		KeyPair pair=X509CertificateCreator.generateRSAKeyPair(2048);
		PKCS10CertificationRequest req=CertificateSigningRequest.generateRequest(pair, requestSubjectDN, requestSAN);
		

		// The last argument is true here and for the next issuer but false for the two end
		// certificates below, so it is set only on certificates that go on to sign requests.
		X509Certificate webserviceca=X509CertificateCreator.signCSR(cacert, rootPair.getPrivate(), req, notBefore, notAfter, 50, true);
		webserviceca.verify(cacert.getPublicKey());
		v.setCertificates(new X509Certificate[] {webserviceca,cacert});
		v.validate(true);
		l.info("Validated the second certificate: depth "+v.getCaPathDepth());
		
		// create third depth
		
		String idpRequestSubjectDN="C=AT/ST=Austria/L=Vienna/O=Example Corp/OU=Web Services CA/CN=Identity Provider CA/emailAddress=admin@corp.example";
		String idpRequestSAN="user@university.example";
		KeyPair idpPair=X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest idpReq=CertificateSigningRequest.generateRequest(idpPair, idpRequestSubjectDN, idpRequestSAN);
		
		// Signed with the private half of pair, the key webserviceca was issued for; signing with
		// rootPair instead would make the verify on the next line throw SignatureException.
		X509Certificate idpca=X509CertificateCreator.signCSR(webserviceca, pair.getPrivate(), idpReq, notBefore, notAfter, 51, true);
		idpca.verify(webserviceca.getPublicKey());
		v.setCertificates(new X509Certificate[] {idpca,webserviceca, cacert}); 
		v.validate(true);
		l.info("Validated the third certificate: depth "+v.getCaPathDepth());
		
		// create the identity provider certificate
		
		String spiritIdpRequestSubjectDN="C=AT/ST=Austria/L=Vienna/O=Example Corp/OU=Web Services CA/CN=example-idp/emailAddress=admin@corp.example";
		String spiritIdpRequestSAN="user@university.example";
		KeyPair spiritIdpPair=X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest spiritIdpReq=CertificateSigningRequest.generateRequest(spiritIdpPair, spiritIdpRequestSubjectDN, spiritIdpRequestSAN);
		
		// Unlike the earlier steps, this certificate gets no verify call; it is checked only
		// through validation of the full four-certificate chain from leaf to root.
		X509Certificate spirit_idp_cert=X509CertificateCreator.signCSR(idpca, idpPair.getPrivate(), spiritIdpReq, notBefore, notAfter, 52, false);
		v.setCertificates(new X509Certificate[] {spirit_idp_cert,idpca, webserviceca,cacert});
		v.validate(true);
		l.info("Validated the fourth certificate: depth "+v.getCaPathDepth());

		
		String spiritSpRequestSubjectDN="C=AT/ST=Austria/L=Vienna/O=Example Corp/OU=Web Services CA/CN=example-sp/emailAddress=admin@corp.example";
		String spiritSpRequestSAN="user@university.example";
		KeyPair spiritSpPair=X509CertificateCreator.generateRSAKeyPair(1024);
		PKCS10CertificationRequest spiritSpReq=CertificateSigningRequest.generateRequest(spiritSpPair, spiritSpRequestSubjectDN, spiritSpRequestSAN);
		
		// the issuer is not a CA, so signing is expected to fail
		X509Certificate spirit_sp_cert=X509CertificateCreator.signCSR(spirit_idp_cert, spiritIdpPair.getPrivate(), spiritSpReq, notBefore, notAfter, 53, false);
		
		// Reached only if signCSR returns normally; the method then ends without the expected
		// exception, and JUnit marks the test as failed.
		l.info("I should never see the "+spirit_sp_cert.getSubjectDN());
		
	}

}
