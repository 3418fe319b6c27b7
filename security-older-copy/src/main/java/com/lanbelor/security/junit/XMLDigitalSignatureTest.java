/*
 * Tests XMLDigitalSignature end to end and piece by piece. Each signing test makes its own
 * 1024-bit RSA key pair and a self-signed certificate through X509CertificateCreator, builds a
 * small namespaced document with createXml, signs it either detached or enveloped, prints the
 * result and then validates it. The failure tests re-serialize a document with indentation, parse
 * it back and expect validation of that copy to raise SignatureException. The remaining tests
 * build a Reference, a SignedInfo or a KeyInfo directly and inspect the result. No state is shared
 * between tests, so they can run in any order.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.AssertionFailedError;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Testing the XMLDigitalSignature Class
 */
public class XMLDigitalSignatureTest {
	
	/**
	 * Builds a namespace-aware document with a root element Test and one child Test1, both in the
	 * same namespace, prints it to standard output and returns that same document for the caller
	 * to sign.
	 */
	private Document createXml() throws ParserConfigurationException,IOException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element test = doc.createElementNS("urn:robin","Test");
		Element test1 = doc.createElementNS("urn:robin","Test1");
		// Because the text includes the current time, two documents from separate calls usually
		// differ in content.
		test1.setTextContent("Junit Test on: "+new Date());
		test.appendChild(test1);
		doc.appendChild(test);
		new XmlSerializer().serialize(doc, System.out);
		return doc;
	}
	
	@Test
	public void testXMLDigitalSignature(){
		XMLDigitalSignature signer = new XMLDigitalSignature();
		Assert.assertNotNull(signer);
	}



	@Test
	public void testDetachedSignature()
			throws CertificateEncodingException, CertificateParsingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			SecurityException, SignatureException, IllegalStateException,
			InvalidAlgorithmParameterException, KeyException,
			ParserConfigurationException, MarshalException,
			XMLSignatureException, IOException {
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		// The key pair both signs the certificate and is certified by it, so cert.getPublicKey()
		// is the public half of keys; both validity bounds are the current instant.
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signer = new XMLDigitalSignature();
		Document xml = createXml();
		// The signature comes back as a separate document, and xml itself is not changed into a
		// signed form; validateDetached later needs both documents plus the certificate.
		Document signature = signer.detachedSignature(cert.getPublicKey(), keys.getPrivate(), xml);
		new XmlSerializer().serialize(signature, System.out);
		new XmlSerializer().serialize(xml.getDocumentElement(), System.out);
		// There is no assertion here, so the test passes as long as validateDetached throws
		// nothing.
		signer.validateDetached(xml, signature,cert);
	}

	/**
	 * The annotation makes the test pass when a SignatureException leaves the method from any call
	 * in it.
	 */
	@Test (expected = SignatureException.class)
	public void testDetachedSignatureFail()
			throws CertificateEncodingException, CertificateParsingException,
			NoSuchAlgorithmException, NoSuchProviderException,
			SecurityException, SignatureException, IllegalStateException,
			InvalidAlgorithmParameterException, KeyException,
			ParserConfigurationException, MarshalException,
			XMLSignatureException, IOException, SAXException, TransformerException {
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signer = new XMLDigitalSignature();
		Document xml = createXml();
		Document signature = signer.detachedSignature(cert.getPublicKey(), keys.getPrivate(), xml);
		new XmlSerializer().serialize(signature, System.out);
		// The untouched document is validated first, exactly as in testDetachedSignature.
		signer.validateDetached(xml, signature,cert);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// With indenting on, the transformer may insert whitespace between elements, so the
		// written bytes can differ from the tree that was signed.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xml), new StreamResult(baos));
		// Parsing those bytes gives a new DOM tree; this copy, not the signed original, is checked
		// against the signature further down.
		Document env1 = new XmlReader().read(baos.toByteArray());
		// The marker prints only if Document.equals reports the parsed copy equal to the original.
		if(env1.equals(xml))
			System.out.println("ROBIN");
		// assertNotSame only checks that env1 and xml are different object references, not that
		// their content differs.
		junit.framework.Assert.assertNotSame(env1, xml);
		signer.validateDetached(env1, signature,cert);
		
	}
	
	@Test
	public void testEnvelopedSignature() throws NoSuchAlgorithmException, NoSuchProviderException, CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException, IllegalStateException, InvalidAlgorithmParameterException, KeyException, MarshalException, XMLSignatureException, ParserConfigurationException, IOException{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signer = new XMLDigitalSignature();
		// One enveloped signature uses a certificate array and the second uses a bare public key;
		// only the certificate-based one is read back and validated below.
		Document signed_doc = signer.envelopedSignature(new X509Certificate[]{cert},keys.getPrivate(), createXml());
		Document signed_doc_1 = signer.envelopedSignature(keys.getPublic(),keys.getPrivate(), createXml());
		new XmlSerializer().serialize(signed_doc, System.out);
		new XmlSerializer().serialize(signed_doc_1, System.out);
		// findSignature gives an XMLSignature object, and getCertificate reads the certificate
		// from its key info, which has to equal the one passed in at signing.
		XMLSignature signature = signer.findSignature(signed_doc);
		X509Certificate cert_keyinfo = signer.getCertificate(signature);
		junit.framework.Assert.assertEquals(cert_keyinfo, cert);
		// validate takes the signature as a DOM node rather than the XMLSignature object, so the
		// node is looked up separately.
		Node signature_node = signer.findSignatureAsDocument(signed_doc);
		signer.validate(signature_node,cert);
	}
	
	/**
	 * Expects SignatureException: the enveloped signature first validates on the original
	 * document, then the indented and re-parsed copy is validated.
	 */
	@Test (expected = SignatureException.class)
	public void testBrokenSignature() throws NoSuchAlgorithmException, NoSuchProviderException, CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException, IllegalStateException, InvalidAlgorithmParameterException, KeyException, MarshalException, XMLSignatureException, ParserConfigurationException, IOException, TransformerFactoryConfigurationError, TransformerException, SAXException{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signer = new XMLDigitalSignature();
		Document signed_doc = signer.envelopedSignature(new X509Certificate[]{cert},keys.getPrivate(), createXml());
		Node signature_node = signer.findSignatureAsDocument(signed_doc);
		signer.validate(signature_node,cert);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// The whole signed document, signature included, is re-serialized, so the copy's Signature
		// element comes from the parsed bytes.
		transformer.transform(new DOMSource(signed_doc), new StreamResult(baos));
		Document env1 = new XmlReader().read(baos.toByteArray());
		Node signature_node_1 = signer.findSignatureAsDocument(env1);
		try{
		signer.validate(signature_node_1,cert);
		}catch(SignatureException e){
		 e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * junit.framework.Assert.assertEquals throws AssertionFailedError on a mismatch, so the test
	 * passes only when the certificate read back differs from cert1.
	 */
	@Test(expected = AssertionFailedError.class)
	public void testFailRetrieveCert() throws NoSuchAlgorithmException,
			NoSuchProviderException, CertificateEncodingException,
			CertificateParsingException, SecurityException, SignatureException,
			IllegalStateException, InvalidAlgorithmParameterException,
			KeyException, MarshalException, XMLSignatureException,
			ParserConfigurationException, IOException {
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signer = new XMLDigitalSignature();
		Document signed_doc = signer.envelopedSignature(new X509Certificate[] { cert }, keys.getPrivate(), createXml());
		// cert1 shares the key pair but has a different subject, so it is a different certificate
		// from the one embedded at signing.
		X509Certificate cert1 = creator.generateSelfSignedCertificate("CN=Robin1", new Date(), new Date(), keys);
		XMLSignature signature = signer.findSignature(signed_doc);
		X509Certificate cert_keyinfo = signer.getCertificate(signature);
		junit.framework.Assert.assertEquals(cert_keyinfo, cert1);
	}
	
	@Test
	public void testCreateReference() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException{
		XMLDigitalSignature signature = new XMLDigitalSignature();
		// An empty URI and a null second argument are accepted for both reference types; only a
		// non-null result is checked.
		Assert.assertNotNull(signature.createReference("", null, XMLDigitalSignature.REF_TYPE.ENVELOPED));
		XMLDigitalSignature signature1 = new XMLDigitalSignature();
		Assert.assertNotNull(signature1.createReference("", null,XMLDigitalSignature.REF_TYPE.DETACHED));
	}
	
	@Test
	public void testCreateSignedInfo() throws NoSuchAlgorithmException, InvalidAlgorithmParameterException{
		XMLDigitalSignature signature = new XMLDigitalSignature();
		Reference ref = signature.createReference("", null, XMLDigitalSignature.REF_TYPE.ENVELOPED);
		// The SignedInfo is built around an enveloped reference made with the same arguments as in
		// testCreateReference.
		Assert.assertNotNull(signature.createSignedInfo(ref));
	}
	
	@Test
	public void testCreateKeyInfoPublicKey() throws NoSuchAlgorithmException, NoSuchProviderException, CertificateEncodingException, CertificateParsingException, SecurityException, SignatureException, IllegalStateException, KeyException{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signature = new XMLDigitalSignature();
		KeyInfo ki = signature.createKeyInfo(cert.getPublicKey());
		List li = ki.getContent();
		XMLStructure structure = (XMLStructure) li.get(0);
		// The first KeyInfo entry must be a KeyValue carrying the certificate's key; any other
		// type fails the test through IllegalStateException.
		if(structure instanceof KeyValue){
			junit.framework.Assert.assertEquals(cert.getPublicKey(), ((KeyValue) structure).getPublicKey());
		}else
			throw new IllegalStateException();
	}
	
	@Test
	public void testCreateKeyInfoListOfX509Certificate() throws InvalidKeyException, CertificateEncodingException, CertificateParsingException, NoSuchAlgorithmException, NoSuchProviderException, SecurityException, SignatureException, IllegalStateException{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLDigitalSignature signature = new XMLDigitalSignature();
		LinkedList<X509Certificate> li = new LinkedList<X509Certificate>();
		li.add(cert);
		KeyInfo ki = signature.createKeyInfo(li);
		junit.framework.Assert.assertNotNull(ki);
		List li1 = ki.getContent();
		XMLStructure s = (XMLStructure)li1.get(0);
		// A one-certificate list should give an X509Data first entry whose own first entry is that
		// same certificate; anything else throws IllegalStateException.
		if(s instanceof X509Data){
			X509Data data = (X509Data) s;
			List li2 = data.getContent();
			X509Certificate certN = (X509Certificate)li2.get(0);
			junit.framework.Assert.assertEquals(cert, certN);
		}else
			throw new IllegalStateException();
	}


}
