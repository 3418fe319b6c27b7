package com.lanbelor.security.junit;

import com.lanbelor.security.soap.wsse11.SoapToDocument;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.xml.internal.ws.util.ByteArrayDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.UUID;

import javax.activation.DataHandler;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.joda.time.DateTime;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.AuthnContext;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnStatement;
import org.opensaml.saml2.core.Conditions;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameID;
import org.opensaml.saml2.core.Subject;
import org.opensaml.saml2.core.SubjectConfirmation;
import org.opensaml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml2.core.impl.AuthnContextBuilder;
import org.opensaml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml2.core.impl.AuthnStatementBuilder;
import org.opensaml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml2.core.impl.SubjectBuilder;
import org.opensaml.saml2.core.impl.SubjectConfirmationBuilder;
import org.opensaml.saml2.core.impl.SubjectConfirmationDataBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.BasicCredential;
import org.opensaml.xml.signature.KeyInfo;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.X509Data;
import org.opensaml.xml.signature.X509IssuerName;
import org.opensaml.xml.signature.X509IssuerSerial;
import org.opensaml.xml.signature.X509SerialNumber;
import org.opensaml.xml.signature.X509SubjectName;
import org.opensaml.xml.signature.impl.KeyInfoBuilder;
import org.opensaml.xml.signature.impl.SignatureBuilder;
import org.opensaml.xml.signature.impl.X509CertificateBuilder;
import org.opensaml.xml.signature.impl.X509DataBuilder;
import org.opensaml.xml.signature.impl.X509IssuerNameBuilder;
import org.opensaml.xml.signature.impl.X509IssuerSerialBuilder;
import org.opensaml.xml.signature.impl.X509SerialNumberBuilder;
import org.opensaml.xml.signature.impl.X509SubjectNameBuilder;
import org.opensaml.xml.util.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This file provides some utility methods to manipulate and generate
 * SOAP-related objects
 * @see #createSaml(X509Certificate, PrivateKey)
 * @see #createSoapWithAttachments(boolean)
 * @see #printMessage(SOAPMessage, String, OutputStream)
 * @see #readSoap()
 * @see #readSoap11()
 * @see #readSoapChanged()
 * @see #readSoapSemEquivalent()
 */
public class SoapUtils {
	
