package com.lanbelor.security.certificate;

import com.lanbelor.security.pki.ca.crl.CRLReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PolicyNode;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.security.cert.CertificateEncodingException;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.util.StreamParsingException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class makes a number of certificate path validation checks against the
 * PKIX validation scheme
 *      <p>
 * 
 *      Usage:
 *      <p>
 * 
 *      <pre>
 * {@code
 * // create a modify the object...
 * CertificateValidator cp = new CertificateValidator();
 * cp.setCertificate(cert);
 * String[] crllist = {"crl.example/cert/ca.crl"};
 * cp.setCrlFiles(crllist);
 *  // this method can throw exceptions
 * try {
 *      cp.validate(true);
 * } catch (SomeType e) {} 
 * }
 * </pre>
 * 
 * 
 * 
 */
public class CertificateValidator {

	/*** A key store type reference */
	private KeyStore ks;
	/*** The alias for the keystore */
	private String alias; 
	/*** The logger */
	private Logger l = Logger.getLogger(CertificateValidator.class);
	/*** The CA name that we trust as top CA. */
	private X500Principal caName;
	/*** The CA certificate that we truest as top CA */
	private X509Certificate trustedCertificate;
	/*** The ASN.1 Policy chain the validator must check against */
	private PolicyNode policyTree;
	/*** Cert path depth of the CA */
	private int caPathDepth;

	
	/*** CRLs used to check. If null, revocation checking is disabled */
	private CRL crl[]; 
	/*** The certificates to validade */
	private Certificate[] certificates;
	/*** A certificate factory to generate x509 certs */
	private CertificateFactory cf;

	public CertificateValidator() throws CertificateException,
			NoSuchProviderException {
		l.debug("In CertificateValidator: Adding the bouncycastle provider");
		Provider bcProvider = new BouncyCastleProvider();
		Security.addProvider(bcProvider);
		l.debug("Added the bouncycastle provider");
		cf = CertificateFactory.getInstance("X.509", "BC");
	}

	/** Set the X509Certificate that will be used for almost all method calls to check validity
	 * 
	 * @param cert
	 *            An @{link {@link X509Certificate}} object to be validated */
	public void setCertificate(javax.security.cert.X509Certificate cert) {
		certificates =  new X509Certificate[] { convert(cert) };
	}

	/** Set the X509Certificates chain that will be used for almost all method calls to check validity
	 * 
	 * @param certs
	 *            An array of @{link {@link X509Certificate}} objects to be validated */
	public void setCertificates(javax.security.cert.X509Certificate[] certs) {
		X509Certificate[] a = new X509Certificate[certs.length];
		for(int i=0;i<a.length;i++){
			a[i] = convert(certs[i]);
		}
		certificates = a;
	}
	
	/** Set the X509Certificate chain that will be used for almost all method calls to check validity
	 * 
	 * @param cert
	 *            A {@link X509Certificate}}  object to be validated */
	public void setCertificate(X509Certificate cert) {
		certificates =  new X509Certificate[] { cert };
	}

	/** Set the X509Certificates that will be used for almost all method calls to check validity
	 * 
	 * @param certs
	 *            An array of @{link {@link X509Certificate}} objects to be validated */
	public void setCertificates(X509Certificate[] certs) {
		certificates = certs;
	}

	/**
	 * Sets a single CRL used for this CertificateValidator. If no CRL is used,
	 * the parameter revocationEnabled is set to false in the PKIXParameters.
	 * @param crl
	 *            The CRL to check against
	 */
	public void setCrl(X509CRL crl) {
		this.crl = new X509CRL[] { crl };
	}

	public void setCrls(X509CRL[] crls) {
		if ( crls == null )
			throw new IllegalArgumentException("No crls found");			
		crl = crls;
	}

	/** Sets the CRL file used for this CertificateValidator 
	 * 
	 * @param crlFile
	 *            The CRL stored as file in the format ".crl"
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 * @throws FileNotFoundException
	 * @throws CRLException
	 */
	public void setCrlFile(String crlFile) throws CertificateException,
			NoSuchProviderException, FileNotFoundException, CRLException {
		BufferedInputStream bis1 = new BufferedInputStream(new FileInputStream(
				crlFile));
		CRL crlFileGenerated;
		try {
			crlFileGenerated = (CRL) cf.generateCRL(bis1);
		} finally {
			closeQuietly(bis1);
		}
		crl = new CRL[] { crlFileGenerated };
	}
	
