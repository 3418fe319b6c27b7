package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.joda.time.DateTime;
import org.junit.Test;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurity;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator2;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidatorResultContainer;
import com.lanbelor.xml.reader.XmlReader;

public class SAMLSoapValidationTest {

	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Header/>"
			+ "<s:Body><ping xmlns=\"urn:test\">1</ping></s:Body></s:Envelope>";

	@Test
	public void signedAssertionValidatedTamperedReplayedAndUntrustedRefused() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA");
		TestPki sts = ca.issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);

		Document msg = message(assertion(sts));
		WSSE11SoapSecurityValidatorResultContainer res = WSSE11SoapSecurityValidator2.validate(msg, new X509Certificate[] { sts.cert }, null);
		assertEquals("Dr. Test", res.getSAML2Assertions().get(0).getAssertion().getSubject().getNameID().getValue());
		// OneTimeUse: the same assertion again is a replay
		try {
			WSSE11SoapSecurityValidator2.validate(msg, new X509Certificate[] { sts.cert }, null);
			fail("replayed one-time-use assertion accepted");
		} catch (Exception expected) {
		}

		Document tampered = message(assertion(sts));
		Element nameId = (Element) tampered.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID").item(0);
		nameId.setTextContent("Dr. Evil");
		try {
			WSSE11SoapSecurityValidator2.validate(tampered, new X509Certificate[] { sts.cert }, null);
			fail("tampered assertion accepted");
		} catch (Exception expected) {
		}

		try {
			WSSE11SoapSecurityValidator2.validate(message(assertion(ca.issue("CN=Other STS"))), new X509Certificate[] { sts.cert }, null);
			fail("assertion of an untrusted issuer accepted");
		} catch (Exception expected) {
		}
	}

	private static Element assertion(TestPki signer) throws Exception {
		SessionContext ctx = new SessionContext();
		ctx.setIssuerValue("urn:test:sts");
		ctx.setPrivateKey(signer.keys.getPrivate());
		ctx.setCertificates(Collections.singletonList(signer.cert));
		ctx.setSubject("Dr. Test");
		ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		ctx.setNotBefore(new DateTime().minusMinutes(1));
		ctx.setNotOnOrAfter(new DateTime().plusMinutes(5));
		ctx.setOneTimeUse(true);
		return new AssertionBuilder(ctx).getDOM();
	}

	/** the assertion in the WS-Security header of a SOAP 1.2 message, as received */
	private static Document message(Element assertionElem) throws Exception {
		Document soap = new XmlReader().read(new ByteArrayInputStream(SOAP.getBytes("UTF-8")));
		new WSSE11SoapSecurity(soap).addSAML2Assertion((Assertion) SAML2Utilities.fromElement(assertionElem));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new com.lanbelor.xml.writer.XmlSerializer().serialize(soap, out);
		return new XmlReader().read(out.toByteArray());
	}
}
