/*
 * Builds signed SAML assertions for validation tests, and provides XML helpers to print them and
 * compare them with stored control files. Each prepare method loads a key and certificate through
 * helperCreateCertificate and fills a fresh SessionContext with the same issuer, subject, signing
 * and attribute values. Most of them then change one or two settings: the validity window, a
 * KeyInfo flag, one-time use, a proxy or audience restriction, or delegation. The context goes to
 * AssertionBuilder, and the built document is stored in the same container that holds the key and
 * certificate. checkControlXML parses an expected file through readFile and compares it with a
 * built element's document. The only state shared between calls is the global XMLUnit
 * configuration.
 */
package com.lanbelor.security.junit.saml.validators;

import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.saml.assertion.builders.attributes.Attribute;
import com.lanbelor.saml.assertion.builders.attributes.FixedAttribute;
import com.lanbelor.saml.assertion.builders.attributes.FriendlyName;
import com.lanbelor.saml.assertion.builders.attributes.Name;
import com.lanbelor.saml.assertion.builders.attributes.NameFormat;
import com.lanbelor.saml.assertion.builders.attributes.StringAttribute;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.custommonkey.xmlunit.Diff;
import org.custommonkey.xmlunit.XMLUnit;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Every member is static, so callers use the methods without creating an instance.
 */
public class SAMLValidationTestHelper {

