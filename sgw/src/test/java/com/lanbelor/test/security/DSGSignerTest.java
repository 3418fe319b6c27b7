/*
 * Tests XAdES signatures over document hashes made with DSGSigner2018 and DSGSigner and validated
 * by DSGSignatureValidatorBase, and also a detached XML signature. Signed documents go through
 * reparse before validation. Each validation gets its own parsed copy, so the tampered copy cannot
 * affect the others. Document content enters only as its SHA-256 hash in a SignableObject.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Base64;

import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignature;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.security.checksum.SHA256;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;
import com.lanbelor.security.signature.xml.dsg.DSGException;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureResults;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureValidatorBase;
import com.lanbelor.security.signature.xml.dsg.DSGSigner;
import com.lanbelor.security.signature.xml.dsg.DSGSigner2018;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

public class DSGSignerTest {

	@Test
	public void signThenValidateAndTamperedRejected() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA,O=Test");
		TestPki signer = ca.issue("CN=Doctor,O=Test");
		SignableObject doc = new SignableObject();
		doc.documentUniqueID = new URI("urn:oid:1.2.40.0.34.99.1");
		// The signature covers the unique id and this hash, not the text itself.
		doc.documentHash = new SHA256().doSha256AsByteArray("the document".getBytes("UTF-8"));

		// The key store holds the signer's key under alias "key" with password "pw", together with
		// the CA certificate passed to keyStore.
		Document signed = new DSGSigner2018(signer.keyStore("pw", ca.cert), "key", "pw")
				.doXaDESSignature(new SignableObject[] { doc }, new URI("urn:uuid:0c2d3ba8-1b1f-4b2c-9f6e-2f1b7d1c0a11"));
		Document received = reparse(signed);

		// Validating against the same SignableObject succeeds and returns the signer's certificate
		// first.
		DSGSignatureResults res = new DSGSignatureValidatorBase(received).verifyDocuments(new SignableObject[] { doc }, null);
		assertEquals(signer.cert, res.getX509Certificates().get(0));

		// another document content than the one signed
		SignableObject other = new SignableObject();
		other.documentUniqueID = doc.documentUniqueID;
		// This object has the same id but a different hash, so verifyDocuments must refuse it with
		// DSGException.
		other.documentHash = new SHA256().doSha256AsByteArray("another document".getBytes("UTF-8"));
		try {
			new DSGSignatureValidatorBase(reparse(signed)).verifyDocuments(new SignableObject[] { other }, null);
			fail("validated against another document");
		} catch (DSGException expected) {
		}

		// the signed manifest changed
		Document tampered = reparse(signed);
		Element digest = (Element) tampered.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "DigestValue").item(0);
		// Writing another hash into the first DigestValue changes signed content, so verifySimple
		// raises SignatureException.
		digest.setTextContent(java.util.Base64.getEncoder().encodeToString(other.documentHash));
		try {
			new DSGSignatureValidatorBase(tampered).verifySimple();
			fail("tampered signature validated");
		} catch (SignatureException expected) {
		}
	}

	@Test
	public void signatureIsSha256AndATruststoreMustHoldTheSigner() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA,O=Test");
		TestPki signer = ca.issue("CN=Doctor,O=Test");
		SignableObject doc = new SignableObject();
		doc.documentUniqueID = new URI("urn:oid:1.2.40.0.34.99.2");
		doc.documentHash = new SHA256().doSha256AsByteArray("the document".getBytes("UTF-8"));
		Document signed = new DSGSigner(signer.keyStore("pw", ca.cert), "key", "pw")
				.doXaDESSignature(new SignableObject[] { doc }, new URI("urn:uuid:5b0e7f1c-8d43-4f0a-b7a2-93c1d2e4f5a6"));
		// DSGSigner writes RSA with SHA-256 as the signature method.
		assertEquals(SignatureMethod.RSA_SHA256, ((Element) signed.getElementsByTagNameNS(
				"http://www.w3.org/2000/09/xmldsig#", "SignatureMethod").item(0)).getAttribute("Algorithm"));

		new DSGSignatureValidatorBase(TestPki.trustStore(signer.cert), reparse(signed)).verifyDocuments(new SignableObject[] { doc }, null);
		try {
			// The trust store holds only another certificate from the same CA, and the CA itself
			// is not in it, so validation must fail.
			new DSGSignatureValidatorBase(TestPki.trustStore(ca.issue("CN=Other,O=Test").cert), reparse(signed)).verifySimple();
			fail("validated with a signer that the truststore does not hold");
		} catch (SignatureException expected) {
		}
	}

	@Test
	public void detachedSignatureDigestsTheDocument() throws Exception {
		KeyPair keys = TestPki.rsa();
		Document sig = new XMLDigitalSignature().detachedSignature(keys.getPublic(), keys.getPrivate(), new XmlReader().read("<a>1</a>".getBytes("UTF-8")));
		// The detached signature's first DigestValue equals Base64 of SHA-1 over the bytes
		// "<a>1</a>", so the reference digests the document with SHA-1.
		assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest("<a>1</a>".getBytes("UTF-8"))),
				sig.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestValue").item(0).getTextContent());
	}

	/**
	 * Serializing and parsing again yields a fresh document, as a receiver would get it, so
	 * validation is tested on that rather than on the signer's in-memory DOM.
	 */
	private static Document reparse(Document d) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(d, baos);
		return new XmlReader().read(baos.toByteArray());
	}
}
