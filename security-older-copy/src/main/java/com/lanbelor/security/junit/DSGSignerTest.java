/*
 * Tests XML signature creation and checking over precomputed document hashes. Each test calls
 * createKs first to build an in-memory keystore and truststore from one DER key and certificate.
 * The signing tests hash test files with SHA-1 and wrap each hash with an identifier and an XML
 * flag in a SignableObject. They pass the array to DSGSigner, which returns a signed DOM. Two
 * tests only print that DOM, one signs and then validates the result with
 * DSGSignatureValidatorBase, and one validates a stored signature file against local copies of the
 * signed documents. File paths are relative to the working directory, so the tests must run from
 * the directory that holds test/testData.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.signature.xml.dsg.DSGException;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureResults;
import com.lanbelor.security.signature.xml.dsg.DSGSignatureValidatorBase;
import com.lanbelor.security.signature.xml.dsg.DSGSigner;
import com.lanbelor.security.signature.xml.dsg.SignableObject;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * No setup hook is declared, so each test method has to call createKs itself before it uses
 * keystore or truststore.
 */
public class DSGSignerTest extends TestTools {

	/**
	 * Holds the private key and its one-certificate chain under the entry name that DSGSigner is
	 * given; only createKs sets it.
	 */
	private KeyStore keystore;
	/**
	 * Holds the signing certificate as a trusted entry, so signatures made with keystore can be
	 * checked against it.
	 */
	private KeyStore truststore;
	private X509Certificate java_cert;

	public DSGSignerTest() {
	}
	
	/**
	 * Builds both stores purely in memory. Loading with a null stream yields an empty JKS store,
	 * and the key entry and certificate entry are then added under the same alias. The same
	 * password protects the store and the key entry, and DSGSigner later receives that alias and
	 * password.
	 */
	public void createKs() throws IOException, GeneralSecurityException{
	    // The XML security library needs a one-time initialization before canonicalizers and
	    // signature code are used; the guard keeps later tests from running it again.
	    if(!Init.isInitialized())
	    	Init.init();
	    // Later tests register the provider again, and addProvider leaves the provider list
	    // unchanged when that provider is already installed.
	    Security.addProvider(new BouncyCastleProvider());
	    
	    File key = new File("test/testData/privkey.der");
	    File cert = new File("test/testData/privcert.der");
	    
	    PrivateKey java_key = CertificateReader.readPrivateKey(key);
	    java_cert = CertificateReader.readX509(cert);
	    KeyStore ks = KeyStore.getInstance("JKS");
	    ks.load(null, "gambale".toCharArray());
	    ks.setKeyEntry("alias", java_key,"gambale".toCharArray(), new X509Certificate[]{java_cert});
	    
	    KeyStore ts = KeyStore.getInstance("JKS");
	    ts.load(null, "gambale".toCharArray());
	    // The truststore trusts exactly the certificate that signs, so validating a signature from
	    // keystore needs no further chain.
	    ts.setCertificateEntry("alias", java_cert);	    
	    this.keystore = ks;
	    this.truststore = ts;
	}

	@Test
	public void testMain() throws Throwable {
		this.createKs();
		
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		
		byte[] bytes_of_xml = FileUtils.readFileToByteArray(xml);
		byte[] bytes_of_pdf = FileUtils.readFileToByteArray(pdf);
		
		// DigestUtils.sha computes SHA-1, whose output is always 20 bytes; the asserts below check
		// that length.
		byte[] xmlSha1 = DigestUtils.sha(bytes_of_xml);
		byte[] pdfSha1 = DigestUtils.sha(bytes_of_pdf);

		Assert.assertEquals(20L, xmlSha1.length);
		Assert.assertEquals(20L, pdfSha1.length);


		System.out.println("SHA1 of the xml: " + Base64.encode(xmlSha1));
		System.out.println("SHA1 of the pdf: " + Base64.encode(pdfSha1));

		// The two inputs are different files, so equal digests would mean the same bytes were
		// hashed twice.
		junit.framework.Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		
		// A SignableObject carries only a digest and metadata, not the document, so the signer
		// works from hashes and identifiers alone.
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] {"http://www.w3.org/2001/10/xml-exc-c14n#WithComments"};

		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		// transformAlgorithm is left unset for this entry, unlike xmlSo and pdfSo1.
		pdfSo.isXml = false;

		// pdfSo1 repeats pdfSo's digest and identifier and differs only in listing two transforms,
		// so the signer receives two entries for the same document.
		SignableObject pdfSo1 = new SignableObject();
		pdfSo1.documentHash = pdfSha1;
		pdfSo1.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		pdfSo1.isXml = false;
		pdfSo1.transformAlgorithm = new String[] {"http://www.w3.org/2001/10/xml-exc-c14n#WithComments" , "urn:oid:1.2.3.4"};