	/**
	 * Marks the context to use key names in KeyInfo, with validity starting now and no
	 * NotOnOrAfter set. Any failure, including checked keystore, I/O and URI exceptions, is
	 * wrapped in IllegalStateException, so callers need no throws clause.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithKeyNames()
	{
		try {
			// The key and certificate are loaded first because they are handed to the context
			// below. The same container is returned with the assertion added, so a test has the
			// signed document and the matching certificate together.
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();
			
			// AuthInstant is converted to UTC, while the other timestamps keep the JVM default
			// zone; all of them still denote the moment they are taken.
			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");

			// c.getPrivateKey() liefert ein java.security.PrivateKey Object 
			// zurueck, c.getCertificate das zugehoerige Zertifikat:
			sessCtx.setPrivateKey(c.getPrivateKey());
			// The context gets the one-element certificate list built by helperCreateCertificate,
			// not the full keystore chain.
			sessCtx.setCertificates(c.getCertificate());
				
			// The signature algorithm is given as its XML Signature URI and is paired with the
			// private key set above.
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");	
			
			// The URI constructor throws URISyntaxException on malformed input; the Throwable
			// handler below turns that into IllegalStateException.
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));

			// The subject value goes with the unspecified format URI and the bearer confirmation
			// method set below; every prepare method uses these same three values.
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			// This flag is the only setting that separates this method from
			// prepareAnAssertionWithX509DataCertificate, which sets no KeyInfo flag.
			sessCtx.setUseKeyNamesInKeyInfo(true);
			
			// NotBefore is taken when this line runs, so the window has already begun by the time
			// a test validates the result.
			sessCtx.setNotBefore(new DateTime());
			
			// Every prepare method builds this same one-entry list: the XACML subject-id attribute
			// in URI name format with a fixed string value. Control XML files can therefore expect
			// an identical attribute statement.
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			// All setter calls come before the builder is constructed, and the context is not
			// touched again afterwards.
			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			// getOwnerDocument returns the whole document that contains the assertion element.
			// That document is what the container stores and what checkControlXML later compares.
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			// Catching Throwable also wraps Errors; the original exception is kept as the cause.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * NotBefore and NotOnOrAfter come from two separate new DateTime() calls. The window therefore
	 * lasts at most the few milliseconds between them, and it is already over when a test
	 * validates. No KeyInfo flag is set.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionExpired()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));

			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");	
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			// Gueltigkeit endet sofort
			sessCtx.setNotBefore(new DateTime());
		
			// This timestamp is taken after NotBefore, so it equals NotBefore or lies just after
			// it, unless the system clock steps backwards between the calls.
			sessCtx.setNotOnOrAfter(new DateTime());
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);
			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * The validity window lies entirely in the past. Run at 12:00, it spans 11:50 to 11:55, so a
	 * check against the current time finds it expired unless at least five minutes of skew are
	 * tolerated.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionExpired_five_minutes_less()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			// Gueltigkeitsfenster liegt vollstaendig in der Vergangenheit
			sessCtx.setNotBefore(new DateTime().minusMinutes(10));
		
			// NotOnOrAfter comes five minutes after NotBefore, but both are measured back from the
			// current time.
			sessCtx.setNotOnOrAfter(new DateTime().minusMinutes(5));
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);
			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The validity window lies entirely in the future. Run at 12:00, it spans 12:05 to 12:10, so a
	 * check against the current time finds it not yet valid unless at least five minutes of skew
	 * are tolerated.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionExpired_five_minutes_more()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			// Gueltigkeitsfenster beginnt erst in der Zukunft
			sessCtx.setNotBefore(new DateTime().plusMinutes(5));
		
			// Both bounds are offsets from the current time, giving a five-minute window that
			// opens five minutes from now.
			sessCtx.setNotOnOrAfter(new DateTime().plusMinutes(10));
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);
			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);
			
			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * This is the baseline configuration: no KeyInfo flag, no NotOnOrAfter, no restrictions and no
	 * delegation. The other prepare methods differ from it by the settings they add or change.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithX509DataCertificate()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setNotBefore(new DateTime());
		


			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Sets exactly the same context values as prepareAnAssertionWithX509DataCertificate, and
	 * produces the same kind of signed document.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithX509DataCertificate_Fail()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setNotBefore(new DateTime());
		

			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);
			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);

			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Requests certificate details in KeyInfo and a five-minute window starting now; run at 12:00,
	 * that is 12:00 to 12:05.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithX509DataCertificate_WithDetails()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			// Both this method and the one-time-use variant set this KeyInfo flag.
			sessCtx.setUseDetailsInKeyInfo(true);		
			
			
			sessCtx.setNotBefore(new DateTime());
		
			// Unlike the baseline, this method bounds validity, so the result stops validating
			// five minutes after it is built.
			sessCtx.setNotOnOrAfter(new DateTime().plusMinutes(5));
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Uses the same configuration as prepareAnAssertionWithX509DataCertificate_WithDetails and
	 * adds the one-time-use flag.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithX509DataCertificate_WithDetails_andOneTimeUse()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setUseDetailsInKeyInfo(true);		
			
			
			sessCtx.setNotBefore(new DateTime());
		
			sessCtx.setNotOnOrAfter(new DateTime().plusMinutes(5));
			// One-time use is the only setting added on top of the WithDetails configuration.
			sessCtx.setOneTimeUse(true);
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Requests key values in KeyInfo; like the key-names variant, it sets no NotOnOrAfter.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithKeyValues()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");

			// This KeyInfo flag is the only setting that differs from the baseline method.
			sessCtx.setUseKeyValuesInKeyInfo(true);	
			
			sessCtx.setNotBefore(new DateTime());
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	

	/**
	 * Writes the document as indented UTF-8 XML to the given stream.
	 */
	public static void printDocument(Document doc, OutputStream out)
			throws IOException, TransformerException {
	
			// A new factory and transformer are made per call. Since no stylesheet is given,
			// newTransformer returns an identity transform that serializes the DOM unchanged.
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// The value "no" means the XML declaration is written, and it carries the UTF-8
			// encoding set below.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// This Apache-namespaced output property is read by the JDK's built-in transformer to
			// set the indent width, here four spaces per level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			// The writer and the ENCODING property both name UTF-8, so the bytes written match the
			// encoding the declaration states.
			transformer.transform(new DOMSource(doc), new StreamResult(
							new OutputStreamWriter(out, "UTF-8")));
	}

