/*
 * Runs DSGSigner end to end on a sample CDA XML file and a sample PDF from test/testData. Each
 * test first calls createKs to put a key and certificate into in-memory keystores. It then hashes
 * the serialized XML and the raw PDF bytes with SHA1, wraps those hashes in SignableObject
 * instances and asks DSGSigner for a detached XAdES-style signature whose manifest references
 * carry the precomputed hashes. Results are printed; the only assertion is that the two input
 * hashes differ.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.checksum.SHA1;
import com.lanbelor.security.signature.xml.dsg.DSGSigner;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import junit.framework.Assert;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The fields are rebuilt by createKs at the start of every test, so the tests do not depend on
 * each other's order.
 */
public class DSGSignerTest extends TestTools
{
	private KeyStore keystore;
	private KeyStore truststore;
	/**
	 * Certificate read from privcert.der; createKs puts this same certificate into both stores.
	 */
	private X509Certificate java_cert;

	/**
	 * Builds two in-memory JKS stores from the DER files: keystore holds the private key under
	 * "alias" with a one-element chain, and truststore holds the same certificate as a trusted
	 * entry. DSGSigner is later built from keystore with the same alias and password, so these
	 * must stay in step.
	 */
	public void createKs() throws IOException, GeneralSecurityException
	{
		// Security.addProvider leaves an already-installed provider in place, so calling createKs
		// once per test does not stack BouncyCastle entries.
		Security.addProvider(new BouncyCastleProvider());
		File key = new File("test/testData/privkey.der");
		File cert = new File("test/testData/privcert.der");
		PrivateKey java_key = CertificateReader.readPrivateKey(key);
		java_cert = CertificateReader.readX509(cert);
		KeyStore ks = KeyStore.getInstance("JKS");
		// Loading with a null stream initializes an empty store; setKeyEntry on a store that was
		// never loaded would throw KeyStoreException.
		ks.load(null, "<signer-password>".toCharArray());
		ks.setKeyEntry("alias", java_key, "<signer-password>".toCharArray(), new X509Certificate[] { java_cert });

		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(null, "<signer-password>".toCharArray());
		ts.setCertificateEntry("alias", java_cert);
		keystore = ks;
		truststore = ts;
	}