		DSGSigner dsg = new DSGSigner(keystore, "alias", "gambale");
		// The returned DOM is only serialized to standard output and nothing is asserted about it,
		// so the test passes whenever signing throws no exception.
		Document doc = dsg.doXaDESSignature(new SignableObject[]{xmlSo, pdfSo, pdfSo1}, new URI("urn:oid:1.2.3.4"));
		
		XmlSerializer ser = new XmlSerializer();
		ser.serialize(doc, System.out);
	}
	
	@Test
	public void testMainWithWitnessAndSubmissionSet() throws Throwable {
		this.createKs();
		
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		
		byte[] bytes_of_xml = FileUtils.readFileToByteArray(xml);
		byte[] bytes_of_pdf = FileUtils.readFileToByteArray(pdf);
		
		byte[] xmlSha1 = DigestUtils.sha(bytes_of_xml);
		byte[] pdfSha1 = DigestUtils.sha(bytes_of_pdf);

		Assert.assertEquals(20L, xmlSha1.length);
		Assert.assertEquals(20L, pdfSha1.length);


		System.out.println("SHA1 of the xml: " + Base64.encode(xmlSha1));
		System.out.println("SHA1 of the pdf: " + Base64.encode(pdfSha1));

		junit.framework.Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] {"http://www.w3.org/2001/10/xml-exc-c14n#WithComments"};

		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		pdfSo.isXml = false;

		SignableObject pdfSo1 = new SignableObject();
		pdfSo1.documentHash = pdfSha1;
		pdfSo1.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		pdfSo1.isXml = false;
		pdfSo1.transformAlgorithm = new String[] {"http://www.w3.org/2001/10/xml-exc-c14n#WithComments" , "urn:oid:1.2.3.4"};

		// Adds a fourth entry whose digest is a single zero byte and whose identifier repeats
		// pdfSo's.
		SignableObject submissionSet = new SignableObject();
		submissionSet.documentHash = new byte[]{0};
		submissionSet.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		pdfSo1.isXml = false;

		
		DSGSigner dsg = new DSGSigner(keystore, "alias", "gambale");
		// Setting a purpose before signing is what sets this test apart from testMain.
		dsg.setPurposeOfSignature("Witness");
		Document doc = dsg.doXaDESSignature(new SignableObject[]{xmlSo, pdfSo, pdfSo1, submissionSet}, new URI("urn:oid:1.2.3.4"));
		
		XmlSerializer ser = new XmlSerializer();
		ser.serialize(doc, System.out);
	}
	
	@Test
	public void testProduceValidate() throws Throwable {
		this.createKs();
		File xml = new File("test/testData/cda_for_dsg.xml");
		File pdf = new File("test/testData/pdf_for_dsg.pdf");
		
		byte[] bytes_of_xml = FileUtils.readFileToByteArray(xml);
		byte[] bytes_of_pdf = FileUtils.readFileToByteArray(pdf);
		// Hashes the inclusive canonical form instead of the raw bytes. The same canonicalization
		// URI is declared as xmlSo's transform below, so the digest and the declared transform
		// describe the same byte sequence.
		Canonicalizer canon = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		byte[] canonXmlBytes = canon.canonicalize(bytes_of_xml);


		
		byte[] xmlSha1 = DigestUtils.sha(canonXmlBytes);
		byte[] pdfSha1 = DigestUtils.sha(bytes_of_pdf);

		Assert.assertEquals(20L, xmlSha1.length);
		Assert.assertEquals(20L, pdfSha1.length);

		Document doc1 = null;
		FileInputStream xmlfis = null;
		try {
			XmlReader reader = new XmlReader();
			xmlfis = new FileInputStream(xml);
			// Parses the XML input and prints it indented only for inspection; the finally block
			// closes the stream whether parsing succeeds or fails.
			doc1 = reader.readSignedXML(xmlfis);

			this.printDocument(doc1, System.out, "yes");
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (xmlfis != null)
				xmlfis.close();
		}

		System.out.println("SHA1 of the xml: " + Base64.encode(xmlSha1));
		System.out.println("SHA1 of the pdf: " + Base64.encode(pdfSha1));
		// CRC32 checksums are printed only as diagnostics, and nothing asserts on them.
		System.out.println("Checksum of the xml: " + FileUtils.checksumCRC32(xml));
		System.out.println("Checksum of the pdf: " + FileUtils.checksumCRC32(pdf));

		junit.framework.Assert.assertFalse(Arrays.equals(xmlSha1, pdfSha1));
		
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.2.3.4.5.6.7.8");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] {"http://www.w3.org/TR/2001/REC-xml-c14n-20010315"};

		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.5.6.7.9");
		pdfSo.isXml = false;

		DSGSigner dsg = new DSGSigner(keystore, "alias", "gambale");
		dsg.setPurposeOfSignature("Witness");
		// "_123" has no scheme and parses as a relative URI, so the URI constructor accepts it.
		Document doc = dsg.doXaDESSignature(new SignableObject[]{xmlSo, pdfSo}, new URI("_123"));
		
		FileOutputStream fos = null;
		try {
			// Writes the signed document to a new temporary file for inspection. The stream is
			// closed before validation starts, so the file is complete by then.
			fos = new FileOutputStream(File.createTempFile("dsgBroken1", ".xml"));
			this.printDocument(doc, fos, "yes");
			fos.close();

			DSGSignatureValidatorBase val = new DSGSignatureValidatorBase(this.truststore, doc);
			// Validates with the same SignableObject instances used for signing, so the validator
			// receives exactly the digests that were signed; the second argument is null.
			DSGSignatureResults res = val.verifyDocuments(new SignableObject[]{xmlSo, pdfSo}, null);
			
			// Only presence is checked. Each get(0) also requires a non-empty list, otherwise it
			// throws and the test fails.
			Assert.assertNotNull(res.getPurposeOfUse());
			Assert.assertNotNull(res.getSigningTime());
			Assert.assertNotNull(res.getSigningPrincipals().get(0));
			Assert.assertNotNull(res.getSerials().get(0));
			Assert.assertNotNull(res.getX509Certificates().get(0));
		}
		catch(Throwable e){
			e.printStackTrace();
			if(fos != null){
				fos.close();
			}
			throw e;
		}
	}
	
	@Test
	public void testIcoserve() throws IOException, ParserConfigurationException, SAXException, DSGException, URISyntaxException, MarshalException, XMLSignatureException, GeneralSecurityException, InvalidCanonicalizerException, CanonicalizationException{
		this.createKs();
		XmlReader reader = new XmlReader();
		// Validates a signature document read from disk instead of one produced here, so only the
		// truststore from createKs is used, not the keystore.
		Document doc = reader.read(new File("test/testData/ITH/dsgSample_01222014093056806_.xml"));
		DSGSignatureValidatorBase val = new DSGSignatureValidatorBase(this.truststore, doc);
		
		File xml = new File("test/testData/ITH/SampleCDADocument_text.xml");
		File pdf = new File("test/testData/ITH/TestBefund.pdf");
		
		byte[] bytes_of_xml = FileUtils.readFileToByteArray(xml);
		byte[] bytes_of_pdf = FileUtils.readFileToByteArray(pdf);
		
		Canonicalizer canon = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
		byte[] canonXmlBytes = canon.canonicalize(bytes_of_xml);
		
		byte[] xmlSha1 = DigestUtils.sha(canonXmlBytes);
		byte[] pdfSha1 = DigestUtils.sha(bytes_of_pdf);

		Assert.assertEquals(20L, xmlSha1.length);
		Assert.assertEquals(20L, pdfSha1.length);

		System.out.println("SHA1 of the xml: " + Base64.encode(xmlSha1));
		System.out.println("SHA1 of the pdf: " + Base64.encode(pdfSha1));
		System.out.println("Checksum of the xml: " + FileUtils.checksumCRC32(xml));
		System.out.println("Checksum of the pdf: " + FileUtils.checksumCRC32(pdf));
		
		SignableObject xmlSo = new SignableObject();
		xmlSo.documentHash = xmlSha1;
		xmlSo.documentUniqueID = new URI("urn:oid:1.1.1.1.1");
		xmlSo.isXml = true;
		xmlSo.transformAlgorithm = new String[] {"http://www.w3.org/2001/10/xml-exc-c14n#WithComments"};

		SignableObject pdfSo = new SignableObject();
		pdfSo.documentHash = pdfSha1;
		pdfSo.documentUniqueID = new URI("urn:oid:1.1.1.1.2");
		pdfSo.isXml = false;
		
		// Passes only if verification completes and the stored signature's purpose reads
		// "Validation".
		DSGSignatureResults res = val.verifyDocuments(new SignableObject[]{xmlSo, pdfSo}, null);
		Assert.assertEquals("Validation", res.getPurposeOfUse());
		System.out.println(res.getPurposeOfUse());
		
	}
	
	/**
	 * Serializes a DOM through an identity transformer with an XML declaration and UTF-8 encoding.
	 * indent goes straight to OutputKeys.INDENT, so callers pass "yes" or "no". The method is
	 * static, and the tests call it through this.
	 */
	public static void printDocument(Document doc, OutputStream out, String indent) throws IOException, TransformerException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.INDENT, indent);
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Sets four spaces per nesting level through the Apache XSLT extension property; it only
		// changes the output when indent is "yes".
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(out, "UTF-8")));
	}

}