	/**
	 * Loads the private key and the first certificate of its chain from the test keystore.
	 */
	public static AssertionAndCertificateContainer helperCreateCertificate()
			throws KeyStoreException, IOException, NoSuchAlgorithmException,
			CertificateException, UnrecoverableKeyException {
		// Declared outside the try blocks so the finally clause can close it; it stays null if the
		// file cannot be opened.
		FileInputStream fis = null;
		AssertionAndCertificateContainer cc = new AssertionAndCertificateContainer();
        KeyStore ks = null;
        try {
            // getInstance throws KeyStoreException when no provider supports JKS; the catch
            // rethrows it unchanged.
            ks = KeyStore.getInstance("JKS");
        } catch( KeyStoreException e ) {
            throw e;
        }
        try {
            // The path is relative to the working directory, so tests must run from the directory
            // that contains spiritCfg.
            fis = new FileInputStream(new File("spiritCfg/s1.keystore"));
            // A wrong store password or a damaged file makes load throw IOException, and the
            // finally clause closes the stream in either case.
            ks.load(fis, "<keystore-password>".toCharArray());
        } catch(FileNotFoundException e) {
            throw e;
        } finally {
            // The null check covers the case where the FileInputStream constructor itself threw.
            if(fis != null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    throw e;
                }
            }
        }
		// The key and its chain are read under the same alias, and the store password is reused as
		// the key password. getKey returns null for an unknown alias, and a secret-key entry would
		// fail the cast with ClassCastException.
		cc.setPrivateKey((PrivateKey) ks.getKey("server1", "<keystore-password>".toCharArray()));
		// getCertificateChain returns null when the alias has no key entry; arraycopy then throws
		// NullPointerException.
		Certificate certs[] = ks.getCertificateChain("server1");
		X509Certificate certificates[] = new X509Certificate[1];
		// Copies only element 0, the certificate of the key itself, into a one-slot array. An
		// empty chain causes ArrayIndexOutOfBoundsException, and a non-X509 certificate causes
		// ArrayStoreException.
		System.arraycopy(certs, 0, certificates, 0, 1);
		
		// Arrays.asList wraps the array in a fixed-size list of length one; trying to add to it
		// throws UnsupportedOperationException.
		List<X509Certificate> list = Arrays.asList(certificates);
		cc.setCertificate(list);
		
