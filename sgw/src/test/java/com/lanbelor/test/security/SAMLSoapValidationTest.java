package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.junit.Test;
import org.w3c.dom.Document;

import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.security.soap.wsse11.WSSE11SoapException;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator2;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidatorResultContainer;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.xml.reader.XmlReader;

/** the library calls: a SAML assertion added to the WS-Security header, validated once, refused as a replay and when tampered */
public class SAMLSoapValidationTest {

	private static final String SOAP = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Header/>"
			+ "<s:Body><ping xmlns=\"urn:test\">1</ping></s:Body></s:Envelope>";

	@Test
	public void signedAssertionValidatedAndReplayRefused() throws Exception {
		TestPki sts = TestPki.ca("CN=Test CA").issue("CN=Test STS");
		TestPki.configTrustStore(sts.cert);
		SessionContext ctx = GatewayTestSupport.assertionContext("urn:test:sts", sts, "Dr. Test", 5);
		ctx.setOneTimeUse(true);
		// a ProxyRestriction without Count (optional in the schema)
		ctx.setProxyRestriction(true);

		// the assertion in the WS-Security header of a SOAP 1.2 message, as received
		Document soap = new XmlReader().read(SOAP.getBytes(StandardCharsets.UTF_8));
		Document msg = new XmlReader().read(GatewayTestSupport.withAssertion(soap, new AssertionBuilder(ctx).getDOM()));
		WSSE11SoapSecurityValidatorResultContainer res = WSSE11SoapSecurityValidator2.validate(msg, new X509Certificate[] { sts.cert }, null);
		assertEquals("Dr. Test", res.getSAML2Assertions().get(0).getAssertion().getSubject().getNameID().getValue());
		int appenders = Collections.list(Logger.getRootLogger().getAllAppenders()).size();
		// OneTimeUse: the same assertion again is a replay
		try {
			WSSE11SoapSecurityValidator2.validate(msg, new X509Certificate[] { sts.cert }, null);
			fail("replayed one-time-use assertion accepted");
		} catch (WSSE11SoapException expected) {
		}
		// the one-time check adds no log appender on each call
		assertEquals(appenders, Collections.list(Logger.getRootLogger().getAllAppenders()).size());
		// a signed assertion changed after signing is refused
		Document tampered = new XmlReader().read(GatewayTestSupport.withAssertion(new XmlReader().read(SOAP.getBytes(StandardCharsets.UTF_8)),
				new AssertionBuilder(GatewayTestSupport.assertionContext("urn:test:sts", sts, "Dr. Test", 5)).getDOM()));
		tampered.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "NameID").item(0).setTextContent("Dr. Evil");
		try {
			WSSE11SoapSecurityValidator2.validate(tampered, new X509Certificate[] { sts.cert }, null);
			fail("tampered assertion accepted");
		} catch (WSSE11SoapException expected) {
		}
	}
}
