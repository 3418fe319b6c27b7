/*
 * Exercises the WS-Security helpers end to end: each case builds a security header with
 * WSSE11SoapSecurity (signing, encrypting, timestamps, SAML assertions, username tokens, signature
 * confirmation), then feeds the resulting Document to a fresh WSSE11SoapSecurityValidator and
 * checks what comes back. The static document, certificate and key are reassigned before every
 * case, so the cases share only what setup reloads. Body content is checked through
 * checkBodyValue, which compares one XPath result against a fixed expected text. Several cases
 * tamper with a signed DOM (swapping or moving the Body, adding a wsu:Id) to show which rewrites
 * validation rejects and which are caught only by SoapMessageURIResolver.checkPartSigned.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.soap.FakeCallback;
import com.lanbelor.security.soap.wsse11.RewriteAttackDetectedException;
import com.lanbelor.security.soap.wsse11.SAMLAssertionDataStructure;
import com.lanbelor.security.soap.wsse11.SoapMessageURIResolver;
import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.security.soap.wsse11.TimestampDataStructure;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xml.xpath.XmlQuery;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.log4j.BasicConfigurator;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSDataRef;
import org.custommonkey.xmlunit.Diff;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.signature.SignatureException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WSSE11SoapSecurityTest {

    /**
     * Sample SOAP envelope that most cases sign or encrypt; it is static but setup reassigns it
     * before each case, and some cases edit it in place after signing.
     */
    private static Document soap;
    /**
     * Certificate and private key from the DER files read in setup; every case uses the same pair
     * both to secure the message and to validate it, so the validator can check and decrypt what
     * the same identity produced.
     */
    private static X509Certificate localcert;
    private static PrivateKey localkey;

    /**
     * Runs before each case, reloading the certificate, the key and the sample envelope, so edits
     * one case makes to the static fields are replaced before the next one starts.
     */
    @Before
    public void setUpCertificates() throws IOException, GeneralSecurityException, SAXException,
            ParserConfigurationException, SOAPException {

        localcert = CertificateReader
                .readX509(new File("test/testData/DEN/cert/der/cert1.der"));
        localkey = CertificateReader.readPrivateKey(new File(
                "test/testData/DEN/cert/der/cert1.key.der"));

        soap = SoapUtils.readSoap();
        // The log4j configuration is reset before configure is called, so repeated setups do not
        // stack a new console appender on each run.
        BasicConfigurator.resetConfiguration();
        BasicConfigurator.configure();

    }


    /**
     * Encrypts the whole Body with the local certificate, then checks that the sample value is no
     * longer readable and that validation with FakeCallback restores it.
     */
    @Test
	public void testEncryptSoapBody() throws WSSE11SoapException, WSSecurityException, IOException {

		WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        Document back = security.encryptSoapBody(localcert, localkey);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        // Right after encryption the XPath must still return a String that differs from the
        // expected text; a non-String result raises IllegalStateException.
        this.checkBodyValueDifferent(back);

        // The key is handed to the validator so it can decrypt; the check below runs on the same
        // document, so validation has to write the decrypted content back into it.
        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey,
                new FakeCallback());

        this.checkBodyValueTheSame(back);

        new XmlSerializer().serialize(back, System.out);

	}

    /**
     * Same round trip as testEncryptSoapBody, but on an envelope read by readSoapTwoElements, so
     * the Body encryption has to cover more than a single child.
     */
    @Test
    public void testEncryptSoapBody2Elements() throws WSSE11SoapException, WSSecurityException, IOException, SAXException, ParserConfigurationException {

        Document newSoap = SoapUtils.readSoapTwoElements();

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(newSoap);

        Document back = security.encryptSoapBody(localcert, localkey);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        this.checkBodyValueDifferent(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey,
                new FakeCallback());

        this.checkBodyValueTheSame(back);

        new XmlSerializer().serialize(back, System.out);

    }

    @Test
    public void testEncryptSoapBody2ElementsButOnlyOne() throws WSSE11SoapException, WSSecurityException, IOException, SAXException, ParserConfigurationException {

        Document newSoap = SoapUtils.readSoapTwoElements();

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(newSoap);

        // Only the sampleValue element in the test namespace is listed, so encrypt targets that
        // QName instead of the whole Body.
        LinkedList<QName> li = new LinkedList<QName>();
        li.add(new QName("urn:tiani-spirit:test", "sampleValue"));

        Document back = security.encrypt(localcert, localkey, li);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        this.checkBodyValueDifferent(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey,
                new FakeCallback());

        this.checkBodyValueTheSame(back);

        new XmlSerializer().serialize(back, System.out);

    }

    /**
     * Signs the Body and checks that the validator reports the same certificate that signed it; a
     * null callback is passed because no decryption or password lookup is needed.
     */
    @Test
	public void testSignBody() throws WSSE11SoapException, IOException {

		WSSE11SoapSecurity sign = new WSSE11SoapSecurity(soap);

		Document back = sign.signBody(localcert, localkey);
		Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

		WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
		validator.verifySecurityHeader(
				new X509Certificate[] { localcert },
				localkey, null);
		// getCertificate is read only after verifySecurityHeader, because the validator fills it
		// in while processing the signature.
		X509Certificate certBack = validator.getCertificate();
		Assert.assertEquals(localcert, certBack);

    }

	/**
	 * Signs the header elements of an envelope that carries a Header, then checks that validation
	 * succeeds and returns the signing certificate.
	 */
	@Test
	public void testSignHeaderElements() throws FileNotFoundException,
			WSSE11SoapException, SAXException, IOException,
            ParserConfigurationException {

		WSSE11SoapSecurity sign = new WSSE11SoapSecurity(SoapUtils.readSoapWithHeader());
        Document back = sign.signHeaderElements(localcert, localkey);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey, null);
        X509Certificate certBack = validator.getCertificate();
        Assert.assertEquals(localcert, certBack);

    }

    /**
     * Adds a timestamp with lifetime 60 and then signs it; the timestamp must exist before
     * signTimestamp runs, which is why the document returned by addTimestamp is passed back in.
     */
    @Test
    public void testSignTimestamp() throws WSSE11SoapException, XPathExpressionException, IOException {

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

        Document back = sec.addTimestamp(60);
        new XmlSerializer().serialize(back, System.out);

        Document back2 = sec.signTimestamp(localcert, localkey, back);
        new XmlSerializer().serialize(back2, System.out);

        WSSE11SoapSecurityValidator val = new WSSE11SoapSecurityValidator(back2);
        val.verifySecurityHeader(new X509Certificate[]{localcert}, localkey, null);


    }

    /**
     * Encrypts by XPath instead of QName; the expression picks each Body child in the test
     * namespace, which in the sample envelope is the sampleValue element that checkBodyValue
     * reads.
     */
    @Test
    public void testEncryptXPath() throws XPathExpressionException, WSSE11SoapException, IOException, WSSecurityException {

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

        // The prefix s in the expression has to be bound to the SOAP envelope namespace by the
        // library for this path to match anything.
        Document back2 = sec.encrypt(localcert, localkey,
                "/s:Envelope/s:Body/*[namespace-uri()='urn:tiani-spirit:test' ]/self::node()");
        new XmlSerializer().serialize(back2, System.out);

        this.checkBodyValueDifferent(back2);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back2);
        validator.verifySecurityHeader(
                new X509Certificate[] { localcert },
                localkey, new FakeCallback());

        this.checkBodyValueTheSame(back2);

        new XmlSerializer().serialize(back2, System.out);
    }

    /**
     * Signs the same XPath selection and validates it; there is no encryption, so only the "same"
     * check applies, showing the signature leaves the value readable.
     */
    @Test
    public void testSignXPath() throws XPathExpressionException, WSSE11SoapException, IOException, WSSecurityException {

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

        Document back2 = sec.signXpath(localcert, localkey,
                "/s:Envelope/s:Body/*[namespace-uri()='urn:tiani-spirit:test' ]/self::node()");
        new XmlSerializer().serialize(back2, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back2);
        validator.verifySecurityHeader(
                new X509Certificate[] { localcert },
                localkey, new FakeCallback());

        this.checkBodyValueTheSame(back2);

        new XmlSerializer().serialize(back2, System.out);

    }



    /**
     * Builds a combined header from a SAML assertion, the local certificate and key, with 600 as
     * the last argument, and requires that validation accepts it.
     */
    @Test
	public void prepareNHINHeader() throws ConfigurationException, IOException,
			GeneralSecurityException, MarshallingException,
			SignatureException, UnmarshallingException, WSSE11SoapException {

		// SoapUtils.createSaml signs the assertion with the same certificate and key, so the one
		// certificate in the trust array also covers the assertion.
		Assertion assertion = SoapUtils.createSaml(localcert, localkey);

		WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        Document back = security.createNHIN2011SoapHeader(assertion, localcert, localkey, 600);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey, null);

    }

    @Test
    public void testNHINOrdering() {

        Assert.fail("Not implemented");

    }

    /**
     * Round trip for signature confirmation: validate a signed request with confirmation enabled,
     * copy out the confirmation element, put it into a fresh message, and let a second validator
     * read its value against the first request.
     */
    @Test
    public void validateNHINHeaderSignatureConfirmation()
            throws ConfigurationException, IOException,
            GeneralSecurityException, MarshallingException,
            SignatureException, UnmarshallingException,
            WSSE11SoapException, SAXException,
            ParserConfigurationException, SOAPException,
            WSSecurityException {

        Assertion assertion = SoapUtils.createSaml(localcert, localkey);

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        Document back =
                security.createNHIN2011SoapHeader(assertion, localcert, localkey, 600);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        // Confirmation must be enabled before verifySecurityHeader; otherwise
        // getSignatureConfirmation is not prepared by the call.
        validator.enableSignatureConfirmation();
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey, null);

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(SoapUtils.readSoap());

        // A separate namespace-aware document is built to hold the confirmation element as its
        // root, because addSignatureConfirmation takes an Element and importNode copies it out of
        // the validated request.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;
        db = dbf.newDocumentBuilder();

        Document doc = db.newDocument();
        Node sigVal = doc.importNode(validator.getSignatureConfirmation(), true);

        doc.appendChild(sigVal);

        try {
            new XmlSerializer().serialize(doc, System.out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The confirmation goes into a freshly read envelope, standing for a reply to the signed
        // request.
        Document backSigval = sec.addSignatureConfirmation(doc.getDocumentElement());
        new XmlSerializer().serialize(backSigval, System.out);

        WSSE11SoapSecurityValidator val2 = new WSSE11SoapSecurityValidator(backSigval);
        // Points the second validator at the SignatureValue of the first Signature in the first
        // Security header of the first Header; it reads this path on the request set just below to
        // compare confirmation values.
        val2.xpath_sc =
                "/s:Envelope/s:Header[1]/*[namespace-uri()='http://docs.oasis-open.org/wss/2004/01/" +
                        "oasis-200401-wss-wssecurity-secext-1.0.xsd' and local-name()='Security'][1]" +
                        "/*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='Signature']" +
                        "[1]" +
                        "/*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='SignatureValue']" +
                        "[1]";
        // The original signed request is supplied so the validator can look up the signature value
        // being confirmed; this has to happen before the no-argument verifySecurityHeader.
        val2.setSoapSignatureConfirmation(back);
        val2.verifySecurityHeader();
        byte[] sigValBack = val2.getSignatureConfirmationValue();
        Assert.assertNotNull(sigValBack);

    }

    /**
     * Signs the Body, validates with confirmation enabled, confirms through checkPartSigned that
     * the signed reference resolves to /s:Envelope/s:Body, then repeats the confirmation round
     * trip used in validateNHINHeaderSignatureConfirmation.
     */
    @Test
    public void testNeedSignatureConfirmation() throws Exception {

        WSSE11SoapSecurity signer = new WSSE11SoapSecurity(soap);
        Document back = signer.signBody(localcert, localkey);

        new XmlSerializer().serialize(back, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.enableSignatureConfirmation();
        validator.verifySecurityHeader(
                new X509Certificate[] { localcert },
                localkey, null);
        X509Certificate certBack = validator.getCertificate();
        Assert.assertEquals(localcert, certBack);

        // checkPartSigned is given the signed references collected during validation and the XPath
        // of the part that must be covered; the rewrite cases below show it failing when the
        // signed element is no longer at that path.
        SoapMessageURIResolver.checkPartSigned(validator.getSignedUris(), back, "/s:Envelope/s:Body");
        Assert.assertNotNull(validator.getSignatureConfirmation());

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder db = null;

        // If the builder cannot be created the exception is only printed and db stays null, so the
        // newDocument call below would then fail with a NullPointerException.
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document doc = db.newDocument();
        Node sigVal = doc.importNode(validator.getSignatureConfirmation(), true);

        doc.appendChild(sigVal);

        try {
            new XmlSerializer().serialize(doc, System.out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Exceptions are rethrown unchanged, so any failure in the confirmation round trip still
        // fails the case.
        try {
            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(SoapUtils.readSoap());
            Document backSigval = sec.addSignatureConfirmation(doc.getDocumentElement());
            new XmlSerializer().serialize(backSigval, System.out);

            WSSE11SoapSecurityValidator val2 = new WSSE11SoapSecurityValidator(backSigval);
            val2.xpath_sc =
                    "/s:Envelope/s:Header[1]/*[namespace-uri()='http://docs.oasis-open.org/wss/2004/01/" +
                    "oasis-200401-wss-wssecurity-secext-1.0.xsd' and local-name()='Security'][1]" +
                    "/*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='Signature']" +
                    "[1]" +
                    "/*[namespace-uri()='http://www.w3.org/2000/09/xmldsig#' and local-name()='SignatureValue']" +
                    "[1]";
            val2.setSoapSignatureConfirmation(back);
            val2.verifySecurityHeader();
            byte[] sigValBack = val2.getSignatureConfirmationValue();
            Assert.assertNotNull(sigValBack);

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Adds a timestamp with lifetime 10 and validates it at once with the no-argument
     * verifySecurityHeader; the stack trace is printed before rethrowing so failures show up in
     * the console too.
     */
    @Test
    public void testAddTimestamp() throws Throwable  {

        try {
            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

            Document back = sec.addTimestamp(10);
            Assert.assertNotNull(back);

            System.out.println(new XmlSerializer().serialize(back));

            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
            validator.verifySecurityHeader();

        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Lifetime 1 followed by a 2000 ms sleep: the annotation expects WSSE11SoapException, so
     * validation must count the timestamp as expired by then.
     */
    @Test(expected=WSSE11SoapException.class)
    public void testAddTimestampFail() throws Throwable  {

        try {
            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

            Document back = sec.addTimestamp(1);
            Assert.assertNotNull(back);

            System.out.println(new XmlSerializer().serialize(back));

            Thread.sleep(2000);

            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
            validator.verifySecurityHeader();

        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Checks that converting a SOAPMessage with attachments to a DOM, adding a timestamp and
     * converting back keeps every attachment.
     */
    @Test
    public void addTimestampWithAttachments() throws Exception {

        SOAPMessage msg = SoapUtils.createSoapWithAttachments(false);
        SoapUtils.printMessage(msg, "Test");

        SoapToDocument std = new SoapToDocument();
        Document msgAsDoc = std.toDocument(msg);
        Assert.assertNotNull(msgAsDoc);

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(msgAsDoc);

        Document docWithTimestamp = sec.addTimestamp(10);

        SOAPMessage msgWithTimestamp = std.toSoap(docWithTimestamp);
        
        // Only the attachment count is compared; the attachment contents are not checked.
        Assert.assertEquals(msg.countAttachments(), msgWithTimestamp.countAttachments());

    }

    /**
     * Adds one signed SAML 2 assertion to the header and checks that validation finds exactly one.
     */
    @Test
    public void addSamlAssertion() throws Exception {

        try {
            Assertion assertion = SoapUtils.createSaml(localcert, localkey);

            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

            Document back = sec.addSAML2Assertion(assertion);
            Assert.assertNotNull(back);

            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
            validator.verifySecurityHeader();

            List<SAMLAssertionDataStructure> ass = validator.getSAML2Assertions();
            Assert.assertEquals(1, ass.size());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Adds an assertion and then a timestamp through the same WSSE11SoapSecurity, so the second
     * call builds on the header the first created; the validator must report exactly one of each.
     */
    @Test
    public void addSamlAssertionAndTimestamp() throws Exception {

        try {
            Assertion assertion = SoapUtils.createSaml(localcert, localkey);

            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

            Document back = sec.addSAML2Assertion(assertion);
            Assert.assertNotNull(back);

            Document back2 = sec.addTimestamp(200);
            Assert.assertNotNull(back2);

            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back2);
            validator.verifySecurityHeader();

            List<SAMLAssertionDataStructure> ass = validator.getSAML2Assertions();
            Assert.assertEquals(1, ass.size());

            // getTimstamps is spelled as the validator declares it.
            List<TimestampDataStructure> tss = validator.getTimstamps();
            Assert.assertEquals(1, tss.size());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Two assertions are added one after another through the same instance; the count of 2 shows
     * the second call adds to the header instead of replacing the first assertion.
     */
    @Test
    public void add2SamlAssertions() throws Exception {

        try {
            Assertion assertion = SoapUtils.createSaml(localcert, localkey);
            Assertion assertion2 = SoapUtils.createSaml(localcert, localkey);

            WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

            Document back = sec.addSAML2Assertion(assertion);
            Assert.assertNotNull(back);

            Document back2 = sec.addSAML2Assertion(assertion2);

            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back2);
            validator.verifySecurityHeader();

            List<SAMLAssertionDataStructure> ass = validator.getSAML2Assertions();
            Assert.assertEquals(2, ass.size());

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Performance check: validates the two-assertion message 1000 times, recording wall-clock
     * milliseconds per run, and fails if the mean is above 5 ms.
     */
    @Test
    public void testGetAssertion() throws Exception {

        Assertion assertion = SoapUtils.createSaml(localcert, localkey);
        Assertion assertion2 = SoapUtils.createSaml(localcert, localkey);

        WSSE11SoapSecurity sec = new WSSE11SoapSecurity(soap);

        Document back = sec.addSAML2Assertion(assertion);
        Assert.assertNotNull(back);

        System.out.println(new XmlSerializer().serialize(back));
        Document back2 = sec.addSAML2Assertion(assertion2);

        LinkedList<Long> li = new LinkedList<Long>();
        // Each run builds a new validator, so the timing covers construction, header processing
        // and the assertion lookup together.
        for (int i = 0; i < 1000; i++) {
            long start = System.currentTimeMillis();
            WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back2);
            validator.verifySecurityHeader();

            List<SAMLAssertionDataStructure> ass = validator.getSAML2Assertions();
            Assert.assertEquals(2, ass.size());
            long end = System.currentTimeMillis();
            long still = end - start;
            li.add(still);
        }

        DescriptiveStatistics stats = new DescriptiveStatistics();
        int size = li.size();
        // The recorded times are copied into DescriptiveStatistics only to obtain the mean; for
        // example 1000 runs totalling 4200 ms give a mean of 4.2, which passes, while 6000 ms
        // gives 6.0 and throws.
        for (int i = 0; i < size; i++) {
            stats.addValue(li.get(i));

        }

        // A mean of exactly 5 still passes, since only values strictly greater than 5 throw.
        if (stats.getMean() > 5) {
            throw new Exception("Method is unacceptably slow");
        }
        System.out.println(stats.getMean());

    }

    /**
     * Adds a username token with the third argument true and checks that validation with
     * FakeCallback accepts it; the next test repeats this with false.
     */
    @Test
    public void addUsernameTokenPlain() throws WSSE11SoapException, IOException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        Document back = security.addUsernameToken("max", "gambale", true);
        Assert.assertNotNull(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new FakeCallback(), null);

        // The returned token is not checked; the call only shows that it can be read after
        // validation.
        validator.getUsernameToken();

    }

    /**
     * Same as addUsernameTokenPlain but with the third argument false, so the token is built the
     * other way and FakeCallback must still satisfy validation.
     */
    @Test
    public void addUsernameTokenDigest() throws WSSE11SoapException, IOException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        Document back = security.addUsernameToken("max", "gambale", false);
        Assert.assertNotNull(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new FakeCallback(), null);

        validator.getUsernameToken();

    }

    /**
     * Encrypts sampleValue with a key derived from the username and password, then checks that the
     * validator's decrypted message shows the original value again.
     */
    @Test
    public void encryptDerivedKeyUsernameToken() throws WSSE11SoapException, IOException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        ArrayList<QName> li = new ArrayList<QName>();
        li.add(new QName("urn:tiani-spirit:test", "sampleValue"));


        // The arguments after the password (false, null, 1000, false) are passed as shown; the
        // QName list limits encryption to the sampleValue element.
        Document back = security.encryptPasswordDerivedKey("max", "gambale", false, null, 1000, false, li);
        Assert.assertNotNull(back);

        this.checkBodyValueDifferent(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new FakeCallback(), null);

        // Here the plain value is read from getDecryptedMessage, not from back, so the check does
        // not depend on the input document being changed in place.
        Document back1 = validator.getDecryptedMessage();

        this.checkBodyValueTheSame(back1);

    }

    /**
     * Signs sampleValue with a password-derived key and requires that validation with FakeCallback
     * accepts the signature.
     */
    @Test
    public void signDerivedKeyUsernameToken() throws WSSE11SoapException, IOException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        ArrayList<QName> li = new ArrayList<QName>();
        li.add(new QName("urn:tiani-spirit:test", "sampleValue"));


        Document back = security.signPasswordDerivedKey("max", "gambale", null, 1000, false, li);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new FakeCallback(), null);

    }

	/**
	 * Signs the element named by the SOAP 1.2 Body QName and checks both the signing certificate
	 * and, through checkPartSigned, that the signature covers /s:Envelope/s:Body.
	 */
	@Test
    public void testSignMessagePart() throws WSSE11SoapException,
            IOException, RewriteAttackDetectedException {

		WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));

        Document back = security.sign(localcert, localkey, li);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

		WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
		validator.verifySecurityHeader(
				new X509Certificate[] { localcert },
				localkey, null);
		X509Certificate certBack = validator.getCertificate();
		Assert.assertEquals(localcert, certBack);

        SoapMessageURIResolver.checkPartSigned(
                validator.getSignedUris(), back, "/s:Envelope/s:Body");

	}

    /**
     * Signs the Body, then changes the sampleValue text and validates; the annotation expects
     * WSSE11SoapException from a failed signature check.
     */
    @Test(expected = WSSE11SoapException.class)
    public void testSignatureFail() throws WSSE11SoapException, IOException,
            SAXException, ParserConfigurationException, SOAPException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));

        Document back = security.sign(localcert, localkey, li);
        Assert.assertNotNull(back);

        // The text is changed through the static document passed to the constructor, not through
        // back, so the expected failure depends on those two sharing the same nodes.
        Document changedAsDoc = soap;

        NodeList nl =
                changedAsDoc.getElementsByTagNameNS(
                        "urn:tiani-spirit:test", "sampleValue");
        // item(0) assumes at least one sampleValue element is present; an empty list would throw a
        // NullPointerException instead of the expected exception.
        nl.item(0).setTextContent("Ciao Ciccio");

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey, null);
        X509Certificate certBack = validator.getCertificate();
        Assert.assertEquals(localcert, certBack);
    }


    /**
     * Swaps the signed Body for a copy taken from an envelope that XMLUnit calls identical but
     * that was read from other input, and checks that the signature still verifies once the wsu:Id
     * is carried over.
     */
    @Test
    public void testWrongC14N() throws IOException,
            WSSE11SoapException, SAXException, ParserConfigurationException,
            SOAPException {

        Document original = soap;
        Document changed = SoapUtils.readSoapSemEquivalent();

        // Diff.identical requires the two documents to match with no differences at all, not just
        // similar ones, before the swap makes sense.
        Diff d = new Diff(original, changed);
        Assert.assertTrue(d.identical());

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(original);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));

        Document originalSigned = security.sign(localcert, localkey, li);
        Assert.assertNotNull(originalSigned);

        // Serializes the signed document as ISO-8859-1 without indenting and parses it again;
        // indenting would add whitespace text nodes and break the identical check below.
        OutputFormat of = new OutputFormat();
        of.setEncoding("ISO-8859-1");
        of.setIndenting(false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        new XmlSerializer().serialize(originalSigned, baos, of);

        Document savedVersionOfSignedDocument =
                new XmlReader().read(new ByteArrayInputStream(baos.toByteArray()));

        d = new Diff(
                originalSigned, savedVersionOfSignedDocument);

        Assert.assertTrue(d.identical());

        // Body of changed
        NodeList nl =
                changed.getElementsByTagNameNS(
                        "http://www.w3.org/2003/05/soap-envelope", "Body");
        // The replacement Body has no wsu:Id yet, so the Id of the signed Body is copied onto it;
        // without that the signature reference could not find the new element.
        Element elBodyNew = (Element) nl.item(0);

        nl =
                originalSigned.getElementsByTagNameNS(
                        "http://www.w3.org/2003/05/soap-envelope", "Body");
        Element elBodyOld = (Element) nl.item(0);
        String attr1 =
                elBodyOld
                        .getAttributeNS(
                                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                                "Id");
        elBodyNew
                .setAttributeNS(
                        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                        "wsu:Id", attr1);



                // Walks the envelope's direct children and replaces the one whose qualified name
                // is s:Body; the match is on the prefixed name, so a Body with another prefix
                // would be skipped.
                NodeList nodesToBeReplaced =
                        originalSigned.getDocumentElement().getChildNodes();
                for (int i = 0; i < nodesToBeReplaced.getLength(); i++) {
                    Node node = nodesToBeReplaced.item(i);
                    if (node.getNodeName().equals("s:Body")) {
                        Node newNode =
                                originalSigned.importNode(elBodyNew, true);
                        if (originalSigned.getDocumentElement().isSameNode(
                                node.getParentNode())) {
                            node.getParentNode().replaceChild(newNode, node);
                        }
                    }
                }

                // After the swap the signed document must still be identical to the copy saved
                // before it, showing that the replacement changed nothing XMLUnit can see.
                d = new Diff(savedVersionOfSignedDocument, originalSigned);
                Assert.assertTrue(d.identical());

                // normalizeDocument runs before validation so adjacent text nodes are merged and
                // the DOM matches its parsed form before the digests are recomputed.
                originalSigned.normalizeDocument();

                WSSE11SoapSecurityValidator validator =
                        new WSSE11SoapSecurityValidator(originalSigned);
                validator.verifySecurityHeader(
                        new X509Certificate[] { localcert },
                        localkey, null);
                X509Certificate certBack = validator.getCertificate();
                Assert.assertEquals(localcert, certBack);

        }

        /**
         * Rewrite attack that keeps the same Id: a fake Body carrying the signed Body's wsu:Id
         * replaces the real one, and the real Body is then hidden under a Header child; the
         * annotation expects WSSE11SoapException from the steps that follow.
         */
        @Test(expected = WSSE11SoapException.class)
        public void performRewriteAttackSameURI() throws Exception {

            Document original = soap;

            OutputFormat of = new OutputFormat();
            of.setEncoding("ISO-8859-1");
            of.setIndenting(false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            new XmlSerializer().serialize(original, baos, of);

            Document savedVersionOfOriginal =
                    new XmlReader().read(new ByteArrayInputStream(baos
                            .toByteArray()));

            Diff d = new Diff(original, savedVersionOfOriginal);
            Assert.assertTrue(d.identical());

            WSSE11SoapSecurity security = new WSSE11SoapSecurity(original);

            List<QName> li = new LinkedList<QName>();
            li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));

            Document originalSigned = security.sign(localcert, localkey, li);
            Assert.assertNotNull(originalSigned);

            new XmlSerializer().serialize(originalSigned, System.out);

            // Reads the wsu:Id by scanning the Body attributes for the qualified name wsu:Id; if
            // the signer used another prefix, wsuId stays null.
            String wsuId = null;
            NamedNodeMap attrs =
                    originalSigned.getElementsByTagNameNS(
                            "http://www.w3.org/2003/05/soap-envelope", "Body")
                            .item(0).getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node att = attrs.item(i);
                if (att.getNodeName().equals("wsu:Id")) {
                    wsuId = att.getNodeValue();
                }
            }

            // The fake Body is built in the saved copy, not in the signed document, so it must be
            // imported before it can be placed in the envelope.
            Element newBody =
                    savedVersionOfOriginal.createElementNS(
                            "http://www.w3.org/2003/05/soap-envelope", "Body");
            newBody
                    .setAttributeNS(
                            "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
                            "wsu:Id", wsuId);
            Element bodyvalue =
                    savedVersionOfOriginal.createElementNS("urn:tiani-spirit:test",
                            "sampleValue");
            bodyvalue.setTextContent("This is another one, FAKED");
            newBody.appendChild(bodyvalue);

            // Validates the untouched signed document first, so any later failure is caused by the
            // tampering and not by the signing.
            WSSE11SoapSecurityValidator validator =
                    new WSSE11SoapSecurityValidator(originalSigned);
            validator.verifySecurityHeader(
                    new X509Certificate[] { localcert },
                    localkey, null);
            X509Certificate certBack = validator.getCertificate();
            Assert.assertEquals(localcert, certBack);

            Element savedBody = null;
            Element bodyOld = null;
            // replaceChild swaps one node for another, so the child list keeps its length and the
            // loop index stays valid; bodyOld keeps the detached real Body for later.
            NodeList nl1 = originalSigned.getDocumentElement().getChildNodes();
            for (int i = 0; i < nl1.getLength(); i++) {
                Node n = nl1.item(i);
                System.out.println(n.getNodeName());
                if (n.getNodeName().equals("s:Body")) {
                    bodyOld = (Element) n;
                    savedBody = (Element) n;
                    Node t = savedBody.getOwnerDocument().importNode(newBody, true);
                    savedBody.getParentNode().replaceChild(t, savedBody);

                }
            }

            new XmlSerializer().serialize(originalSigned, System.out);

            // The swapped document must fail validation; if verifySecurityHeader returns normally,
            // a plain Exception is thrown, which does not match the expected type and fails the
            // case.
            boolean expectedException = false;
            try {
                WSSE11SoapSecurityValidator validator1 = new WSSE11SoapSecurityValidator(originalSigned);
                validator1.verifySecurityHeader(new X509Certificate[] { localcert }, localkey, null);
            } catch (Exception e) {
                expectedException = true;
                e.printStackTrace();
            }
            if (!expectedException) {
                throw new Exception("WRONG!!!! ");
            }

            // ---- Validation will work if you move the body inside a Header element.
            NodeList nl2 = originalSigned
                    .getElementsByTagNameNS(
                            "http://www.w3.org/2003/05/soap-envelope", "Header");
            // The detached real Body is wrapped in an unqualified fooHeader element under each
            // s:Header found, so an element with the signed content and Id exists again but no
            // longer at /s:Envelope/s:Body.
            for (int i = 0; i < nl2.getLength(); i++) {
                Node n = nl2.item(i);
                System.out.println(n.getNodeName());
                if (n.getNodeName().equals("s:Header")) {
                    Element el = (Element) n;

                    Element newEl = el.getOwnerDocument().createElement("fooHeader");

                    newEl.appendChild(bodyOld);

                    el.appendChild(newEl);

                }
            }

            new XmlSerializer().serialize(originalSigned, System.out);
            // validate the signed document, it will pass because the body
            // element is fine for the signature.
            WSSE11SoapSecurityValidator validatornew = new WSSE11SoapSecurityValidator(originalSigned);
            validatornew.verifySecurityHeader(
                    new X509Certificate[] { localcert }, localkey, null);

            // The references that resolved during this validation are handed to checkPartSigned,
            // which compares them with what sits at /s:Envelope/s:Body.
            ArrayList<WSDataRef> uris = validatornew.getSignedUris();

            SoapMessageURIResolver.checkPartSigned(uris, originalSigned, "/s:Envelope/s:Body");

    }

    /**
     * Like performRewriteAttackSameURI but the fake Body has no wsu:Id; any failure from
     * checkPartSigned at the end is turned into RewriteAttackDetectedException, the type the
     * annotation expects.
     */
    @Test(expected = RewriteAttackDetectedException.class)
    public void performRewriteAttack() throws Exception {

        Document original = soap;

        OutputFormat of = new OutputFormat();
        of.setEncoding("ISO-8859-1");
        of.setIndenting(false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        new XmlSerializer().serialize(original, baos, of);

        Document savedVersionOfOriginal = new XmlReader()
                .read(new ByteArrayInputStream(baos.toByteArray()));

        Diff d = new Diff(original, savedVersionOfOriginal);
        Assert.assertTrue(d.identical());

        // The fake Body is built before signing and carries no wsu:Id, so the signed reference
        // cannot resolve to it once it replaces the real Body.
        Element newBody = savedVersionOfOriginal.createElementNS("http://www.w3.org/2003/05/soap-envelope", "Body");
        Element bodyvalue = savedVersionOfOriginal.createElementNS("urn:tiani-spirit:test", "sampleValue");
        bodyvalue.setTextContent("This is another one, FAKED");
        newBody.appendChild(bodyvalue);

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(original);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));

        Document originalSigned = security.sign(localcert, localkey, li);
        Assert.assertNotNull(originalSigned);

        new XmlSerializer().serialize(originalSigned, System.out);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(originalSigned);
        validator.verifySecurityHeader(new X509Certificate[] { localcert }, localkey, null);
        X509Certificate certBack = validator.getCertificate();
        Assert.assertEquals(localcert, certBack);

        // Replaces the envelope's s:Body child with the imported fake while keeping the real Body
        // in bodyOld; matching is on the qualified name s:Body.
        Element savedBody = null;
        Element bodyOld = null;
        NodeList nl = originalSigned.getDocumentElement().getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);
            System.out.println(n.getNodeName());
            if (n.getNodeName().equals("s:Body")) {
                bodyOld = (Element) n;
                savedBody = (Element) n;
                Node t = savedBody.getOwnerDocument().importNode(newBody, true);
                savedBody.getParentNode().replaceChild(t, savedBody);

            }
        }

        // ---- Validation will not work if you move the body outside the original
        // Envelope.
        new XmlSerializer().serialize(originalSigned, System.out);

        // The swapped document has to fail validation here; if it passes, the thrown plain
        // Exception does not match the expected type and the case fails.
        boolean expectedException = false;
        try {
            WSSE11SoapSecurityValidator validator1 = new WSSE11SoapSecurityValidator(originalSigned);
            validator1.verifySecurityHeader(new X509Certificate[] { localcert }, localkey, null);
        } catch (Exception e) {
            expectedException = true;
            e.printStackTrace();
        }
        if (!expectedException) {
            throw new Exception("WRONG!!!! ");
        }

        // ---- Validation will work if you move the body inside a Header element.
        NodeList nl2 = originalSigned.getElementsByTagNameNS(
                "http://www.w3.org/2003/05/soap-envelope", "Header");
        for (int i = 0; i < nl2.getLength(); i++) {
            Node n = nl2.item(i);
            System.out.println(n.getNodeName());
            if (n.getNodeName().equals("s:Header")) {
                Element el = (Element) n;

                Element newEl = el.getOwnerDocument().createElement("fooHeader");

                // Appending the detached real Body under fooHeader puts the signed element back in
                // the document, so the reference resolves and the signature verifies again.
                newEl.appendChild(bodyOld);

                el.appendChild(newEl);

            }
        }

        new XmlSerializer().serialize(originalSigned, System.out);
        // validate the signed document, it will pass because the body
        // element is fine for the signature.
        WSSE11SoapSecurityValidator validatornew = new WSSE11SoapSecurityValidator(originalSigned);
        validatornew.verifySecurityHeader(new X509Certificate[]{localcert},
                localkey, null);

        ArrayList<WSDataRef> uris = validatornew.getSignedUris();
        // checkPartSigned is what catches the move, since the verified element is no longer at
        // /s:Envelope/s:Body; any Throwable from it is turned into the expected exception.
        try {
            SoapMessageURIResolver.checkPartSigned(uris, originalSigned, "/s:Envelope/s:Body");
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RewriteAttackDetectedException();
        }

    }



	/**
	 * Encrypts only the sampleValue element chosen by QName and checks that validation with
	 * FakeCallback makes its text readable again in the same document.
	 */
	@Test
	public void encryptPart() throws WSSE11SoapException, IOException, WSSecurityException {

		WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("urn:tiani-spirit:test", "sampleValue"));

        Document back = security.encrypt(localcert, localkey, li);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        this.checkBodyValueDifferent(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey,
                new FakeCallback());

        this.checkBodyValueTheSame(back);

    }


    /**
     * Same steps as encryptPart, with the decrypted document also printed at the end.
     */
    @Test
    public void encryptPartBodyValue() throws WSSE11SoapException, IOException, WSSecurityException {

        WSSE11SoapSecurity security = new WSSE11SoapSecurity(soap);

        List<QName> li = new LinkedList<QName>();
        li.add(new QName("urn:tiani-spirit:test", "sampleValue"));

        Document back = security.encrypt(localcert, localkey, li);
        Assert.assertNotNull(back);

        new XmlSerializer().serialize(back, System.out);

        this.checkBodyValueDifferent(back);

        WSSE11SoapSecurityValidator validator = new WSSE11SoapSecurityValidator(back);
        validator.verifySecurityHeader(new X509Certificate[]{localcert}, localkey,
                new FakeCallback());

        this.checkBodyValueTheSame(back);

        new XmlSerializer().serialize(back, System.out);

    }

    /**
     * Requires the sampleValue text to equal the expected value after trimming.
     */
    private void checkBodyValueTheSame(Document back) {

        checkBodyValue(back, true);

    }

    /**
     * Requires the sampleValue text to differ from the expected value, as it should while the
     * element is encrypted.
     */
    private void checkBodyValueDifferent(Document back) {

        checkBodyValue(back, false);

    }

    /**
     * Runs one XPath and compares the trimmed String result with the expected text; throwException
     * picks the mode: true demands a match, false demands a mismatch. For example, a result of "
     * this is a value " trims to a match, which passes with true and throws with false.
     */
    private void checkBodyValue(Document back1, boolean throwException) {

        String matchstring = "this is a value";
        // Looks only at the first sampleValue in the test namespace inside the first Body; a value
        // placed anywhere else is not seen.
        String xpathQuery = "/s:Envelope/s:Body[1]/*[namespace-uri()='urn:tiani-spirit:test' and local-name()='sampleValue'][1]";

        XmlQuery query = new XmlQuery();
        Object result = null;
        try {
            result = query.doXPathQuery(back1, xpathQuery, null);
            // In both modes a result that is not a String, null included, throws
            // IllegalStateException before any text is compared.
            if (!(result instanceof String)) {

                throw new IllegalStateException("The string: " + result + " is different than: " + matchstring);

            } else {

                String r = ((String) result).trim();
                if (!r.equals(matchstring)) {

                    // A mismatch is accepted quietly when throwException is false, which is the
                    // normal outcome for encrypted content.
                    if (throwException) {
                        throw new IllegalStateException("The string: " + result + " is different than: " + matchstring);
                    }

                } else if (!throwException) {
                    // In "different" mode an exact match after trimming means the value was not
                    // encrypted, so it throws.
                    throw new IllegalStateException("The string: " + result + " is the same as: " + matchstring);
                }

            }

        } catch (XPathExpressionException e) {
            // A malformed XPath is turned into an IllegalArgumentException without a message or
            // cause, so the original parse error is not shown.
            throw new IllegalArgumentException();
        }

    }


}
