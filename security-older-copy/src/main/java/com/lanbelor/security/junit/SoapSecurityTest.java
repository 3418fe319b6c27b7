/*
 * Runs the SoapSecurity WS-Security helper against SOAP 1.2 envelopes built in memory. Each test
 * builds a fresh envelope with createSoapEnvelope, and most also make a short-lived self-signed
 * certificate on a new RSA key pair. The test then adds signatures, timestamps, username tokens,
 * SAML assertions or encryption, and passes the resulting Document back into verifySecurityHeader.
 * Outcomes are read afterwards from the verifying instance through getSignatureResult,
 * getTimestampResult, getUsernameTokenResult and getEncryptionResults, so those getters are only
 * meaningful after verifySecurityHeader has run. Intermediate envelopes are printed to standard
 * output for inspection rather than asserted on.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.security.soap.FakeCallback;
import com.lanbelor.security.soap.SignatureResult;
import com.lanbelor.security.soap.SoapSecurity;
import com.lanbelor.security.soap.SoapSecurityException;
import com.lanbelor.security.soap.UsernameTokenResult;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.BasicConfigurator;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.xml.security.utils.Base64;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml2.core.impl.SubjectBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds no fields: every test creates its own keys, certificates and SoapSecurity objects, so
 * tests share no state beyond the logging set up once in setUp.
 */
public class SoapSecurityTest extends TestTools {


    /**
     * Runs once before any test in the class, not before each one.
     */
    @BeforeClass
    public static void setUp() {
        // BasicConfigurator.configure attaches a console appender to the log4j root logger, so log
        // output from the security libraries shows up in the test run.
        BasicConfigurator.configure();
    }

    /**
     * Tests that the verify method of {@link SoapSecurity} throws an exception
     * if header is missing.
     */
    @Test(expected = SoapSecurityException.class)
    public void testNoHeader() throws SOAPException, ParserConfigurationException, SAXException, IOException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, CertificateEncodingException,
            CertificateParsingException, SecurityException, SignatureException, IllegalStateException,
            SoapSecurityException {
        // The 2048-bit pair supplies both the certificate's public key and, in the signing tests,
        // the private key that must match it.
        KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
        Assert.assertNotNull(kp);
        Date notBefore = new Date(System.currentTimeMillis());
        // notAfter lies 50000 ms, that is 50 seconds, after notBefore, so the certificate's
        // validity window is short and starts at the current time.
        Date notAfter = new Date(System.currentTimeMillis() + 50000);
        X509CertificateCreator certCreator = new X509CertificateCreator();
        // The subject is given as one slash-separated distinguished-name string, and the same key
        // pair is passed in for the certificate's key.
        X509Certificate generateSelfSignedCertificate = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
        X509Certificate cert = generateSelfSignedCertificate;
        // Nothing has been added to this envelope's header, so verifySecurityHeader is expected to
        // throw SoapSecurityException, which is the exception this test declares as expected.
        Document env = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        sec.verifySecurityHeader(env, cert);
    }