	@Test
	public void testMain() throws Throwable
	{
		createKs();
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		XmlReader xmlReader = new XmlReader();
		// The XML hash is taken over the XmlSerializer output, not the file bytes, so a change in
		// serializer formatting changes xmlSha1.
		Document xmlDocument = xmlReader.read(xml);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(xmlDocument, baos);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(pdf);
		byte[] b = new byte[128];
		int len;

		// Copies the PDF in 128-byte chunks; read returns -1 only at end of file, and len bounds
		// each write so the last, shorter chunk is not padded.
		while ((len = fis.read(b)) != -1)
		{
			baos1.write(b, 0, len);
		}
		fis.close();
		System.out.println("Read" + baos1.size());
		SHA1 sha1 = new SHA1();
		byte[] xmlSha1 = sha1.doSha1(baos.toByteArray());
		byte[] pdfSha1 = sha1.doSha1(baos1.toByteArray());
		System.out.println("SHA1 of the xml: " + xmlSha1);
		System.out.println("SHA1 of the pdf: " + pdfSha1);
		// Makes sure the two inputs have different content, so their references can be told apart
		// by hash.
		Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		// isXml makes DSGSigner give this reference an enveloped-signature transform; the
		// transformAlgorithm set on the next line is not read by the signer for XML objects.
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" };
		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		// The concatenation yields urn:oid:1.5.6.7.9; pdfSo1 below uses the same URI, so the
		// manifest gets two references with one URI.
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo.isXml = false;
		SignableObject pdfSo1 = new SignableObject();
		pdfSo1.documentHash = pdfSha1;
		pdfSo1.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo1.isXml = false;
		// DSGSigner puts only transformAlgorithm[0] into the reference, so the second entry does
		// not reach the signature.
		pdfSo1.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments", "urn:oid:1.2." + 3 + "." + 4 };
		DSGSigner dsg = new DSGSigner(keystore, "alias", "<signer-password>");
		// The URI becomes the Id attribute of the Signature element and the Target of the
		// purpose-of-signature property.
		Document doc = dsg.doXaDESSignature(new SignableObject[] { xmlSo, pdfSo, pdfSo1 }, new URI("urn:oid:1.2.3.4"));
		new XmlSerializer().serialize(doc, System.out);
	}
	@Test
	public void testMainWithWitnessAndSubmissionSet() throws Throwable
	{
		createKs();
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		XmlReader xmlReader = new XmlReader();
		Document xmlDocument = xmlReader.read(xml);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(xmlDocument, baos);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(pdf);
		byte[] b = new byte[128];
		int len;

		while ((len = fis.read(b)) != -1)
		{
			baos1.write(b, 0, len);
		}
		fis.close();
		System.out.println("Read" + baos1.size());
		SHA1 sha1 = new SHA1();
		byte[] xmlSha1 = sha1.doSha1(baos.toByteArray());
		byte[] pdfSha1 = sha1.doSha1(baos1.toByteArray());
		System.out.println("SHA1 of the xml: " + xmlSha1);
		System.out.println("SHA1 of the pdf: " + pdfSha1);
		Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" };
		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo.isXml = false;
		SignableObject pdfSo1 = new SignableObject();
		pdfSo1.documentHash = pdfSha1;
		pdfSo1.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo1.isXml = false;
		pdfSo1.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments", "urn:oid:1.2." + 3 + "." + 4 };
		// submission set hash
		SignableObject submissionSet = new SignableObject();
		submissionSet.documentHash = new byte[]{0};// placeholder hash for the submission set
		submissionSet.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo1.isXml = false;
		
		DSGSigner dsg = new DSGSigner(keystore, "alias", "<signer-password>");
		// Replaces the default purpose "Source"; the value becomes the text of the
		// SignatureProperty with Id purposeOfSignature.
		dsg.setPurposeOfSignature("Witness");
		// Four objects give the manifest four references, in array order.
		Document doc = dsg.doXaDESSignature(new SignableObject[] { xmlSo, pdfSo, pdfSo1, submissionSet }, new URI("urn:oid:1.2.3.4"));
		new XmlSerializer().serialize(doc, System.out);
	}
	
	
	@Test
	public void testProduceValidate() throws Throwable
	{
		createKs();
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		XmlReader xmlReader = new XmlReader();
		Document xmlDocument = xmlReader.read(xml);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(xmlDocument, baos);

		ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(pdf);
		byte[] b = new byte[128];
		int len;

		while ((len = fis.read(b)) != -1)
		{
			baos1.write(b, 0, len);
		}
		fis.close();
		System.out.println("Read" + baos1.size());
		SHA1 sha1 = new SHA1();
		byte[] xmlSha1 = sha1.doSha1(baos.toByteArray());
		byte[] pdfSha1 = sha1.doSha1(baos1.toByteArray());
		System.out.println("SHA1 of the xml: " + xmlSha1);
		System.out.println("SHA1 of the pdf: " + pdfSha1);
		Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments" };
		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo.isXml = false;
		SignableObject pdfSo1 = new SignableObject();
		pdfSo1.documentHash = pdfSha1;
		pdfSo1.documentUniqueID = new URI("urn:oid:1.5.6.7." + 9);
		pdfSo1.isXml = false;
		pdfSo1.transformAlgorithm = new String[] { "http://www.w3.org/2001/10/xml-exc-c14n#WithComments", "urn:oid:1.2." + 3 + "." + 4 };
		DSGSigner dsg = new DSGSigner(keystore, "alias", "<signer-password>");
		dsg.setPurposeOfSignature("Witness");
		dsg.doXaDESSignature(new SignableObject[] { xmlSo, pdfSo, pdfSo1 }, new URI("urn:oid:1.2.3.4"));
		try
		{
			throw new Throwable("comment in again ");
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	
}
