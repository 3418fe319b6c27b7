/*
 * Exercises AssertionValidator against SAML 2.0 assertions built by SAMLValidationTestHelper,
 * covering key-info forms, signature tampering, one-time use, validity windows and audience
 * restrictions. Most tests follow one path: the helper returns an
 * AssertionAndCertificateContainer, the assertion DOM is printed to standard output, its root
 * element is turned into an OpenSAML Assertion through SAML2Utilities.fromElement, and validate is
 * called with a certificate. Positive cases pass the certificate from the same container and
 * succeed only if nothing is thrown. Negative cases swap in a certificate from
 * helperFakeCreateCertificate, alter the assertion, or choose inputs the validator must reject,
 * and they name the exception they expect in @Test(expected=...). Logging is configured once,
 * before any test in the class runs.
 */
package com.lanbelor.security.junit.saml.validators;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AssertionValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.AudienceRestrictionException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.InvalidSecurityTokenException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.RequestIsAReplayException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLAssertionExpiredException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLAssertionNotYetValidException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidationException;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.SAMLValidator;
import com.lanbelor.security.soap.wsse11.saml.processor.validation.UnableToFindACertificateInTheTruststoreException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.LinkedList;

import javax.xml.transform.TransformerException;

import org.apache.log4j.BasicConfigurator;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TestSamlValidation {

	/**
	 * Runs once per test class, before the first test, rather than before each test.
	 */
	@BeforeClass
	public static void initializeLog() {

		// In log4j 1.x this attaches a console appender to the root logger, so validator log
		// output appears next to the printed assertions.
		BasicConfigurator.configure();
	}

	@Test
	public void testAssertionValidationKeyInfo_KeyNames()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {
		// The container carries both the assertion and the certificate that belongs with it, so
		// this test pairs them correctly and fails on any exception.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithKeyNames();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		// The cast is needed because the result of fromElement is not typed as Assertion; each
		// test builds its validator from the document's root element.
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		// This call with no further arguments is the plain form; later tests pass extra arguments
		// for a tolerance value and an audience list.
		validator.validate(cc.getCertificate());
	}

	/**
	 * JUnit 4 checks expected with an instanceof test, so any subtype of SAMLValidationException
	 * satisfies this test, while the KeyValues failure test demands
	 * UnableToFindACertificateInTheTruststoreException specifically.
	 */
	@Test(expected = SAMLValidationException.class)
	public void testAssertionValidationKeyInfo_KeyNames_Fail()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithKeyNames();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		// Only the certificate of this second container is used; its assertion is ignored.
		final AssertionAndCertificateContainer fakecc = SAMLValidationTestHelper
				.helperFakeCreateCertificate();
		// The genuine assertion is validated against an unrelated certificate, and that mismatch
		// is what must make validate throw.
		validator.validate(fakecc.getCertificate());
	}

	@Test
	public void testAssertionValidationKeyInfo_KeyValues()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {
		// Same flow as the key-names test, with an assertion built by the key-values helper.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithKeyValues();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		validator.validate(cc.getCertificate());
	}

	/**
	 * Unlike the key-names failure test, only this one exception type passes; any other
	 * SAMLValidationException fails the test.
	 */
	@Test(expected = UnableToFindACertificateInTheTruststoreException.class)
	public void testAssertionValidationKeyInfo_KeyValues_Fail()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithKeyValues();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		final AssertionAndCertificateContainer fakecc = SAMLValidationTestHelper
				.helperFakeCreateCertificate();
		// Validating against the fake certificate is expected to end in
		// UnableToFindACertificateInTheTruststoreException.
		validator.validate(fakecc.getCertificate());
	}

	@Test
	public void testASsertionValidationKeyInfo_X509Data()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {

		// Positive X509Data case: the assertion and its certificate come from the same container.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		validator.validate(cc.getCertificate());
	}

	@Test(expected = InvalidSecurityTokenException.class)
	public void testASsertionValidationKeyInfo_X509Data_SIGNATURE_FAILED()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {

		// Starts from a valid X509Data assertion and then damages it, so the only difference from
		// the positive test is the edited Issuer.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);

		// The edit below works on the DOM in place, so the container's Document, and every later
		// print of it, shows the altered Issuer.
		Element assertionToBreak = cc.getAssertion().getDocumentElement();
		// Elements are matched by the SAML 2.0 assertion namespace and local name; the list is in
		// document order, so item(0) is the first Issuer anywhere under the root.
		NodeList nl = assertionToBreak.getElementsByTagNameNS(
				"urn:oasis:names:tc:SAML:2.0:assertion", "Issuer");

		// If the assertion had no Issuer, item(0) would return null and the next line would throw
		// NullPointerException, which does not match the expected exception.
		Element issuerEl = (Element) nl.item(0);

		// Changing the Issuer text after the helper built the assertion alters content the test
		// expects the signature to cover, so validating with the genuine certificate must raise
		// InvalidSecurityTokenException.
		issuerEl.setTextContent("ALEX FAKE ISSUER");

		// The owner document is the same Document the container holds, so this prints the tampered
		// version.
		SAMLValidationTestHelper.printDocument(
				assertionToBreak.getOwnerDocument(), System.out);
		// The edited element itself is converted, not a fresh copy, so the change reaches the
		// validator.
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(assertionToBreak));

		validator.validate(cc.getCertificate());
	}

	@Test(expected = UnableToFindACertificateInTheTruststoreException.class)
	public void testASsertionValidationKeyInfo_X509DataFail()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		// This case uses a separate _Fail builder for the X509Data assertion, and the certificate
		// check below uses the fake certificate.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate_Fail();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		final AssertionAndCertificateContainer fakecc = SAMLValidationTestHelper
				.helperFakeCreateCertificate();
		// Expected to end in UnableToFindACertificateInTheTruststoreException rather than a
		// signature error.
		validator.validate(fakecc.getCertificate());
	}

	@Test
	public void testASsertionValidationKeyInfo_X509DataKeyDetails()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {
		// Positive case for an X509Data assertion built by the helper variant that adds key
		// details.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate_WithDetails();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		validator.validate(cc.getCertificate());

	}

	@Test(expected = UnableToFindACertificateInTheTruststoreException.class)
	public void testASsertionValidationKeyInfo_X509DataKeyDetailsFail()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, UnrecoverableKeyException,
			KeyStoreException, NoSuchAlgorithmException, CertificateException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate_WithDetails();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		// Same assertion as the positive key-details test; only the certificate passed to validate
		// differs.
		final AssertionAndCertificateContainer fakecc = SAMLValidationTestHelper
				.helperFakeCreateCertificate();
		validator.validate(fakecc.getCertificate());

	}

	@Test
	public void testEncryptedID() {
		Assert.fail("To implement");
	}

	@Test
	public void testBearer() {
		Assert.fail("to implement");
	}

	@Test
	public void testHoK() {
		Assert.fail("To implment");
	}

	@Test
	public void testSenderVouches() {
		Assert.fail("To implment");
	}

	@Test(expected = RequestIsAReplayException.class)
	public void testCheckOneTimeUse() throws IOException, TransformerException,
			SAMLValidationException, GeneralSAMLException,
			UnrecoverableKeyException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException {
		// The same assertion Document is validated twice with the same certificate; the first call
		// must succeed and the second must raise RequestIsAReplayException.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithX509DataCertificate_WithDetails_andOneTimeUse();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		// If this first call threw anything, including the replay exception, the test would pass
		// without the second call ever running.
		validator.validate(cc.getCertificate());

		// A new validator is built for the second call, so the replay the test expects must be
		// detected from state that outlives the first validator instance.
		validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		validator.validate(cc.getCertificate());

	}

	@Test(expected = SAMLAssertionExpiredException.class)
	public void testExpired() throws IOException, TransformerException,
			SAMLValidationException, GeneralSAMLException {
		// The expected SAMLAssertionExpiredException should come from the first validate call; if
		// it does, the second validator and call below never run.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionExpired();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		validator.validate(cc.getCertificate());

		validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		validator.validate(cc.getCertificate());

	}

	@Test(expected = SAMLAssertionNotYetValidException.class)
	public void testNotYetValidWithToleranceFail() throws IOException,
			TransformerException, SAMLValidationException, GeneralSAMLException {

		// The assertion comes from a different builder than the one in the next test, and each
		// test passes its own value in validate's second argument.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionExpired_five_minutes_more();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		// 5 is passed in the position where the next test passes 370; with this assertion and 5,
		// validate must still throw SAMLAssertionNotYetValidException.
		validator.validate(cc.getCertificate(), 5);

	}

	@Test
	public void testNotYetValidWithToleranceGood() throws IOException,
			TransformerException, SAMLValidationException, GeneralSAMLException {

		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionExpired_five_minutes_less();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		// With 370 in that position, validate must accept this assertion and throw nothing.
		validator.validate(cc.getCertificate(), 370);

	}

	@Test
	public void testNotYetValid() {

		Assert.fail("To implement");
	}

	@Test
	public void testAssertionValidationProxyRestriction()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException {
		// Only the absence of an exception is checked; the test does not inspect the proxy
		// restriction itself.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithProxyRestrictions();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));

		validator.validate(cc.getCertificate());

	}

	@Test
	public void testAssertionValidationAudienceRestriction_GOOD()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, URISyntaxException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithAudienceRestrictions();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		// The audience list goes in validate's third argument, with 0 in the second; urn:1 alone
		// must be accepted for this assertion.
		LinkedList<URI> audiences = new LinkedList<URI>();

		audiences.add(new URI("urn:1"));

		validator.validate(cc.getCertificate(), 0, audiences);

	}

	@Test(expected = AudienceRestrictionException.class)
	public void testAssertionValidationAudienceRestriction_FAIL()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, URISyntaxException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithAudienceRestrictions();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		LinkedList<URI> audiences = new LinkedList<URI>();

		// Replacing urn:1 with urn:3 is expected to raise AudienceRestrictionException from the
		// same assertion.
		audiences.add(new URI("urn:3"));

		validator.validate(cc.getCertificate(), 0, audiences);

	}

	@Test(expected = AudienceRestrictionException.class)
	public void testAssertionValidationAudienceRestriction_OVERFLOW()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, URISyntaxException {
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithAudienceRestrictions();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		// urn:1 passes on its own in the GOOD test, yet adding urn:2 and urn:3 must throw, so an
		// accepted entry does not make up for the other entries in the list.
		LinkedList<URI> audiences = new LinkedList<URI>();

		audiences.add(new URI("urn:1"));
		audiences.add(new URI("urn:2"));
		audiences.add(new URI("urn:3"));
		validator.validate(cc.getCertificate(), 0, audiences);

	}

	@Test
	public void testAssertionValidationConditions_GOOD()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, URISyntaxException {
		// Uses the same audience list as the audience GOOD test, but the assertion comes from the
		// delegate builder; validate must throw nothing.
		final AssertionAndCertificateContainer cc = SAMLValidationTestHelper
				.prepareAnAssertionWithDelegate_OK();
		SAMLValidationTestHelper.printDocument(cc.getAssertion(), System.out);
		SAMLValidator validator = new AssertionValidator(
				(Assertion) SAML2Utilities.fromElement(cc.getAssertion()
						.getDocumentElement()));
		LinkedList<URI> audiences = new LinkedList<URI>();

		audiences.add(new URI("urn:1"));

		// Passing here shows this assertion's conditions are accepted together with the urn:1
		// audience check.
		validator.validate(cc.getCertificate(), 0, audiences);

	}

	@Test
	public void testAssertionValidationConditions_FAIL()
			throws SAMLValidationException, GeneralSAMLException, IOException,
			TransformerException, URISyntaxException {
		Assert.fail("To implement");
	}

}