    /**
     * Passes only when IllegalStateException escapes, either from the library or from the null
     * check below, which fires when verifying a header that carries only a timestamp yields no
     * signature result.
     */
    @Test(expected = IllegalStateException.class)
    public void testUnsigned() throws SOAPException, ParserConfigurationException, SAXException, IOException,
            NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, CertificateEncodingException,
            CertificateParsingException, SecurityException, SignatureException, IllegalStateException,
            SoapSecurityException {
        KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
        Assert.assertNotNull(kp);
        Date notBefore = new Date(System.currentTimeMillis());
        Date notAfter = new Date(System.currentTimeMillis() + 50000);
        X509CertificateCreator certCreator = new X509CertificateCreator();
        X509Certificate generateSelfSignedCertificate = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
        X509Certificate cert = generateSelfSignedCertificate;
        Document env = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        // The argument 10 is the timestamp's lifetime value. The returned Document is checked by a
        // second, fresh SoapSecurity, so no state held in sec takes part in verification.
        Document ts = sec.addTimestamp(env, 10);
        SoapSecurity sec2 = new SoapSecurity();
        sec2.verifySecurityHeader(ts, cert);
        if (sec2.getSignatureResult() == null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Signs with one key pair, then verifies against a certificate built on an unrelated 1024-bit
     * key pair with subject CN=test. The test expects verification to end in
     * SoapSecurityException.
     */
    @Test(expected = SoapSecurityException.class)
    public void testFailWithDifferentCert() throws TransformerFactoryConfigurationError, Exception {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
            Document env = createSoapEnvelope();
            // The indenting transformer is only used to print documents; it does not change the
            // DOM being signed.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(env), new StreamResult(System.out));
            SoapSecurity signer = new SoapSecurity();
            Document newEnv = signer.signBody(env, cert, kp.getPrivate());
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
            // A smaller 1024-bit key is enough here because this certificate is only used as the
            // wrong verifier, never for signing.
            KeyPair kp1 = X509CertificateCreator.generateRSAKeyPair(1024);
            Assert.assertNotNull(kp1);
            X509Certificate cert1 = certCreator.generateSelfSignedCertificate("CN=test", notBefore, notAfter, kp1);
            SoapSecurity signer2 = new SoapSecurity();
            signer2.verifySecurityHeader(env, cert1);
        } catch (Throwable e) {
            if (e instanceof SoapSecurityException) {
                throw (SoapSecurityException) e;
            }
            e.printStackTrace();
            throw new Exception();
        }
    }

    /**
     * Signs the body, serializes the envelope to bytes through the same indenting transformer,
     * parses the bytes again with XmlReader, and verifies that parsed copy. The test expects
     * SoapSecurityException.
     */
    @Test(expected = SoapSecurityException.class)
    public void testFailWithBreakingElement() throws TransformerFactoryConfigurationError, Exception {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
            Document env = createSoapEnvelope();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(env), new StreamResult(System.out));
            SoapSecurity signer = new SoapSecurity();
            Document newEnv = signer.signBody(env, cert, kp.getPrivate());
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // INDENT is still yes on this transformer, so the bytes hold the indented
            // serialization rather than the exact text layout of the DOM.
            transformer.transform(new DOMSource(env), new StreamResult(baos));
            Document env1 = new XmlReader().read(baos.toByteArray());
            SoapSecurity signer2 = new SoapSecurity();
            signer2.verifySecurityHeader(env1, cert);
        } catch (Throwable e) {
            // As in testFailWithDifferentCert, only SoapSecurityException passes through. Other
            // failures become a bare Exception, here without a printed stack trace.
            if (e instanceof SoapSecurityException) {
                throw (SoapSecurityException) e;
            }
            throw new Exception();
        }
    }

    /**
     * Success path: signBody uses the certificate with its matching private key, and a separate
     * SoapSecurity verifies the signed document against the same certificate. Any exception is
     * wrapped in AssertionError so the failure cause stays attached.
     */
    @Test
    public void testSignAndVerifyBody() {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
            Document env = createSoapEnvelope();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(env), new StreamResult(System.out));
            SoapSecurity signer = new SoapSecurity();
            // signBody takes the certificate and the private key separately, and the key must
            // belong to the certificate for verification below to succeed.
            Document newEnv = signer.signBody(env, cert, kp.getPrivate());
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
            SoapSecurity signer2 = new SoapSecurity();
            signer2.verifySecurityHeader(newEnv, cert);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Sends the envelope through SoapToDocument, to a SAAJ SOAPMessage and back, once before
     * signing and once after. The signature must still verify after the signed document has made
     * both conversions.
     */
    @Test
    public void testSignAndVerifyBodyWithSoapToDocument() {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
            Document env = createSoapEnvelope();
            SoapToDocument std = new SoapToDocument();
            SOAPMessage envAsEnv = std.toSoap(env);
            Document newDoc = std.toDocument(envAsEnv);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(newDoc), new StreamResult(System.out));
            SoapSecurity signer = new SoapSecurity();
            Document newEnv = signer.signBody(newDoc, cert, kp.getPrivate());
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
            // A new SoapToDocument converts the signed document, so the post-signing round trip
            // does not reuse the first converter.
            SoapToDocument std2 = new SoapToDocument();
            SOAPMessage newEnvAsEnv = std2.toSoap(newEnv);
            Document newEnv2 = std2.toDocument(newEnvAsEnv);
            SoapSecurity signer2 = new SoapSecurity();
            signer2.verifySecurityHeader(newEnv2, cert);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds a timestamp with lifetime argument 600, then signs the Timestamp element through
     * signSoapPart before verifying. The test fails if verification produces no signature result.
     */
    @Test
    public void testSignTimestamp() throws Exception {
        KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
        Assert.assertNotNull(kp);
        Date notBefore = new Date(System.currentTimeMillis());
        Date notAfter = new Date(System.currentTimeMillis() + 50000);
        X509CertificateCreator certCreator = new X509CertificateCreator();
        X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
        Document env = createSoapEnvelope();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(env), new StreamResult(System.out));
        SoapSecurity signer = new SoapSecurity();
        Document newEnvWithTs = signer.addTimestamp(env, 600);
        XmlSerializer ser = new XmlSerializer();
        ser.serialize(newEnvWithTs, System.out);
        // The last two arguments select the element to sign by local name and namespace URI. Here
        // the namespace is the WS-Security utility schema that Timestamp lives in; the body
        // element JUNIT_TEST has no namespace, which is why other calls pass null.
        Document newEnv = signer.signSoapPart(newEnvWithTs, cert, kp.getPrivate(), "Timestamp", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));

        // The static conversion to a SOAPMessage and back must only yield a non-null Document; the
        // converted copy is not used for verification.
        SOAPMessage mess = SoapSecurity.toSoap(newEnv);
        Document newEnv1 = SoapSecurity.toDocument(mess);
        Assert.assertNotNull(newEnv1);
        SoapSecurity signer2 = new SoapSecurity();
        signer2.verifySecurityHeader(env, cert);
        // res.get(0) fails with an exception if getSignatureResult returned null or an empty list,
        // so the test needs at least one signature result.
        List<SignatureResult> res = signer2.getSignatureResult();
        System.out.println(res.get(0).getPrincipal());
    }

    /**
     * Signs the body child JUNIT_TEST, selected by local name with a null namespace because
     * createSoapEnvelope creates it unqualified, then checks that verification yields at least one
     * signature result.
     */
    @Test
    public void testSignSoapPart() {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
            Document env = createSoapEnvelope();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(env), new StreamResult(System.out));
            SoapSecurity signer = new SoapSecurity();
            // Signing works on the named element rather than the whole body as signBody does, so
            // the reference points at JUNIT_TEST itself.
            Document newEnv = signer.signSoapPart(env, cert, kp.getPrivate(), "JUNIT_TEST", null);
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
            SOAPMessage mess = SoapSecurity.toSoap(newEnv);
            Document newEnv1 = SoapSecurity.toDocument(mess);
            Assert.assertNotNull(newEnv1);
            SoapSecurity signer2 = new SoapSecurity();
            signer2.verifySecurityHeader(env, cert);
            List<SignatureResult> res = signer2.getSignatureResult();
            // Printing the principal of the first result also checks that the list has at least
            // one entry.
            System.out.println(res.get(0).getPrincipal());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only prints the envelope before and after addTimestamp with lifetime argument 60. The test
     * passes as long as no exception is thrown.
     */
    @Test
    public void testAddTimestamp() throws SOAPException, ParserConfigurationException, SAXException, IOException,
            SoapSecurityException, TransformerFactoryConfigurationError, TransformerException {
        SoapSecurity sec = new SoapSecurity();
        Document env = createSoapEnvelope();
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(env), new StreamResult(System.out));
        Document env_returned = sec.addTimestamp(env, 60);
        transformer.transform(new DOMSource(env_returned), new StreamResult(System.out));
    }

    /**
     * Builds a header with two signatures: first over JUNIT_TEST, then a timestamp with argument
     * 3600, then a signature over that Timestamp element. The same signer instance then verifies,
     * and the test requires exactly two signature results.
     */
    @Test
    public void testAddTimestampWithHeader() throws SOAPException, ParserConfigurationException, SAXException,
            IOException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
            CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException,
            IllegalStateException, TransformerFactoryConfigurationError, TransformerException, SoapSecurityException {
        Document env = createSoapEnvelope();
        KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
        Assert.assertNotNull(kp);
        Date notBefore = new Date(System.currentTimeMillis());
        Date notAfter = new Date(System.currentTimeMillis() + 50000);
        X509CertificateCreator certCreator = new X509CertificateCreator();
        X509Certificate cert = certCreator.generateSelfSignedCertificate("C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(env), new StreamResult(System.out));
        SoapSecurity signer = new SoapSecurity();
        Document newEnv = signer.signSoapPart(env, cert, kp.getPrivate(), "JUNIT_TEST", null);
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        // The timestamp is added to the already signed document, so the header at this point holds
        // a signature and a timestamp, and the next call adds a second signature.
        Document newEnv2 = signer.addTimestamp(newEnv, 3600);
        System.out.println("**** NEW ENVELOPE ****");
        transformer.transform(new DOMSource(newEnv2), new StreamResult(System.out));
        Document newEnv3 = signer.signSoapPart(newEnv2, cert, kp.getPrivate(), "Timestamp",
                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
        System.out.println("**** NEW ENVELOPE ****");
        transformer.transform(new DOMSource(newEnv3), new StreamResult(System.out));
        // The signer that produced the signatures also verifies, so the result getters read back
        // from this same instance.
        signer.verifySecurityHeader(newEnv, cert);
        // getTimestampResult must be non-null after verification, or this line throws
        // NullPointerException.
        System.out.println(signer.getTimestampResult().getExpires());
        System.out.println(signer.getTimestampResult().getCreated());
        // Any count other than two, for example one if only the first signature were found, is
        // reported by throwing SoapSecurityException.
        if (signer.getSignatureResult().size() != 2) {
            throw new SoapSecurityException();
        }
    }

    /**
     * Adds a username token carrying the password in clear text and verifies it with no
     * certificate, since nothing is signed. The result must return the same name and password.
     */
    @Test
    public void testPlainUT() throws SOAPException, ParserConfigurationException, SAXException, IOException,
            TransformerException, SoapSecurityException {
        Document env = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Document newEnv = sec.addUsernameTokenPlain(env, "testuser", "testpassword");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        // The callback has to be installed before verifySecurityHeader, because password checking
        // for username tokens runs during that call.
        sec.setCallback(new FakeCallback());
        sec.verifySecurityHeader(newEnv, null);
        if (sec.getUsernameTokenResult().getName().equals("testuser")
                && sec.getUsernameTokenResult().getPassword().equals("testpassword")) {
            // Empty statement: a match is the success path, and a mismatch throws IOException to
            // fail the test.
            ;
        } else {
            throw new IOException();
        }
    }

    /**
     * Adds a username token with a digested password and then rebuilds the digest on the test
     * side. The WS-Security UsernameToken profile defines it as Base64(SHA-1(nonce + created +
     * password)).
     */
    @Test
    public void testDigestUT() throws Exception {
        Document env = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Document newEnv = sec.addUsernameTokenDigest(env, "testuser", "testpassword");
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        sec.setCallback(new FakeCallback());
        sec.verifySecurityHeader(newEnv, null);

        // Here getPassword gives the value carried in the token, the digest rather than the clear
        // password, which is why it is compared with a recomputed digest below.
        String password = sec.getUsernameTokenResult().getPassword();
        byte[] nonce = sec.getUsernameTokenResult().getNonce();
        String created = sec.getUsernameTokenResult().getCreatedTime();

        // doPasswordDigest expects the nonce as a Base64 string, so the raw nonce bytes from the
        // result are encoded first. The created time must be the exact string from the token,
        // because any change in its text changes the hash.
        String password_nonced = UsernameToken.doPasswordDigest(Base64.encode(nonce), created, "testpassword");

        System.out.println(password);
        System.out.println(password_nonced);

        System.out.println(sec.getUsernameTokenResult());
        System.out.println(sec.getUsernameTokenResult().getName());
        // Success requires both the user name and the recomputed digest to match the values taken
        // from the verified token.
        if (sec.getUsernameTokenResult().getName().equals("testuser")
                && password.equals(password_nonced)) {
            ;
        } else {
            throw new IOException();
        }
    }
    
    /**
     * Adds a username token for key derivation with 1000 iterations. It then derives a key twice,
     * once from the salt kept by the sender and once from the salt and iteration count read back
     * from the verified token, and requires the two keys to match.
     */
    @Test
    public void testSendDerivedKey() throws Exception{
        Document env = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Document newEnv = sec.addUsernameTokenDerivedKey(env, "testuser", "testpassword",1000); 

        // getSaltValue is read right after addUsernameTokenDerivedKey on the same instance, so it
        // returns the salt produced by that call.
        byte[] salt = sec.getSaltValue();
        
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        sec.setCallback(new FakeCallback());
        sec.verifySecurityHeader(env, null);
        
        Assert.assertNotNull(sec.getUsernameTokenResult());
        UsernameTokenResult result = sec.getUsernameTokenResult();
        Assert.assertEquals("testuser", result.getName());
        
        // The client-side key uses the same password and iteration count, 1000, that were passed
        // to addUsernameTokenDerivedKey above.
        byte[] clientKey = SoapSecurity.generateDerivedKey("testpassword", salt, 1000);
        
        // Salt and iteration count come from the token as parsed during verification. Equal keys
        // therefore show that both values survived serialization into the header.
        byte[] serverSalt = sec.getUsernameTokenResult().getUsernameToken().getSalt();
        int serveriteration = sec.getUsernameTokenResult().getUsernameToken().getIteration();
        byte[] serverKey = SoapSecurity.generateDerivedKey("testpassword", serverSalt, serveriteration);
        
        System.out.println(org.bouncycastle.util.encoders.Base64.encode(clientKey));
        System.out.println(org.bouncycastle.util.encoders.Base64.encode(serverKey));
        
        // The keys are compared through their Base64 encodings. Because the encoding is
        // deterministic, this gives the same result as comparing the raw key bytes.
        if (!Arrays.equals(org.bouncycastle.util.encoders.Base64.encode(serverKey),
                org.bouncycastle.util.encoders.Base64.encode(clientKey))) {
            throw new AssertionError("Key differs");
        }
    }

    /**
     * Builds an OpenSAML 2 Assertion with a random UUID as its ID and a Subject whose NameID is
     * testsubject. The test adds it to the header with addSamlToken, verifies with no certificate,
     * and prints every assertion element found afterwards.
     */
    @Test
    public void testInsertSAML2() throws ConfigurationException, SOAPException, ParserConfigurationException, SAXException, IOException, SoapSecurityException, TransformerFactoryConfigurationError, TransformerException {
        // bootstrap registers OpenSAML's builders, marshallers and unmarshallers. Without it, the
        // builder lookups below would find nothing to cast.
        DefaultBootstrap.bootstrap();
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        AssertionBuilder ab =
           (AssertionBuilder)bf.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
        Assertion ass = ab.buildObject();
        ass.setID(UUID.randomUUID().toString());
        SubjectBuilder sb = (SubjectBuilder)bf.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
        Subject s = sb.buildObject();
        NameIDBuilder nidb = (NameIDBuilder)bf.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
        NameID nid = nidb.buildObject();
        nid.setValue("testsubject");
        s.setNameID(nid);
        ass.setSubject(s);
        Document envelope = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        // addSamlToken returns a Document. Later calls in this test operate on the original
        // envelope reference.
        Document newEnv = sec.addSamlToken(envelope, ass);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        sec.verifySecurityHeader(envelope, null);
        // getSAML2Assertions takes the document and returns the assertion elements as DOM
        // Elements, so each one can be passed straight to the transformer.
        List<Element> saml_assertion = sec.getSAML2Assertions(envelope);
        for (int i = 0; i < saml_assertion.size(); i++) {
            transformer.transform(new DOMSource(saml_assertion.get(i)), new StreamResult(System.out));
        }
    }
    
    /**
     * Adds two assertions one after the other, the second carrying only an ID and no Subject. The
     * test then turns every element found back into an OpenSAML Assertion and requires each to
     * have an ID.
     */
    @Test
    public void testInsertTwoSAML2() throws ConfigurationException, SOAPException, ParserConfigurationException, SAXException, IOException, SoapSecurityException, TransformerFactoryConfigurationError, TransformerException, UnmarshallingException {
        DefaultBootstrap.bootstrap();
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        AssertionBuilder ab =
           (AssertionBuilder)bf.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
        Assertion ass = ab.buildObject();
        String id1 = UUID.randomUUID().toString();
        ass.setID(id1);
        String id2 = UUID.randomUUID().toString();
        Assertion ass1 = ab.buildObject();
        ass1.setID(id2);
        SubjectBuilder sb = (SubjectBuilder)bf.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
        Subject s = sb.buildObject();
        NameIDBuilder nidb = (NameIDBuilder)bf.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
        NameID nid = nidb.buildObject();
        nid.setValue("testsubject");
        s.setNameID(nid);
        ass.setSubject(s);
        Document envelope = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Document newEnv = sec.addSamlToken(envelope, ass);
        // The second addSamlToken is applied to the document returned by the first, so both
        // assertions end up in the same header.
        Document newEnv1 = sec.addSamlToken(newEnv, ass1);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        System.out.println("*** WITH 2 *** ");
        transformer.transform(new DOMSource(newEnv1), new StreamResult(System.out));
        
        List<Element> saml_assertion = sec.getSAML2Assertions(envelope);
        UnmarshallerFactory unmf = org.opensaml.xml.Configuration.getUnmarshallerFactory();
        for (int i = 0; i < saml_assertion.size(); i++) {
            transformer.transform(new DOMSource(saml_assertion.get(i)), new StreamResult(System.out));
            // The unmarshaller is chosen by the element's qualified name. The cast to Assertion
            // therefore relies on each returned element being a SAML 2 Assertion element.
            Unmarshaller unm = unmf.getUnmarshaller(saml_assertion.get(i));
            Assertion a = (Assertion) unm.unmarshall(saml_assertion.get(i));
            System.out.println(a.getID());
            Assert.assertNotNull(a.getID());
        }
    }
    
    /**
     * Same as testInsertTwoSAML2, but the search for assertions is given only the SOAP header
     * element, taken from a SAAJ view of the envelope, instead of the whole document.
     */
    @Test
    public void testInsertTwoSAML2AndOnlyUseTheHeader() throws ConfigurationException, SOAPException, ParserConfigurationException, SAXException, IOException, SoapSecurityException, TransformerFactoryConfigurationError, TransformerException, UnmarshallingException {
        DefaultBootstrap.bootstrap();
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        AssertionBuilder ab =
           (AssertionBuilder)bf.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
        Assertion ass = ab.buildObject();
        String id1 = UUID.randomUUID().toString();
        ass.setID(id1);
        String id2 = UUID.randomUUID().toString();
        Assertion ass1 = ab.buildObject();
        ass1.setID(id2);
        SubjectBuilder sb = (SubjectBuilder)bf.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
        Subject s = sb.buildObject();
        NameIDBuilder nidb = (NameIDBuilder)bf.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
        NameID nid = nidb.buildObject();
        nid.setValue("testsubject");
        s.setNameID(nid);
        ass.setSubject(s);
        Document envelope = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Document newEnv = sec.addSamlToken(envelope, ass);
        Document newEnv1 = sec.addSamlToken(newEnv, ass1);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));
        System.out.println("*** WITH 2 *** ");
        transformer.transform(new DOMSource(newEnv1), new StreamResult(System.out));
        
        // toSoap wraps the envelope as a SOAPMessage so that getSOAPHeader can supply the header
        // node the search is limited to.
        List<Element> saml_assertion = sec.getSAML2Assertions(SoapSecurity.toSoap(envelope).getSOAPHeader());
        UnmarshallerFactory unmf = org.opensaml.xml.Configuration.getUnmarshallerFactory();
        for (int i = 0; i < saml_assertion.size(); i++) {
            transformer.transform(new DOMSource(saml_assertion.get(i)), new StreamResult(System.out));
            Unmarshaller unm = unmf.getUnmarshaller(saml_assertion.get(i));
            Assertion a = (Assertion) unm.unmarshall(saml_assertion.get(i));
            System.out.println(a.getID());
            Assert.assertNotNull(a.getID());
        }
    }
    
    /**
     * With no assertion in the header, getSAML2Assertions returns null rather than an empty list,
     * and the test depends on that difference.
     */
    @Test
    public void testFailSAML() throws Exception {
        Document envelope = createSoapEnvelope();
        SoapSecurity sec = new SoapSecurity();
        Assert.assertNull(sec.getSAML2Assertions(envelope));
    }

    /**
     * Encrypts the unqualified JUNIT_TEST element for the certificate, then has a second
     * SoapSecurity decrypt it with the matching private key during verification and prints the
     * decrypted envelope.
     */
    @Test
    public void testEncryptSoapPart() {
        try {
            KeyPair kp = X509CertificateCreator.generateRSAKeyPair(2048);
            Assert.assertNotNull(kp);
            Date notBefore = new Date(System.currentTimeMillis());
            Date notAfter = new Date(System.currentTimeMillis() + 50000);
            X509CertificateCreator certCreator = new X509CertificateCreator();
            X509Certificate cert = certCreator.generateSelfSignedCertificate(
                    "C=AT/ST=Austria/L=Vienna/O=Example Org/OU=JUnit Test/CN=Junit Test/emailAddress=junit.tester@mail.example", notBefore, notAfter, kp);

            Document env = createSoapEnvelope();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(env), new StreamResult(System.out));

            SoapSecurity signer = new SoapSecurity();
            // The arguments are the document, a null namespace, the local name JUNIT_TEST and the
            // recipient certificate. The null namespace matches the unqualified element created in
            // createSoapEnvelope.
            Document newEnv = signer.encryptSoapElement(env, null, "JUNIT_TEST", cert);
            transformer.transform(new DOMSource(newEnv), new StreamResult(System.out));

            SoapSecurity signer2 = new SoapSecurity();
            // The private key is installed before verifySecurityHeader, since decryption takes
            // place while the header is processed and needs the key belonging to the certificate
            // used for encryption.
            signer2.setPrivateKeyForDecryption(kp.getPrivate());
            signer2.verifySecurityHeader(newEnv, cert);
            // getEncryptionResults must be non-null after verification. Its envelope is the
            // document as it stands after decryption.
            Document newDoc = signer2.getEncryptionResults().getEnvelope();
            transformer.transform(new DOMSource(newDoc), new StreamResult(System.out));
        } catch (Exception e) {
            e.printStackTrace();
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a SOAP 1.2 message with SAAJ whose body holds a single unqualified JUNIT_TEST element
     * with text Ciao. It returns the DOM document behind the message's SOAP part, so callers edit
     * the envelope itself rather than a copy.
     */
    private Document createSoapEnvelope() throws SOAPException, ParserConfigurationException, SAXException, IOException {
        DocumentBuilder doc = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document docs = doc.newDocument();
        // createElement, not createElementNS, gives JUNIT_TEST no namespace. That is why
        // signSoapPart and encryptSoapElement are later called with a null namespace for it.
        Element el = docs.createElement("JUNIT_TEST");
        el.setTextContent("Ciao");
        docs.appendChild(el);
        // The SAAJ SOAP 1.2 factory implementation is created directly rather than through
        // MessageFactory.newInstance, so the envelope always uses the SOAP 1.2 namespace. A new
        // message from it comes with an empty header and body.
        MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
        SOAPMessage message = messageFactory.createMessage();
        addMetadata(message, docs);
        SOAPPart part = message.getSOAPPart();
        // The document element is the Envelope. Its owner document is the DOM that backs the SOAP
        // part, which is what every test signs, verifies and prints.
        return part.getDocumentElement().getOwnerDocument();
    }
    
    /**
     * Same construction as createSoapEnvelope, except that the body element is namespace-qualified
     * in the urn:hl7-org:v3 namespace, unlike JUNIT_TEST.
     */
    public Document createSoapEnvelopeHl7() throws SOAPException, ParserConfigurationException, SAXException, IOException {
        DocumentBuilder doc = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document docs = doc.newDocument();
        Element el = docs.createElementNS("urn:hl7-org:v3","PRPA_IN201305UV02");
        el.setTextContent("Ciao");
        docs.appendChild(el);
        MessageFactory messageFactory = new SOAPMessageFactory1_2Impl();
        SOAPMessage message = messageFactory.createMessage();
        addMetadata(message, docs);
        SOAPPart part = message.getSOAPPart();
        return part.getDocumentElement().getOwnerDocument();
    }

    /**
     * SOAPBody.addDocument moves the root element of the given document into the body and leaves
     * that document unusable afterwards. The returned body element is ignored by both callers.
     */
    private SOAPBodyElement addMetadata(SOAPMessage message, Document document) throws SOAPException {
        SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
        SOAPBody soapBody = envelope.getBody();
        return soapBody.addDocument(document);
    }

}
