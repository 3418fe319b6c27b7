/*
 * Builds and signs RS256 JSON Web Tokens that carry a subject, an audience URL, an issuer, a home
 * community ID, a random token ID and a purpose-of-use triple. The constructor wraps the
 * certificate and private key in a signer key provider once. Each create call validates its
 * arguments, stamps the current instant, optionally sets an expiry, and signs with the shared
 * algorithm. Claim names for the home community and the purpose of use come from JWTVerifier
 * constants, so tokens match what that class reads.
 */
package com.lanbelor.security.signature.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * json web token
 *
 */
public class JWTCreator {
    
    private final Algorithm algorithm;
    /**
     * Shared by all instances; it supplies each jti as a random long in decimal, so the token ID
     * does not depend on the time.
     */
    private static final SecureRandom sr = new SecureRandom();
    
    
    /**
     * @param x509Certificate the X509Certificate used to sign
     * @param PrivateKey the private key matching the certificate
     */
    public JWTCreator(X509Certificate x509Certificate, RSAPrivateKey PrivateKey) {
        // The algorithm is built once and reused by every create call.
        this.algorithm = Algorithm.RSA256(new JWTRSASignerKeyProvider(x509Certificate, PrivateKey));
    }
    
    
    public String create(String CovidStatusUrl, String issuer, JWTVerifier.PurposeOfUse pou, JWTVerifier.SubjectValue subject, String homeCommunityID, long expTimeInHours) {
        if (subject == null) {
            throw new RuntimeException("JWT: Missing parameter subject.");
        }
        if (CovidStatusUrl == null || CovidStatusUrl.length() == 0) {
            throw new RuntimeException("JWT: Missing parameter CovidStatusUrl.");
        }
        if (issuer == null || issuer.length() == 0) {
            throw new RuntimeException("JWT: Missing parameter issuer.");
        }
        if (homeCommunityID == null || homeCommunityID.length() == 0) {
            throw new RuntimeException("JWT: Missing parameter homeCommunityID.");
        }
        if (pou == null) {
            throw new RuntimeException("JWT: Missing parameter PurposeOfUse.");
        }
        // Rejects a null or empty code, code system or display, since all three go into the array
        // claim.
        pou.check();
        com.auth0.jwt.JWTCreator.Builder builder = JWT.create();
        ZonedDateTime act = ZonedDateTime.now(ZoneId.systemDefault());
        
        // A negative value such as -1 leaves out exp, so the token never expires; 0 gives an
        // expiry equal to the issue time.
        if (expTimeInHours > -1) {
            ZonedDateTime expTime = act.plus(expTimeInHours, ChronoUnit.HOURS);
            builder.withExpiresAt(Date.from(expTime.toInstant()));
        }
        
        // Issued-at and not-before share one instant, so the token is valid from the moment it is
        // created.
        builder.withIssuedAt(Date.from(act.toInstant()));
        builder.withNotBefore(Date.from(act.toInstant()));
        
        // standartised claims
        builder.withClaim("iss", issuer);
        // The subject is encoded as a two-digit type and its fields, e.g. type 4 with "a" and "b"
        // gives "04a#b".
        builder.withClaim("sub", subject.getSubjectValue());
        builder.withClaim("aud", CovidStatusUrl); // check URL in case of verification
        
        builder.withClaim("iss", issuer);
        builder.withClaim(JWTVerifier.HomeCommunityID, homeCommunityID);
        builder.withClaim("jti", String.valueOf(sr.nextLong()));

        // The order is code, codeSystem, display; the verifier builds its expected array in the
        // same order.
        builder.withArrayClaim(JWTVerifier.PurposeOfUse_KEY, new String[] {  pou.getCode(), pou.getCodeSystem(), pou.getDisplay() });
        return builder.sign(algorithm);
    }


}