	/** Sets a collection of CRLs used for this CertificateValidator 
	 * 
	 * @param crlFiles An array of files in the format ".crl"
	 * @throws FileNotFoundException
	 * @throws CRLException
	 */
	public void setCrlFiles(String[] crlFiles) throws FileNotFoundException,
			CRLException {
		List<CRL> li = new LinkedList<CRL>();
		for (int i = 0; i < crlFiles.length; i++) {
			BufferedInputStream bis1 = new BufferedInputStream(
					new FileInputStream(crlFiles[i]));
			CRL crlFileGenerated;
			try {
				crlFileGenerated = (CRL) cf.generateCRL(bis1);
			} finally {
				closeQuietly(bis1);
			}
			li.add(crlFileGenerated);
		}
		CRL[] tempCrl = new CRL[li.size()];
		crl = (CRL[]) li.toArray(tempCrl);
	}

	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			// nothing to do
		}
	}


	public X500Principal getCaName() {
		return caName;
	}

	public X509Certificate getTrustedCertificate() {
		return trustedCertificate;
	}

	public PolicyNode getPolicyTree() {
		return policyTree;
	}

	public int getCaPathDepth() {
		return caPathDepth;
	}

	/**
	 * This method is to validate a certificate (and its chain; currently not)
	 * agains a truststore
	 * 
	 * @param truststore
	 *            A keystore that can contain trusted certificates
	 * @param chain
	 *            the client certificate chain; first the client, last the CA
	 * @param checkValidity
	 *            If true, checks for expiration of the certificate(s)
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws CertPathValidatorException
	 * @throws SignatureException
	 * @throws NoSuchProviderException
	 * @throws InvalidKeyException
	 */
	public void validate(KeyStore truststore, X509Certificate[] chain,
			boolean checkValidity) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			InvalidKeyException, NoSuchProviderException, SignatureException,
			CertPathValidatorException {
		if (truststore == null || chain == null) {
			throw new IllegalArgumentException("Keystore or chain is null");
		}
		if (checkValidity)
			for (int i = 0; i < chain.length; i++) {
				chain[i].checkValidity();
			}

		X509Certificate rootCert = chain[0];
		Enumeration<String> enu = truststore.aliases();
		boolean found = false;

		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			X509Certificate tempCert = (X509Certificate) truststore
					.getCertificate(alias);

			if (tempCert.equals(rootCert)) {
				found = true;
				break;
			}
		}

		if (!found)
			throw new CertificateException("The certificate: "
					+ rootCert.getSubjectDN().toString()
					+ " can't be found as trusted");
	}

	/**
	 * This method checks that the issuer of the first certificate in the chain
	 * matches the subject of a certificate in the truststore whose public key
	 * verifies its signature, and optionally
	 * the expiration date of the certificates. It throws a
	 * CertificateException if no matching issuer is found.
	 * <p>
	 * This method will not peek the TCP/SSL connection and will assumme that
	 * data contained in certificates are acurate.
	 * <p>
	 * Also note that this method will assumme no CRL lookup. Certificates are
	 * not checked for revokation.
	 * 
	 * @param truststore
	 *            A keystore that can contain trusted certificates
	 * @param chain
	 *            the client certificate chain; first the client
	 * @param checkValidity
	 *            If true, checks for expiration of the certificate(s)
	 */
	public void validateIssuerOnly(KeyStore truststore,
			X509Certificate[] chain, boolean checkValidity)
			throws KeyStoreException, CertificateException {

		if (truststore == null || chain == null) {
			throw new IllegalArgumentException("Keystore or chain is null");
		}

		if (checkValidity)
			for (int i = 0; i < chain.length; i++) {
				chain[i].checkValidity();
			}

		X509Certificate rootCert = chain[0];
		
		Principal issuerOfClientCertificate = rootCert.getIssuerDN();
		Enumeration<String> enu = truststore.aliases();

		String certClient = issuerOfClientCertificate.getName();

		// Pick one certificate in the truststore and load it
		boolean found = false;
		while (enu.hasMoreElements()) {
			String alias = (String) enu.nextElement();
			X509Certificate tempCert = (X509Certificate) truststore
					.getCertificate(alias);
			Principal issuerInTruststore = tempCert.getSubjectDN();
			String truststoreCert = issuerInTruststore.getName();
			
			
			l.debug("Validating the issuer of the certificate: (client)" + certClient 
					+ " " + truststoreCert);
			if (certClient.equals(truststoreCert)) {
				try {
					rootCert.verify(tempCert.getPublicKey());
				} catch (GeneralSecurityException e) {
					l.debug("Signature not verified by " + truststoreCert + ": " + e.getMessage());
					continue;
				}
				
				l.debug("Found it true");
				found=true;
				break;
			}

		}
		if ( found == false ) 
			throw new CertificateException("The certificate (issuer only): "
				+ rootCert.getSubjectDN().toString()
				+ " can't be found as trusted");
	}




	/**
	 * This method will check the PKIX validation scheme, with revokation
	 * checking if CRLs were set and without it otherwise.
	 * 
	 * Before you use this method, you may give this object some certificates to
	 * verify
	 * 
	 * @param checkValidity
	 *            If true, checks for expiration of the certificate(s)
	 * 
	 * @see #setCertificate(X509Certificate) to set up the client certificate
	 *      object
	 * @see #setCrlFiles(String[]) to set up the crl files to check against
	 * @see #setCrls(X509CRL[]) to set up the crl objects to check against
	 * 
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 * @throws InvalidKeyException
	 * @throws NoSuchProviderException
	 * @throws SignatureException
	 * @throws InvalidAlgorithmParameterException
	 * @throws CertPathValidatorException
	 */
	public void validate(boolean checkValidity) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			InvalidKeyException, NoSuchProviderException, SignatureException,
			InvalidAlgorithmParameterException, CertPathValidatorException {



		alias = "temp";
		ks = KeyStore.getInstance("JKS");
		ks.load(null, null);
		l.debug("Validating certificates in the chain");
		for (int i = 0; i < certificates.length; i++) {
			// Check for the validity
			if (checkValidity)
				((X509Certificate) certificates[i]).checkValidity();
			if ( i < certificates.length - 1 ) {
				l.debug("Certificate " + ((X509Certificate) certificates[i]).getSubjectDN() + 
						((X509Certificate) certificates[i]).getIssuerDN());
				l.debug("Issuer + " + ((X509Certificate) certificates[i+1]).getSubjectDN());
			}
			
			ks.setCertificateEntry("temp", certificates[i]);			
		}

		
		
		List<Certificate> certList = Arrays.asList(certificates);
		CertPath cp = cf.generateCertPath(certList);
		caPathDepth = cp.getCertificates().size();
		l.debug("Calling certPathvalidator. CA Path depth is " + caPathDepth);

		CertPathValidator cpv = null;
		cpv = CertPathValidator.getInstance("PKIX", "BC");

		l.debug("Creating the TrustAnchor (topmost trusted CA)");
		// Anchors defines the final CA for the chain. Revokation checks only the intermediate
		// certificates, but not the first. So the final cert check must be done
		// independently. We use a TrustAnchor
		TrustAnchor anchor = new TrustAnchor((X509Certificate) ks
				.getCertificate(alias), null);
		
		// The CA name and CA certificate:
		caName = anchor.getTrustedCert().getSubjectX500Principal();
		trustedCertificate = anchor.getTrustedCert();
		l.debug("TopMost certificate authority calculated is: " + trustedCertificate);
		
		
		PKIXParameters params = null;
		params = new PKIXParameters(Collections.singleton(anchor));

		// Collect the crls into a cert store for the validation
		if (crl != null) {
			l.debug("I have some crls to verify");
			Vector<CRL> vParams = new Vector<CRL>();

			for (int i = 0; i < crl.length; i++) {
				// A null entry in the crl set is rejected
				if ( crl[i] == null ) 
					throw new IllegalArgumentException("CertificateValidator called with a crl set, but a crl is found null");
				
				// Add the crl to this certificate validation
				l.debug("Adding CRL: " + ((X509CRL) crl[i]).getIssuerDN().getName() + " " 
						+ ((X509CRL) crl[i]).getVersion());
				
				@SuppressWarnings("unused")
				DateTime nextupdate, thisupdate, now;
				nextupdate = new DateTime (((X509CRL)crl[i]).getNextUpdate()).toDateTime(DateTimeZone.forID("UTC"));
				thisupdate = new DateTime (((X509CRL)crl[i]).getThisUpdate()).toDateTime(DateTimeZone.forID("UTC"));
				now = new DateTime(params.getDate()).toDateTime(DateTimeZone.forID("UTC"));
				
				l.debug("CRL next update: " + nextupdate + " This update: " + thisupdate +  " now is: " + now);
				DateTime t0,t1,t2;
				t0 = now;
				t1 = thisupdate;
				t2 = nextupdate;
				if ( t0.isAfter(t1) && t0.isBefore(t2))
					l.debug("The CRL is in scope");
				if ( t0.isBefore(t1))
					l.debug("The CRL is not in scope: t0<t1 (thisupdate is before now)");
				
				l.debug("This crl has the following serials revoked: ");
				Set<?> cvrlset = ((X509CRL)crl[i]).getRevokedCertificates();
				if ( cvrlset != null ) {
					Iterator<? extends X509CRLEntry> iter = ( Iterator<? extends X509CRLEntry>) cvrlset.iterator() ;
					while(iter.hasNext()) {
						X509CRLEntry ce = iter.next();
						l.debug("Certificate revoked SN : " + ce.getSerialNumber());
						l.debug("Last certificate SN    : " + ((X509Certificate) certificates[0]).getSerialNumber());
						l.debug("Revocated in date      : " + ce.getRevocationDate());
						
					}
				}
				else {
					l.debug("Got an empty CRL");
				}
				
				vParams.add(crl[i]);
			}

			// Create the parameters
			CollectionCertStoreParameters csParams = new CollectionCertStoreParameters(
					vParams);
			CertStore cs = CertStore.getInstance("Collection", csParams);
			params.addCertStore(cs);
			params.setRevocationEnabled(true);
		} else {
			l.debug("I have not crls to verify");
			params.setRevocationEnabled(false);
		}

		l.debug("Calling the certpath validator");
		// Do the verification now
		try {
			l.debug("Is revocation enabled?: " + params.isRevocationEnabled());
			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv
					.validate(cp, params);
			// Grab the resultant policy tree and public key of the client
			policyTree = result.getPolicyTree();
			PublicKey subjectPublicKey = result.getPublicKey();
			l.debug("Certificate validated");
			l.debug("Policy Tree:\n" + policyTree);
			l.debug("Subject Public key:\n" + subjectPublicKey);

		} catch (CertPathValidatorException cpve) {
			String validationFailure = "Validation failure, cert["
					+ cpve.getIndex() + "] :" + cpve.getMessage();
			l.error(validationFailure);
			throw new CertPathValidatorException(validationFailure);
		}
	}





	
	 public static X509Certificate convert(javax.security.cert.X509Certificate cert) {
	        try {
	            byte[] encoded = cert.getEncoded();
	            ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
	            CertificateFactory cf = CertificateFactory.getInstance("X.509");
	            return (X509Certificate)cf.generateCertificate(bis);
	        } catch (javax.security.cert.CertificateEncodingException e) {
	            return null;
	        } catch (java.security.cert.CertificateException e) {
	            return null;
	        }
	    }
	    

	 
		public static javax.security.cert.X509Certificate convert(X509Certificate cert) {
	    	try {
				byte[] encoded = cert.getEncoded();
				return javax.security.cert.X509Certificate.getInstance(encoded);
			} catch (java.security.cert.CertificateEncodingException e) {
				return null;
			} catch (CertificateEncodingException e) {
				return null;
			} catch (javax.security.cert.CertificateException e) {
				return null;
			} 
	    }


	/**
	 * Experimental validation. Let's try some own heuristic and experiment... ...
	 * 
	 * @param certList
	 * @param tAnchor
	 * @param target_certificate
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws InvalidAlgorithmParameterException
	 * @throws IOException
	 * @throws CertPathBuilderException
	 * @throws CertPathValidatorException
	 */
	public void custom_validator(List<?> certList, X509Certificate tAnchor,
			X509Certificate target_certificate) throws NoSuchAlgorithmException,
			NoSuchProviderException, InvalidAlgorithmParameterException,
			IOException, CertPathBuilderException, CertPathValidatorException {

		CollectionCertStoreParameters params = new CollectionCertStoreParameters(
				certList);

		CertStore store = CertStore.getInstance("Collection", params, "BC");

		CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "BC");
		X509CertSelector endConstraints = new X509CertSelector();
		endConstraints.setSerialNumber(target_certificate.getSerialNumber());

		// Get the principal name on the destination certificate:

		endConstraints.setIssuer(target_certificate.getIssuerX500Principal()
				.getEncoded());


		PKIXBuilderParameters buildParams = new PKIXBuilderParameters(Collections
				.singleton(new TrustAnchor(tAnchor, null)), endConstraints);

		// This certpath requires a revocation check
		buildParams.setRevocationEnabled(true);

		buildParams.addCertStore(store);
		buildParams.setDate(new Date());

		PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder
				.build(buildParams);

		CertPath path = result.getCertPath();
		Iterator<?> it = path.getCertificates().iterator();
		while (it.hasNext()) {
			l.debug(((X509Certificate) it.next()).getSubjectX500Principal());
		}

		l
				.debug(result.getTrustAnchor().getTrustedCert()
						.getSubjectX500Principal());

		CertPathValidator cpv = null;
		cpv = CertPathValidator.getInstance("PKIX", "BC");

		cpv.validate(path, buildParams);
	}

	/**
	 * Checks whether a certificate is on the given CRL.
	 * 
	 * @param cert
	 *            the end certificate (client)
	 * @param crlCa
	 *            the CA certificate used to verify the CRL signature; may be null
	 * @param crl
	 *            the CRL list
	 * @throws CertPathValidatorException
	 *             if no CRL is given or the certificate is revoked
	 */
	@SuppressWarnings("unchecked")
	public void isRevoked(X509Certificate cert, X509Certificate crlCa,
			X509CRL crl) throws CertPathValidatorException, InvalidKeyException,
			CRLException, NoSuchAlgorithmException, NoSuchProviderException,
			SignatureException {

		if (crl == null )
			throw new CertPathValidatorException("No CRL passed for the verification.");
		if (cert == null)
			throw new IllegalArgumentException("No certificate was passed for validation");
		if (crlCa != null )
			crl.verify(crlCa.getPublicKey());

		if (crl.isRevoked(cert))
			
		{
			Set cvrlset = crl.getRevokedCertificates();
			if ( cvrlset != null ) {
				Iterator<X509CRLEntry> iter = (Iterator<X509CRLEntry>) cvrlset.iterator() ;
				while(iter.hasNext()) {
					X509CRLEntry ce = iter.next();
					l.debug("Certificate revoked SN : " + ce.getSerialNumber());
					l.debug("Last certificate SN    : " + cert.getSerialNumber());
					l.debug("Revocated in date      : " + ce.getRevocationDate());
					l.debug("I am searching for     : " + cert.getSerialNumber());
				}
			}
			else {
				l.debug("Got an empty CRL");
			}
			
			l.debug("Certificate serial is: " + cert.getSerialNumber());
			throw new CertPathValidatorException(
				"The certificate is revoked (i.e.) it is on the CRL. "+
				"Serial number: " + cert.getSerialNumber());
		}


	}

	public void isRevoked(X509Certificate cert, X509CRL crl)
			throws InvalidKeyException, CertPathValidatorException,
			CRLException, NoSuchAlgorithmException, NoSuchProviderException,
			SignatureException {

		isRevoked(cert, null, crl);
	}

	/** This Object must be a serialized X509CRL object (or a x.509 crl binary
	 *  encoding). 
	 * @param f
	 * @throws IOException
	 * @throws StreamParsingException
	 * @throws InvalidKeyException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws NoSuchProviderException
	 * @throws SignatureException 
	 * @throws NoSuchAlgorithmException 
	 */
	public void isRevoked(X509Certificate cert, File f) throws IOException,
			StreamParsingException, InvalidKeyException,
			CertPathValidatorException, CRLException, NoSuchAlgorithmException, 
			NoSuchProviderException, SignatureException {

		X509CRL crl = CRLReader.readX509CRL(f);
		isRevoked(cert, null, crl);
	}

	/** A Serialized object of type X509CRL
	 * @throws IOException
	 * @throws StreamParsingException
	 * @throws InvalidKeyException
	 * @throws CertPathValidatorException
	 * @throws CRLException
	 * @throws SignatureException 
	 * @throws NoSuchProviderException 
	 * @throws NoSuchAlgorithmException 
	 */
	public void isRevoked(X509Certificate cert, InputStream is)
			throws IOException, StreamParsingException, InvalidKeyException,
			CertPathValidatorException, CRLException,
			NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		
		X509CRL crl = CRLReader.readX509CRL(is);
		isRevoked(cert, null, crl);
		
	}


}