	/**
	 * Reads the classical soap file
	 * @return The soap empty document
	 */
	public static org.w3c.dom.Document readSoap() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, SOAPException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap_empty.xml");
		return reader.read(f);
	}
	
	/**
	 * Reads a different soap file (which is different from readSoap())
	 * @see #readSoap()
	 * @return The soap empty document
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 */
	public static org.w3c.dom.Document readSoapChanged() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, SOAPException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap_empty_changed.xml");
		return reader.read(f);
	}
	
	/**
	 * Reads a different soap file (which is different from readSoap())
	 * that is semantically equivalent to it
	 * @see #readSoap()
	 * @return The soap empty document
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 */
	public static org.w3c.dom.Document readSoapSemEquivalent() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, SOAPException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap_empty_semantically_equivalent.xml");
		return reader.read(f);
	}
	
	/**
	 * Reads the empty soap 1.1 document which is different from the readSoap()
	 * @see #readSoap()
	 * @return the soap empty document
	 */
	public static org.w3c.dom.Document readSoap11() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, SOAPException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap11_empty.xml");
		return reader.read(f);
	}
	
	/**
	 * This method creates a SAML assertion
	 * @param localcert The local client certificate
	 * @param localkey The local private key of the client
	 * @return The SAML assertion
	 * @throws ConfigurationException
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws MarshallingException
	 * @throws SignatureException
	 * @throws UnmarshallingException
	 */
	public static Assertion createSaml(X509Certificate localcert, PrivateKey localkey) throws ConfigurationException, IOException, GeneralSecurityException, MarshallingException, SignatureException, UnmarshallingException {
		DefaultBootstrap.bootstrap();
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		UUID uuid = UUID.randomUUID();
		
		// Assertion
		@SuppressWarnings("unchecked")
		AssertionBuilder ab = (AssertionBuilder) bf.getBuilder(Assertion.DEFAULT_ELEMENT_NAME);
		Assertion assertion = ab.buildObject();
		DateTime dtNow = new DateTime();
		DateTime validityDate = dtNow.plusMinutes(300);
		assertion.setIssueInstant(dtNow);
		assertion.setID("_" + uuid.toString());

		// Subject
		@SuppressWarnings("unchecked")
		SubjectBuilder sb = (SubjectBuilder) bf.getBuilder(Subject.DEFAULT_ELEMENT_NAME);
		Subject s = sb.buildObject();

		// NameID
		@SuppressWarnings("unchecked")
		NameIDBuilder nb = (NameIDBuilder) bf.getBuilder(NameID.DEFAULT_ELEMENT_NAME);
		NameID n = nb.buildObject();
		n.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
		n.setValue("Username");

		s.setNameID(n);

		// SubjectConfirmation
		@SuppressWarnings("unchecked")
		SubjectConfirmationBuilder scb = (SubjectConfirmationBuilder) bf.getBuilder(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
		SubjectConfirmation sc = scb.buildObject();
		sc.setMethod("urn:oasis:names:tc:SAML:2.0:cm:holder-of-key");

		// SubjectConfirmationData
		@SuppressWarnings("unchecked")
		SubjectConfirmationDataBuilder subjectConfirmationDataBuilder = (SubjectConfirmationDataBuilder) bf.getBuilder(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
		SubjectConfirmationData scd = subjectConfirmationDataBuilder.buildObject();
		/*
		 * We should generate now the holder-of-key data
		 * <ds:KeyInfo>
		 * <ds:X509Data>
		 * 	<ds:X509Certificate>
		 *		MII...
		 *		...
		 * 	</ds:X509Certificate>
		 * </ds:X509Data>
		 * </ds:KeyInfo>
		 */
		scd.getUnknownXMLObjects().add(generateKeyInfoHoK(localcert));
		sc.setSubjectConfirmationData(scd);
		s.getSubjectConfirmations().add(sc);
		assertion.setSubject(s);

		// Issuer
		@SuppressWarnings("unchecked")
		IssuerBuilder ib = (IssuerBuilder) bf.getBuilder(Issuer.DEFAULT_ELEMENT_NAME);
		Issuer i = ib.buildObject();
		i.setFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
		i.setValue("Issuer");
		assertion.setIssuer(i);
		
		// Conditions
		@SuppressWarnings("unchecked")
		ConditionsBuilder csb = (ConditionsBuilder) bf.getBuilder(Conditions.DEFAULT_ELEMENT_NAME);
		Conditions cs = csb.buildObject();
		cs.setNotBefore(dtNow);
		cs.setNotOnOrAfter(validityDate);
		assertion.setConditions(cs);
		
		// AuthnStatement
		@SuppressWarnings("unchecked")
		AuthnStatementBuilder asb = (AuthnStatementBuilder) bf.getBuilder(AuthnStatement.DEFAULT_ELEMENT_NAME);
		AuthnStatement as = asb.buildObject();
		as.setAuthnInstant(dtNow);
		as.setSessionIndex("123456");
		
		// AuthnContextClassRef
		@SuppressWarnings("unchecked")
		AuthnContextClassRefBuilder accrb = (AuthnContextClassRefBuilder) bf.getBuilder(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
		AuthnContextClassRef accr = accrb.buildObject();
		accr.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
		
		// AuthnContext
		@SuppressWarnings("unchecked")
		AuthnContextBuilder acb = (AuthnContextBuilder) bf.getBuilder(AuthnContext.DEFAULT_ELEMENT_NAME);
		AuthnContext ac = acb.buildObject();
		ac.setAuthnContextClassRef(accr);
		
		// Link everything together
		as.setAuthnContext(ac);
		as.setSessionNotOnOrAfter(validityDate);
		assertion.getAuthnStatements().add(as);
		
		// KeyInfo
		@SuppressWarnings("unchecked")
		KeyInfoBuilder kib = (KeyInfoBuilder) bf.getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);
		KeyInfo ki = kib.buildObject();
		
		// X509Data
		@SuppressWarnings("unchecked")
		X509DataBuilder x509databuilder = (X509DataBuilder) bf.getBuilder(X509Data.DEFAULT_ELEMENT_NAME);
		X509Data x509Data = x509databuilder.buildObject();
		
		// X509Certificate
		@SuppressWarnings("unchecked")
		X509CertificateBuilder x509CertificateBuilder = (X509CertificateBuilder) bf.getBuilder(org.opensaml.xml.signature.X509Certificate.DEFAULT_ELEMENT_NAME);
		org.opensaml.xml.signature.X509Certificate certXMLAssertion = x509CertificateBuilder.buildObject();
		try {
			certXMLAssertion.setValue(Base64.encodeBytes(localcert.getEncoded()));
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		x509Data.getX509Certificates().add(certXMLAssertion);
		
		ki.getX509Datas().add(x509Data);
		
		// X509SubjectName
		@SuppressWarnings("unchecked")
		X509SubjectNameBuilder x509snb = (X509SubjectNameBuilder) bf.getBuilder(X509SubjectName.DEFAULT_ELEMENT_NAME);
		X509SubjectName x509sn = x509snb.buildObject();
		x509sn.setValue(localcert.getSubjectDN().getName());
		x509Data.getX509SubjectNames().add(x509sn);
		
		// X509IssuerSerial
		@SuppressWarnings("unchecked")
		X509IssuerSerialBuilder x509isb = (X509IssuerSerialBuilder) bf.getBuilder(X509IssuerSerial.DEFAULT_ELEMENT_NAME);
		X509IssuerSerial x509is = x509isb.buildObject();
		
		// X509IssuerName
		@SuppressWarnings("unchecked")
		X509IssuerNameBuilder x509inb = (X509IssuerNameBuilder) bf.getBuilder(X509IssuerName.DEFAULT_ELEMENT_NAME);
		X509IssuerName x509in = x509inb.buildObject();
		x509in.setValue(localcert.getIssuerDN().getName());
		
		// X509SerialNumber
		@SuppressWarnings("unchecked")
		X509SerialNumberBuilder x509senb = (X509SerialNumberBuilder) bf.getBuilder(X509SerialNumber.DEFAULT_ELEMENT_NAME);
		X509SerialNumber x509sen = x509senb.buildObject();
		x509sen.setValue(localcert.getSerialNumber());
		
		x509is.setX509IssuerName(x509in);
		x509is.setX509SerialNumber(x509sen);
		x509Data.getX509IssuerSerials().add(x509is);
		
		// Generate the signature part
		@SuppressWarnings("unchecked")
		SignatureBuilder signatureBuilder = (SignatureBuilder) bf.getBuilder(Signature.DEFAULT_ELEMENT_NAME);
		Signature assertionSignature = signatureBuilder.buildObject();
		
		assertionSignature.setKeyInfo(ki);
		BasicCredential credential = SecurityHelper.getSimpleCredential(localcert.getPublicKey(), localkey);
		assertionSignature.setSigningCredential(credential);
		assertionSignature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");
		assertionSignature.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		assertion.setSignature(assertionSignature);
		
		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		Marshaller marshaller = marshallerFactory.getMarshaller(assertion);
		Element token = marshaller.marshall(assertion);
		Signer.signObject(assertionSignature);
		UnmarshallerFactory ufac = Configuration.getUnmarshallerFactory();
		Unmarshaller unm = ufac.getUnmarshaller(token);
		assertion = (Assertion)unm.unmarshall(token);
		return assertion;
	}
	
	/**
	 * Create a SOAP message with two attachments, a message and the corresponding structure
	 * of the soap (soap with attachment)
	 * @param is11 If this parameter is set to true, soap 1.1 will be generated; soap 1.2 otherwise
	 * @return The soap message with the attachment
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SOAPException
	 */
	public static SOAPMessage createSoapWithAttachments(boolean is11) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException, SOAPException {
		XmlReader reader = new XmlReader();
		File f;
		if(is11) {
			f = new File("test/testData/soap11_empty.xml");
		} else {
			f = new File("test/testData/soap_empty.xml");
		}
		
		Document localsoap = reader.read(f);
		SoapToDocument std = new SoapToDocument();
		SOAPMessage soapSoap;
		if(is11) {
			soapSoap = std.toSoap11(localsoap);
		} else {
			soapSoap = std.toSoap(localsoap);
		}
		
		byte[] test = {0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67};
		byte[] test2 = {0x68,0x69, 0x6C, 0x6D, 0x6E, 0x6F, 0x70};
		// {0x61, 0x62, 0x63, 0x64, 0x65, 0x66, 0x67} = abcdefg
		// {0x68,0x69, 0x6C, 0x6D, 0x6E, 0x6F, 0x70} = hilmnop
		DataHandler dh = new DataHandler(new ByteArrayDataSource(test, "text/plain"));
		DataHandler dh2 = new DataHandler(new ByteArrayDataSource(test2, "text/plain"));
		
		AttachmentPart ap = soapSoap.createAttachmentPart(dh);
		ap.setContentType("text/plain");
		ap.setMimeHeader("Content-Transfer-Encoding", "binary");
		ap.setContentId("CID1");
		
		AttachmentPart ap2 = soapSoap.createAttachmentPart(dh2);
		ap2.setContentType("text/plain");
		ap2.setMimeHeader("Content-Transfer-Encoding", "binary");
		ap2.setContentId("CID2");
		
		soapSoap.addAttachmentPart(ap);
		soapSoap.addAttachmentPart(ap2);
		
		soapSoap.saveChanges();
		return soapSoap;
	}
	
	/**
	 * This method is an utility function
	 * that prints a SOAPMessage to system.out
	 * @param message to print
	 * @param headerType name of the header
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static void printMessage(SOAPMessage message, String headerType) throws IOException, SOAPException {
		printMessage(message, headerType, System.out);
	}
	
	/**
	 * This method prints a SOAPMessage to out
	 * @param message to print
	 * @param header_type name of the header
	 * @param out OutputStream that would serve as a message system
	 * @throws IOException
	 * @throws SOAPException
	 */
	public static void printMessage(SOAPMessage message, String header_type, OutputStream out) throws IOException, SOAPException {
		if (message != null) {
			out.write(new String("\n\nHeader: " + header_type + "\n").getBytes());
			MimeHeaders headers = message.getMimeHeaders();
			printHeaders(headers, out);

			if (message.countAttachments() != 0) {
				out.write(new String("\n\nAttachments: " + message.countAttachments()).getBytes());
				Iterator<?> it = message.getAttachments();
				while (it.hasNext()) {
					out.write("\n".getBytes());
					AttachmentPart part = (AttachmentPart) it.next();
					out.write(new String("\tContent-Id: " + part.getContentId() + "\n").getBytes());
					out.write(new String("\tContent-Type: " + part.getContentType() + "\n").getBytes());
					if(part.getMimeHeader("Content-Transfer-Encoding") != null) {
						out.write(new String("\tContent-Transfer-Encoding: " + part.getMimeHeader("Content-Transfer-Encoding")[0] + "\n").getBytes());
					}
					out.write(new String("\tSize: " + part.getSize() + " bytes\n").getBytes());
					out.write(new String("\tContent: " + new String((byte[])part.getRawContentBytes())).getBytes());
				}
			}

			out.write(new String("\n\nMessage: " + header_type + "\n").getBytes());
			try {
				if (message.getSOAPBody().getOwnerDocument() != null) {
					XmlSerializer xml_formater = new XmlSerializer();
					xml_formater.serialize(message.getSOAPBody().getOwnerDocument().getDocumentElement(), out);
					out.write(new String("\n\n").getBytes());
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			out.write((header_type + " SOAPMessage is null!").getBytes());
		}
	}
	
	
	private static void printHeaders(MimeHeaders headers, OutputStream out) throws IOException {
		Iterator<?> iter = headers.getAllHeaders();
		while (iter.hasNext()) {
			MimeHeader header = (MimeHeader) iter.next();
			out.write(new String("\t" + header.getName() + ": " + header.getValue() + "\n").getBytes());
		}
	}

	/**
	 * Read a soap file which contains two elements in the body
	 * @return The soap document
	 * @throws FileNotFoundException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static Document readSoapTwoElements() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap_two_elements.xml");
		return reader.read(f);
	}

	/**
	 * Reads the classical soap file with header
	 * @return The soap empty document
	 */
	public static Document readSoapWithHeader() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		XmlReader reader = new XmlReader();
		File f = new File("test/testData/soap_empty_with_header.xml");
		return reader.read(f);
	}
	
	/**
	 * 
	 * Generate a <KeyInfo> for the holder-of-key element.
	 * 
	 * @param keyInfoCert The certificate of the client
	 * @return A KeyInfo element which should be placed in a holder-of-key element.
	 */
	public static KeyInfo generateKeyInfoHoK(X509Certificate keyInfoCert) {
		// TODO: Make use of just one bootstrap and builderfactory-getinstance
		try {
			DefaultBootstrap.bootstrap();
		} catch (ConfigurationException e1) {
			e1.printStackTrace();
		}
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		if(keyInfoCert == null) {
			throw new IllegalArgumentException("No certificate passed");
		}
		// KeyInfo
		@SuppressWarnings("unchecked")
		KeyInfoBuilder kib = (KeyInfoBuilder) bf.getBuilder(KeyInfo.DEFAULT_ELEMENT_NAME);
		KeyInfo ki = kib.buildObject();
		
		// X509Data
		@SuppressWarnings("unchecked")
		X509DataBuilder x509databuilder = (X509DataBuilder) bf.getBuilder(X509Data.DEFAULT_ELEMENT_NAME);
		X509Data x509Data = x509databuilder.buildObject();
		
		// X509Certificate
		@SuppressWarnings("unchecked")
		X509CertificateBuilder x509CertificateBuilder = (X509CertificateBuilder) bf.getBuilder(org.opensaml.xml.signature.X509Certificate.DEFAULT_ELEMENT_NAME);
		org.opensaml.xml.signature.X509Certificate certXMLAssertion = x509CertificateBuilder.buildObject();
		try {
			certXMLAssertion.setValue(Base64.encodeBytes(keyInfoCert.getEncoded()));
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Unable to encode the certificate of the client: " + e.getMessage(), e);
		}
		x509Data.getX509Certificates().add(certXMLAssertion);
		
		ki.getX509Datas().add(x509Data);
		
		// X509SubjectName
		@SuppressWarnings("unchecked")
		X509SubjectNameBuilder x509snb = (X509SubjectNameBuilder) bf.getBuilder(X509SubjectName.DEFAULT_ELEMENT_NAME);
		X509SubjectName x509sn = x509snb.buildObject();
		x509sn.setValue(keyInfoCert.getSubjectDN().getName());
		x509Data.getX509SubjectNames().add(x509sn);
		
		// X509IssuerSerial
		@SuppressWarnings("unchecked")
		X509IssuerSerialBuilder x509isb = (X509IssuerSerialBuilder) bf.getBuilder(X509IssuerSerial.DEFAULT_ELEMENT_NAME);
		X509IssuerSerial x509is = x509isb.buildObject();
		
		// X509IssuerName
		@SuppressWarnings("unchecked")
		X509IssuerNameBuilder x509inb = (X509IssuerNameBuilder) bf.getBuilder(X509IssuerName.DEFAULT_ELEMENT_NAME);
		X509IssuerName x509in = x509inb.buildObject();
		x509in.setValue(keyInfoCert.getIssuerDN().getName());
		
		// X509SerialNumber
		@SuppressWarnings("unchecked")
		X509SerialNumberBuilder x509senb = (X509SerialNumberBuilder) bf.getBuilder(X509SerialNumber.DEFAULT_ELEMENT_NAME);
		X509SerialNumber x509sen = x509senb.buildObject();
		x509sen.setValue(keyInfoCert.getSerialNumber());
		
		x509is.setX509IssuerName(x509in);
		x509is.setX509SerialNumber(x509sen);
		x509Data.getX509IssuerSerials().add(x509is);
		
		return ki;
	}
}