		fis.close();
		return cc;
	}
	
	/**
	 * Follows the same loading steps as helperCreateCertificate but reads another keystore file
	 * and the alias "1". None of the prepare methods here call it.
	 */
	public static AssertionAndCertificateContainer helperFakeCreateCertificate()
			throws KeyStoreException, IOException, NoSuchAlgorithmException,
			CertificateException, UnrecoverableKeyException {
		FileInputStream fis = null;
		AssertionAndCertificateContainer cc = new AssertionAndCertificateContainer();
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("JKS");
        } catch( KeyStoreException e ) {
            throw e;
        }
        try {
            // This file differs from the one used by helperCreateCertificate; the path is again
            // relative to the working directory.
            fis = new FileInputStream(new File("spiritCfg/keystore.jks"));
            ks.load(fis, "<keystore-password>".toCharArray());
        } catch(FileNotFoundException e) {
            throw e;
        } finally {
            if(fis != null) {
                try {
                    fis.close();
                } catch(IOException e) {
                    throw e;
                }
            }
        }
		// The alias "1" is used for both the key and the chain lookup, with the same null and cast
		// behaviour as in helperCreateCertificate.
		cc.setPrivateKey((PrivateKey) ks.getKey("1", "<keystore-password>".toCharArray()));
		Certificate certs[] = ks.getCertificateChain("1");
		X509Certificate certificates[] = new X509Certificate[1];
		System.arraycopy(certs, 0, certificates, 0, 1);
		
		List<X509Certificate> list = Arrays.asList(certificates);
		cc.setCertificate(list);
		
		fis.close();
		return cc;
	}

	/**
	 * Asserts that the owner document of toBeChecked is similar to the control XML file at path.
	 */
	public static void checkControlXML(String path, Element toBeChecked)
			throws SAXException, IOException, ParserConfigurationException {
		// The expected document is resolved under spiritCfg/controlXml by readFile.
		Document controlXml = SAMLValidationTestHelper.readFile(path);
		
		// XMLUnit settings are static, so they stay in effect for every later comparison in the
		// same JVM, not just this one.
		XMLUnit.setIgnoreAttributeOrder(true);
		XMLUnit.setIgnoreComments(true);
		// Whitespace-only text nodes are dropped, so indentation written by printDocument or
		// stored in control files does not cause differences.
		XMLUnit.setIgnoreWhitespace(true);
		XMLUnit.setIgnoreDiffBetweenTextAndCDATA(true);
		// With normalization off, adjacent text nodes stay separate, so a value split across nodes
		// in one document but whole in the other can be reported as a difference.
		XMLUnit.setNormalize(false);
		// Elements that the qualifier cannot pair are still compared with each other, instead of
		// only being reported as missing.
		XMLUnit.setCompareUnmatched(true);
		
		// The element's whole owner document is compared, not just the element, so everything else
		// in that document must match the control file too.
		Diff myDiff = new Diff(controlXml, toBeChecked.getOwnerDocument());
		// similar() accepts recoverable differences, such as another prefix for the same namespace
		// URI, that identical() would reject. The Diff text is included in the failure message.
		Assert.assertTrue("XML similar " + myDiff.toString(), myDiff.similar());
	}

	/**
	 * Parses a control XML file from spiritCfg/controlXml.
	 */
	public static Document readFile(String path) throws SAXException, IOException, ParserConfigurationException {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the comparison match elements by namespace URI rather than by
		// prefix.
		dbf.setNamespaceAware(true);
		// Both kinds of external entity are disabled and references are not expanded, so parsing a
		// control file does not pull in outside content.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();		
		// The path is appended directly, so "assertion.xml" resolves to
		// spiritCfg/controlXml/assertion.xml under the working directory. A missing file makes
		// parse throw IOException.
		return db.parse(new File("spiritCfg/controlXml/"+ path ));
	}
	
	/**
	 * Adds only the proxy restriction flag to the baseline context.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithProxyRestrictions()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setNotBefore(new DateTime());
		


			// This flag is the only setting that differs from
			// prepareAnAssertionWithX509DataCertificate.
			sessCtx.setProxyRestriction(true);
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Appends two audience URIs, urn:1 then urn:2, to the list returned by the context's getter;
	 * nothing else differs from the baseline.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithAudienceRestrictions()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				
			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setNotBefore(new DateTime());
		
			// No setter is used; the values go straight into the list the getter returns, in this
			// order.
			sessCtx.getAudienceRestrictionList().add("urn:1");
			sessCtx.getAudienceRestrictionList().add("urn:2");
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Starts from the audience-restriction configuration and adds delegation data: a bearer
	 * confirmation method, a delegate name ID, and the current instant as the delegation time.
	 */
	public static AssertionAndCertificateContainer prepareAnAssertionWithDelegate_OK()
	{
		try {
			AssertionAndCertificateContainer c = SAMLValidationTestHelper
					.helperCreateCertificate();

			// Erzeuge eine Session Context:
			SessionContext sessCtx = new SessionContext();

			sessCtx.setAuthInstant(new DateTime().toDateTime(DateTimeZone.UTC));
			sessCtx.setIssuerValue("urn:example-vendor:sts");
			sessCtx.setIssuerFormat("urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified");
			sessCtx.setPrivateKey(c.getPrivateKey());
			sessCtx.setCertificates(c.getCertificate());

			
			sessCtx.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");				

			
			sessCtx.setAuthenticationContextClassRef(new URI("urn:oasis:names:tc:SAML:2.0:ac.classes:x509"));
			sessCtx.setAuthnMethod(new URI("urn:oasis:names:tc:SAML:2.0:ac:classes:x509"));
			sessCtx.setSubject("My Subject");
			
			sessCtx.setSubjectFormat(new URI("urn:oasis:names:tc:SAML:2.0:unspecified"));
			
			sessCtx.setSubjectSPProvidedID("Example Municipal Hospital");
			
			sessCtx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		
			sessCtx.setNotBefore(new DateTime());
		
			sessCtx.getAudienceRestrictionList().add("urn:1");
			sessCtx.getAudienceRestrictionList().add("urn:2");
			
			// The delegation confirmation method uses the same bearer URI as the subject
			// confirmation set above.
			sessCtx.setDelegationConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
			sessCtx.setDelegationNameID("Alex Example");
			// The delegation instant is taken after NotBefore and in the default zone, so on a
			// steady clock it is never earlier than NotBefore.
			sessCtx.setDelegationInstant(new DateTime());
			
			LinkedList<Attribute> attributeList = new LinkedList<Attribute>();
			FixedAttribute xspaSubjectID = new FixedAttribute(new Name(
					"urn:oasis:names:tc:xacml:1.0:subject:subject-id"),
					new FriendlyName("XSPA Subject"), new NameFormat(
							"urn:oasis:names:tc:SAML:2.0:attrname-format:uri"),
					new StringAttribute("Dr. Max Mustermann"));
			
			attributeList.add(xspaSubjectID);
			
			sessCtx.setAttributeList(attributeList);

			AssertionBuilder assertionBuilder = new AssertionBuilder(sessCtx);
			Document doc = assertionBuilder.getDOM().getOwnerDocument();

			c.setAssertion(doc);

			return c;
		} catch (Throwable e) {
			// As in the other prepare methods, keystore and URI failures reach the caller only as
			// the cause of an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}	
	
}
