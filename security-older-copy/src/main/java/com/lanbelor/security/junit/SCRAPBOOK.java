/*
 * JUnit scratch tests around SOAP messaging and certificates. createSoapMessage builds a SOAP 1.1
 * message with two WS-Addressing header entries and a body element, then turns it into a DOM. It
 * adds a WS-Security header holding a timestamp, a username token and a signature over the
 * timestamp, made with a freshly generated self-signed RSA certificate. It then converts the
 * signed DOM back to SOAP and verifies it with SoapSecurity. The other methods read certificates
 * and run two validators over one, and write two JKS keystores, each with one private key and a
 * two-certificate chain.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.certificate.CertificateValidator2;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.security.soap.FakeCrypto;
import com.lanbelor.security.soap.SoapSecurity;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.message.WSSecTimestamp;
import org.apache.wss4j.dom.message.WSSecUsernameToken;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class SCRAPBOOK {

	/**
	 * Set by createSoapMessage, first to the unsigned message and then to the one rebuilt from the
	 * signed DOM; setUp leaves it as it is between tests.
	 */
	private SOAPMessage migSoapMessage;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		BasicConfigurator.configure();
	}

	@Before
	public void setUp() throws Exception {
		
	}

	
	@Test
	public void sean() throws Exception {
		
		// Failures while building the message are caught and printed; signing and verification
		// failures are rethrown and fail this test.
		createSoapMessage();
		
	}
	
	public void createSoapMessage() throws Exception {
        //Create SOAP Message from message factory
        MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
		
        try {
			migSoapMessage = messageFactory.createMessage();
		} catch (SOAPException e1) {
			e1.printStackTrace();
		}
		try {
			SOAPEnvelope envelope = migSoapMessage.getSOAPPart().getEnvelope();
			SOAPHeader header = envelope.getHeader();
	    	// Declaring wsa on the header lets the Action and MessageID elements below share the
	    	// prefix.
	    	header.addNamespaceDeclaration("wsa", "http://www.w3.org/2005/08/addressing");
			
	    	String AUTH_NS = "http://www.w3.org/2005/08/addressing";
			String AUTH_PREFIX = "wsa";
			QName qualifiedName = new QName(AUTH_NS,"Action",AUTH_PREFIX);
			// Each addHeaderElement call appends a new header entry, so Action comes before
			// MessageID in the header.
			SOAPHeaderElement securityElement = migSoapMessage.getSOAPHeader().addHeaderElement(qualifiedName);
			securityElement.setTextContent("MiG");
			
	    	AUTH_NS = "http://www.w3.org/2005/08/addressing";
			AUTH_PREFIX = "wsa";
			qualifiedName = new QName(AUTH_NS,"MessageID",AUTH_PREFIX);
			securityElement = migSoapMessage.getSOAPHeader().addHeaderElement(qualifiedName);
			// A random UUID gives each built message its own MessageID.
			securityElement.setTextContent(UUID.randomUUID().toString());
			
			
			// Prepare the soap body
			// envDoc is the org.w3c.dom.Document of your entire SOAP Document
			Document envDoc = migSoapMessage.getSOAPBody().getOwnerDocument();
			// createElement without a namespace gives this body child no namespace; it is the only
			// payload of the body.
			Element el = envDoc.createElement("JUNIT_TEST");
			el.setTextContent("Ciao");
			Node elementNode = el;
			migSoapMessage.getSOAPBody().appendChild(elementNode);
			
			
		    // Save All the chanches before signing

			migSoapMessage.saveChanges();
		    
			// Prints the unsigned message to standard output, so it can be compared with the
			// signed one printed later.
			migSoapMessage.writeTo(System.out);
		} catch (SOAPException e) {
			e.printStackTrace();
		}
				
		try {
	        // Signing works on a DOM Document, so the SAAJ message is converted first; the WSS4J
	        // steps below add their elements to soapDoc.
	        Document soapDoc = SoapSecurity.toDocument(migSoapMessage);
	    	WSSecHeader secHeader = new WSSecHeader();
	    	// The Security header must exist in soapDoc before the timestamp, token and signature
	    	// are built into it. mustUnderstand makes a receiver that cannot process the header
	    	// reject the message.
	    	secHeader.insertSecurityHeader(soapDoc);
	    	secHeader.setMustUnderstand(true);


	    	WSSecTimestamp addTimestamp = new WSSecTimestamp();
	    	// Time to live is counted in seconds, so 900 sets the timestamp's expiry 15 minutes
	    	// after its creation time.
	    	addTimestamp.setTimeToLive(900);
	    	addTimestamp.build(soapDoc, secHeader);
	    	
	    	    	
			WSSecUsernameToken addUserName = new WSSecUsernameToken();
			addUserName.setUserInfo("TestUserName","");
			// The password-text type puts the password into the token as given, not as a digest.
			addUserName.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
			addUserName.build(soapDoc, secHeader);
			

	        // One 2048-bit RSA key pair serves both for the self-signed certificate and, through
	        // FakeCrypto, as the signing key.
	        KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
	        Assert.assertNotNull(kp);
	        
	        Date notBefore = new Date(System.currentTimeMillis());
	        // The certificate is valid from now until 50000 ms, or 50 seconds, later.
	        Date notAfter = new Date(System.currentTimeMillis() + 50000);
	        
	        X509CertificateCreator certCreator = new X509CertificateCreator();
	        
	        X509Certificate generateSelfSignedCertificate = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit@test.example",
	                notBefore, notAfter, kp);
	        
	        X509Certificate cert = generateSelfSignedCertificate;
	        
	        WSSecSignature builder = new WSSecSignature();
	        
	        builder.setX509Certificate(cert);
	        // Puts the single signing certificate in the token rather than a certificate path.
	        builder.setUseSingleCertificate(true);
	        // Binary security token direct reference
	        builder.setKeyIdentifierType(1);

	        // FakeCrypto is handed the same certificate and private key that the signature builder
	        // draws on when build is called with it.
	        FakeCrypto fc = new FakeCrypto();
	        fc.setX509Certificate(cert);
	        fc.setPrivakeKey(kp.getPrivate());
	        
	        Vector<WSEncryptionPart> parts = new Vector<WSEncryptionPart>();
	        // Selects the Timestamp element in the WS-Security utility namespace as the one part
	        // to sign. The timestamp was built above, so it already exists in soapDoc when the
	        // signature is built.
	        WSEncryptionPart part = new WSEncryptionPart("Timestamp", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Content");
	        parts.add(part);
	        
	        builder.setParts(parts);
			
			// Include X509 Certificate
	    	Document signedDoc = builder.build(soapDoc, fc,secHeader);
	    	
	        // Save the signed doc
	        migSoapMessage = SoapSecurity.toSoap11(signedDoc, null);
	        
	    	migSoapMessage.saveChanges();
	    	migSoapMessage.saveChanges();
			// Prints the signed message, which now carries the Security header.
			migSoapMessage.writeTo(System.out);
			
			
			SoapSecurity sec11 = new SoapSecurity();
			// Verifies against the same certificate that signed; any exception is printed and
			// rethrown below, so a failed verification fails the test.
			sec11.verifySecurityHeader(SoapSecurity.toDocument(migSoapMessage), cert);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
	}

	
	@Test
	public void validateServerCertificate() 
            throws Exception {
		// The logger only reports the outcome of the second validator; a failure from the first
		// validator chain propagates and fails the test.
		Logger logger = Logger.getLogger(SCRAPBOOK.class);

	    // Only the certificate from this file is passed to the validators below.
	    X509Certificate cert = CertificateReader.readX509(new File("/Users/user/Downloads/zpi.der"));
	    
	    CertificateReader.readX509(new File("/Users/user/Downloads/CertError80/zpi0.der"));
	    CertificateReader.readX509(new File("/Users/user/Downloads/CertError80/zpi1.der"));
	    CertificateReader.readX509(new File("/Users/user/Downloads/CertError80/zpi2.der"));
	    CertificateReader.readX509(new File("/Users/user/Downloads/CertError80/zpi3.der"));

	    CertificateValidator2 val = new CertificateValidator2();
	    val.setCertificate(cert);
	    val.checkIsServerCertificate();
	    // The check methods return the validator, so the calls chain and validateAll runs last.
	    val.checkBasicConstraints().checkForExtendedKeyUsage().validateAll();
	    
	    
	    X509Certificate[] certs = {cert};
	    
	    try {
	        CertificateValidator validator1 = new CertificateValidator();
			validator1.setCertificates(certs);
	        // An exception here is logged and printed but not rethrown, so this part cannot fail
	        // the test.
	        validator1.validate(false);
			logger.debug("Certificate valid");
		} catch (Exception e) {
			logger.error("Unable to validate the established session: " + e.getMessage());
            e.printStackTrace();
			logger.error(e.getMessage());
		}
		
	}

	/**
	 * Has no test annotation, so it runs only when called. It writes two keystore files from
	 * DER-encoded certificates and private keys.
	 */
	public void createKeyStores() throws Exception {
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/cacert.der"));
		X509Certificate frcert = CertificateReader.readX509(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/frcert.der"));
		X509Certificate gbcert = CertificateReader.readX509(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/gbcert.der"));
		
		// Private keys
		PrivateKey frkey = CertificateReader.readPrivateKey(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/frkey.der"));
		PrivateKey gbkey = CertificateReader.readPrivateKey(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/gbkey.der"));

		// Common chain
		X509Certificate[] frarr = new X509Certificate[]{frcert, cacert};
		X509Certificate[] gbarr = new X509Certificate[]{gbcert, cacert};

		// New keystore
		KeyStore ks = KeyStore.getInstance("JKS");
	    // Loading with a null stream creates an empty keystore that can then be filled and stored.
	    ks.load(null, "spirit".toCharArray());
	    // The empty keystore is stored and read back before the key entry is added; the store
	    // after setKeyEntry overwrites this file.
	    try (FileOutputStream fos = new FileOutputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreFR.jks"))) {
	        ks.store(fos, "spirit".toCharArray());
	    }
	    try (FileInputStream fis = new FileInputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreFR.jks"))) {
	        ks.load(fis, "spirit".toCharArray());
	    }
	    
	    // The chain must start with the certificate for this private key, followed by the CA
	    // certificate. The key is protected with the same password as the store.
	    ks.setKeyEntry("fr", frkey, "spirit".toCharArray(), frarr);
	    try (FileOutputStream fos = new FileOutputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreFR.jks"))) {
	        ks.store(fos, "spirit".toCharArray());
	    }
	    
		// The second keystore repeats the same create, store, reload, add and store steps for the
		// other key and chain.
		KeyStore ks1 = KeyStore.getInstance("JKS");
	    ks1.load(null, "spirit".toCharArray());
	    try (FileOutputStream fos = new FileOutputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreGB.jks"))) {
	        ks1.store(fos, "spirit".toCharArray());
	    }
	    try (FileInputStream fis = new FileInputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreGB.jks"))) {
	        ks1.load(fis, "spirit".toCharArray());
	    }

	    ks1.setKeyEntry("gb", gbkey, "spirit".toCharArray(), gbarr);
	    try (FileOutputStream fos = new FileOutputStream(new File("/Users/user/Documents/epSOS/CertificatiEpSOS/MacPRO/keystoreGB.jks"))) {
	        ks1.store(fos, "spirit".toCharArray());
	    }
	    
	}
	
	
    /**
     * Builds a new empty SOAP 1.1 message and returns the DOM Document behind its SOAP part. The
     * separate JUNIT_TEST document built first is not what gets returned.
     */
    private Document createSoapEnvelope() 
            throws SOAPException, ParserConfigurationException, SAXException, IOException {
        DocumentBuilder doc = DocumentBuilderFactory.newInstance().newDocumentBuilder();

		Document docs = doc.newDocument();
		Element el = docs.createElement("JUNIT_TEST");
		el.setTextContent("Ciao");
		docs.appendChild(el);

		MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();

		SOAPMessage message = messageFactory.createMessage();
		SOAPPart part = message.getSOAPPart();
		return part.getDocumentElement().getOwnerDocument();
	}
}
