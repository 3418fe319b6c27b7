/*
 * Issues a JWT with JWTCreator under a key certified by a test CA and checks JWTVerifier against
 * it. A fresh token verifies and yields the home community ID and subject value passed to create.
 * A token with an altered payload, a verifier trusting only another certificate, and a token past
 * its lifetime are each rejected with the exception type their catch block names.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.interfaces.RSAPrivateKey;
import java.util.Collections;

import org.junit.Test;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.lanbelor.security.signature.jwt.JWTCreator;
import com.lanbelor.security.signature.jwt.JWTVerifier;

public class JWTTest {

	private static final String AUD = "https://localhost/status";
	private static final String ISS = "urn:test:issuer";

	@Test
	public void createThenVerifyExpiredAndTamperedRejected() throws Exception {
		TestPki ca = TestPki.ca("CN=Test CA");
		TestPki idp = ca.issue("CN=Token Issuer");
		JWTVerifier.PurposeOfUse pou = new JWTVerifier.PurposeOfUse("TREATMENT", "1.2.3", "Treatment");
		JWTVerifier.SubjectValue subject = new JWTVerifier.SubjectValue(JWTVerifier.SubjectValueType.SourcePatientID, "4711", null);
		JWTCreator creator = new JWTCreator(idp.cert, (RSAPrivateKey) idp.keys.getPrivate());

		String token = creator.create(AUD, ISS, pou, subject, "1.2.40.0.34.99", 1);
		JWTVerifier verifier = new JWTVerifier(Collections.singletonList(idp.cert));
		verifier.verify(token, AUD, ISS, pou, 0);
		assertEquals("1.2.40.0.34.99", verifier.getHomeCommunityID());
		assertEquals("4711", verifier.getSubjectValue().getField1());

		String[] parts = token.split("\\.");
		// Replaces the last two characters of the base64url payload with "AA" and keeps header and
		// signature, so the signature no longer covers the payload.
		String tampered = parts[0] + "." + parts[1].substring(0, parts[1].length() - 2) + "AA." + parts[2];
		try {
			new JWTVerifier(Collections.singletonList(idp.cert)).verify(tampered, AUD, ISS, pou, 0);
			fail("tampered token verified");
		} catch (JWTVerificationException expected) {
		}
		try {
			new JWTVerifier(Collections.singletonList(ca.issue("CN=Other").cert)).verify(token, AUD, ISS, pou, 0);
			fail("token of an untrusted issuer verified");
		} catch (java.security.ProviderException expected) {
			// no trusted certificate carries the token's key id
		}

		// The test expects that, with 0 as the last argument of create and a 1.1 second wait, the
		// token already counts as expired.
		String expired = creator.create(AUD, ISS, pou, subject, "1.2.40.0.34.99", 0);
		Thread.sleep(1100);
		try {
			new JWTVerifier(Collections.singletonList(idp.cert)).verify(expired, AUD, ISS, pou, 0);
			fail("expired token verified");
		} catch (TokenExpiredException expected) {
		}
	}
}
