/*
 * Tests XMLEncryption with one round trip and a set of error cases. testEncrypt encrypts a
 * generated document to a self-signed certificate, decrypts it with the matching private key and
 * compares the root text before and after. Every other test expects encrypt or decrypt to throw
 * when given a null document, a null key or certificate, or a document that was never encrypted.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.X509CertificateCreator;
import com.lanbelor.security.signature.xml.XMLEncryption;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.IOException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLEncryptionTest {
	
	/**
	 * Same shape as the signature test's builder, except that the child text is a fixed prefix
	 * followed by the caller's string rather than the time, so the content is predictable.
	 */
	private Document createXml(String content) throws ParserConfigurationException,IOException{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		Element test = doc.createElementNS("urn:robin","Test");
		Element test1 = doc.createElementNS("urn:robin","Test1");
		test1.setTextContent("Junit Test on: "+content);
		test.appendChild(test1);
		doc.appendChild(test);
		new XmlSerializer().serialize(doc, System.out);
		return doc;
	}
	
	@Test
	public void testEncrypt() throws ParserConfigurationException, IOException, Exception{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLEncryption enc = new XMLEncryption();
		Document doc = createXml("ROBIN");
		// getTextContent on the root concatenates all descendant text, which here is only the
		// child's text.
		String expectedContent = doc.getDocumentElement().getTextContent();
		Document encrypted = enc.encrypt(doc, cert);
		new XmlSerializer().serialize(encrypted, System.out);
		// Decryption uses the private half of the same pair whose public key went into the
		// certificate used for encryption.
		Document decrypted = enc.decrypt(encrypted, keys.getPrivate());
		new XmlSerializer().serialize(decrypted, System.out);
		// The text content of the decrypted result is compared with that of the original document, captured before encryption.
		Assert.assertEquals(expectedContent, decrypted.getDocumentElement().getTextContent());
		
	}
	
	/**
	 * expected = Exception.class accepts any subclass, so a NullPointerException also makes these
	 * tests pass.
	 */
	@Test (expected = Exception.class)
	public void testFail() throws ParserConfigurationException, IOException, Exception{
		XMLEncryption enc = new XMLEncryption();
		// A plain, never-encrypted document is passed in with a null private key.
		Document dec = enc.decrypt(createXml("ROBIN"), null);
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFai1l() throws ParserConfigurationException, IOException, Exception{
		XMLEncryption enc = new XMLEncryption();
		Document dec = enc.decrypt(null, null);
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFail2() throws ParserConfigurationException, IOException, Exception{
		XMLEncryption enc = new XMLEncryption();
		// Encrypting with a null certificate is expected to throw.
		Document dec = enc.encrypt(createXml("ROBIN"), null);
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFail3() throws ParserConfigurationException, IOException, Exception{
		XMLEncryption enc = new XMLEncryption();
		Document dec = enc.encrypt(null, null);
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFail4() throws ParserConfigurationException, IOException, Exception{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		XMLEncryption enc = new XMLEncryption();
		Document dec = enc.decrypt(null, keys.getPrivate());
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFail5() throws ParserConfigurationException, IOException, Exception{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		X509CertificateCreator creator = new X509CertificateCreator();
		X509Certificate cert = creator.generateSelfSignedCertificate("CN=Robin", new Date(), new Date(), keys);
		XMLEncryption enc = new XMLEncryption();
		Document dec = enc.encrypt(null, cert);
		new XmlSerializer().serialize(dec, System.out);
	}
	
	@Test (expected = Exception.class)
	public void testFail6() throws ParserConfigurationException, IOException, Exception{
		KeyPair keys = X509CertificateCreator.generateRSAKeyPair(1024);
		XMLEncryption enc = new XMLEncryption();
		// The key is valid here, but the document holds no encrypted content, so only the input
		// itself can cause the expected exception.
		Document dec = enc.decrypt(createXml("A"), keys.getPrivate());
		new XmlSerializer().serialize(dec, System.out);
	}
	

}
