package com.lanbelor.security.certificate;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;

/**
 * Cet objet sert a la generation de certificat auto-signe ainsi que la signature de CSR
 */
public class X509CertificateCreator {

    public X509CertificateCreator() {
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Generate a self signed certificate.
     * 
     * @param subjectDN The subjectDN of the certificate
     * @param notBefore Date of begining
     * @param notAfter Date of end
     * @param pair The key Pair
     * @param is_ca True if this certificate is a certification authority
     * @param signatureAlgo Agorithm used for signing
     * @param subjectAlternativeName the alternative name for the subject, can be null
     * @param crlDistributionURL CRL Distribution URL, can be null
     * @return The signed certificate
     * @throws InvalidKeyException Quand un erreur survient pendant la generation
     * @throws NoSuchProviderException
     * @throws SecurityException
     * @throws SignatureException Si la signature a deja ete fait
     * @throws CertificateEncodingException Si le certificat n'a pas pu etre encode
     * @throws IllegalStateException
     * @throws NoSuchAlgorithmException
     * @throws CertificateParsingException
     */
    private X509Certificate generateSelfSignedCertificate(String subjectDN, Date notBefore,
	    Date notAfter, KeyPair pair, boolean is_ca, String signatureAlgo,
	    String subjectAlternativeName, String crlDistributionURL) throws InvalidKeyException,
	    NoSuchProviderException, SecurityException, SignatureException,
	    CertificateEncodingException, IllegalStateException, NoSuchAlgorithmException,
	    CertificateParsingException {
	X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
	certGen.setSerialNumber(BigInteger.valueOf(1));
	certGen.setIssuerDN(new X500Principal(subjectDN));
	certGen.setNotBefore(notBefore);
	certGen.setNotAfter(notAfter);
	certGen.setSubjectDN(new X500Principal(subjectDN));
	certGen.setPublicKey(pair.getPublic());
	certGen.setSignatureAlgorithm(signatureAlgo);
	certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
		new AuthorityKeyIdentifierStructure(pair.getPublic()));
	certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
		new SubjectKeyIdentifierStructure(pair.getPublic()));
	certGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(is_ca));
	if (is_ca)
	    certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
		    KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.keyCertSign
			    | KeyUsage.cRLSign));
	else
	    certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
		    KeyUsage.digitalSignature | KeyUsage.keyEncipherment));

	if (subjectAlternativeName != null)
	    certGen.addExtension(X509Extensions.SubjectAlternativeName, false, new GeneralNames(
		    new GeneralName(GeneralName.rfc822Name, subjectAlternativeName)));

	if (crlDistributionURL != null) {
	    DistributionPoint[] dp = new DistributionPoint[1];
	    DistributionPointName dpn = new DistributionPointName(new GeneralNames(
		    new GeneralName(GeneralName.uniformResourceIdentifier, crlDistributionURL)));
	    dp[0] = new DistributionPoint(dpn, null, null);
	    certGen.addExtension(X509Extensions.CRLDistributionPoints, true, new CRLDistPoint(dp));
	}
	return certGen.generate(pair.getPrivate());
    }

    /**
     * Generate a self signed certificate signed with md5WithRSAEncryption and with extensions as follow : BasicConstraints = false,
     * key Usage = digitalSignature, keyEncipherment
     * 
     * @param subjectDN The subject DN of the certificate
     * @param notBefore The date of the beginning of validity of the certificate
     * @param notAfter The date of the end of validity of the certificate
     * @param pair The KeyPair of the certificate subject
     * @return The self signed certificate
     * @throws NoSuchAlgorithmException Quand l'algo n'est pas trouve
     * @throws NoSuchProviderException Quand le provider de securite pour l'algo de signature est introuvable
     * @throws InvalidKeyException Quand la cle n'est pas valide
     * @throws SecurityException
     * @throws SignatureException Si la signature a deja ete fait
     * @throws CertificateEncodingException Si le certificat n'a pas pu etre encode
     * @throws IllegalStateException
     * @throws CertificateParsingException
     */
    public X509Certificate generateSelfSignedCertificate(String subjectDN, Date notBefore,
	    Date notAfter, KeyPair pair) throws NoSuchAlgorithmException, NoSuchProviderException,
	    InvalidKeyException, SecurityException, SignatureException,
	    CertificateEncodingException, IllegalStateException, CertificateParsingException {
	return generateSelfSignedCertificate(subjectDN, notBefore, notAfter, pair, false,
		"md5WithRSAEncryption", null, null);
    }

    /**
     * Generate a self signed certificate that will act as a certification authority with extensions as follow : Basic Constraint is true
     * and critical, Key Usage is : digitalSignature, keyEncipherment, keyCertSign, cRLSign. Alternative name, if given, is set in
     * "rfc822Name" (email)
     * 
     * @param subjectDN The subject DN of the certificate
     * @param notBefore The date of the beginning of validity of the certificate
     * @param notAfter The date of the end of validity of the certificate
     * @param pair The KeyPair of the certificate subject
     * @param subjectAlternativeNames The email address of the certificate subject
     * @param signatureAlgo Algorithm used for signing
     * @param crlUrl url of the certification revocation list
     * @return The self signed certificate
     * @throws InvalidKeyException
     * @throws CertificateEncodingException
     * @throws NoSuchProviderException
     * @throws SecurityException
     * @throws SignatureException
     * @throws IllegalStateException
     * @throws NoSuchAlgorithmException
     * @throws CertificateParsingException
     */
    public X509Certificate generateSelfSignedCA(String subjectDN, Date notBefore, Date notAfter,
	    KeyPair pair, String subjectAlternativeNames, String crlUrl, String signatureAlgo)
	    throws InvalidKeyException, CertificateEncodingException, NoSuchProviderException,
	    SecurityException, SignatureException, IllegalStateException, NoSuchAlgorithmException,
	    CertificateParsingException {
	return generateSelfSignedCertificate(subjectDN, notBefore, notAfter, pair, true,
		signatureAlgo, subjectAlternativeNames, crlUrl);
    }

    /**
     * Sign a CSR(Certificate Signing Request). The algo used for signing is SHA256WithRSAEncryption. Extensions requested in the
     * CSR are copied into the issued certificate, except the basic constraints, key usage and key identifiers which are set by
     * the certification authority.
     * 
     * @param cacert The certificat of the certification authority
     * @param caPrivateKey The private key of the certification authority
     * @param request The PKCS10P(Certificate Signing Request) requiring our signature
     * @param notBefore Begin validity date
     * @param notAfter End validity date
     * @param caSerialNumber The serial number of the issued certificate
     * @param is_a_certification_authority true if the certificate requested is a certification authority
     * @return The singed certificate
     * @throws InvalidKeyException If the CSR public key is not valid
     * @throws SecurityException
     * @throws SignatureException If the signature of the CA is not valid
     * @throws CertificateParsingException If the CA certificate is not valid
     * @throws NoSuchAlgorithmException If the singing algo is not known
     * @throws NoSuchProviderException If there is no Signature provider registered
     * @throws CertificateEncodingException If there is a proble in the certificate encoding
     * @throws IllegalStateException
     */
    public static X509Certificate signCSR(X509Certificate cacert, PrivateKey caPrivateKey,
	    PKCS10CertificationRequest request, Date notBefore, Date notAfter, long caSerialNumber,
	    boolean is_a_certification_authority) throws InvalidKeyException, SecurityException,
	    SignatureException, CertificateParsingException, NoSuchAlgorithmException,
	    NoSuchProviderException, CertificateEncodingException, IllegalStateException {

	if (!request.verify("BC"))
	    throw new IllegalArgumentException("The reuqest received is not valid");

	if (cacert.getBasicConstraints() == -1)
	    throw new IllegalArgumentException(
		    "The certificate used for signing this one is not a certification authority, Basic Constraints ar not critical, they are equal to -1. The subject is: "
			    + cacert.getSubjectDN().getName());

	X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
	certGen.setSerialNumber(BigInteger.valueOf(caSerialNumber));
	certGen.setIssuerDN(cacert.getSubjectX500Principal());
	certGen.setSubjectDN(X509Name.getInstance(request.getCertificationRequestInfo().getSubject()));
	certGen.setNotBefore(notBefore);
	certGen.setNotAfter(notAfter);
	certGen.setPublicKey(request.getPublicKey("BC"));
	certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
	certGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
		new AuthorityKeyIdentifierStructure(cacert));
	certGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
		new SubjectKeyIdentifierStructure(request.getPublicKey("BC")));
	certGen.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(
		is_a_certification_authority));
	if (is_a_certification_authority)
	    certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
		    KeyUsage.digitalSignature | KeyUsage.keyEncipherment | KeyUsage.keyCertSign
			    | KeyUsage.cRLSign));
	else
	    certGen.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(
		    KeyUsage.digitalSignature | KeyUsage.keyEncipherment));

	// extract the extension request attribute
	ASN1Set attributes = request.getCertificationRequestInfo().getAttributes();

	for (int i = 0; i != attributes.size(); i++) {
	    Attribute attr = Attribute.getInstance(attributes.getObjectAt(i));

	    if (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest)) {
		X509Extensions extensions = X509Extensions.getInstance(attr.getAttrValues()
			.getObjectAt(0));
		Enumeration e = extensions.oids();
		while (e.hasMoreElements()) {
		    DERObjectIdentifier oid = (DERObjectIdentifier) e.nextElement();
		    if (oid.equals(X509Extensions.BasicConstraints)
			    || oid.equals(X509Extensions.KeyUsage)
			    || oid.equals(X509Extensions.AuthorityKeyIdentifier)
			    || oid.equals(X509Extensions.SubjectKeyIdentifier))
			continue;
		    X509Extension ext = extensions.getExtension(oid);

		    certGen.addExtension(oid, ext.isCritical(), ext.getValue().getOctets());
		}
	    }
	}

	X509Certificate issuedCert = certGen.generate(caPrivateKey, "BC");

	return issuedCert;
    }

    /**
     * generate a key pair
     * 
     * @param keyLen Key length
     * @return RSA key pair of length keyLen
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static KeyPair generateRSAKeyPair(int keyLen) throws NoSuchAlgorithmException,
	    NoSuchProviderException {
	KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
	kpg.initialize(keyLen, new SecureRandom());
	return kpg.generateKeyPair();
    }
}
