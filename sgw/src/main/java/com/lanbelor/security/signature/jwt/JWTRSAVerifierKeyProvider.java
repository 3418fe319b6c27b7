/*
 * Resolves public keys for RS256 verification from a list of trusted certificates by comparing the
 * requested key ID with each certificate's decimal serial number. The lookup is a linear scan that
 * returns the first match. No match, including on an empty list, throws ProviderException. Both
 * signing methods always throw, so this provider can only check tokens.
 */
package com.lanbelor.security.signature.jwt;

import com.auth0.jwt.interfaces.RSAKeyProvider;

import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.List;

/**
 * JWT key provider for verification only
 *
 */
public class JWTRSAVerifierKeyProvider implements RSAKeyProvider {
    
    private final List<X509Certificate> trustedCerts;
    
    /**
     *
     * @param trustedCerts the trusted certificates, looked up by serial number
     */
    public JWTRSAVerifierKeyProvider(List<X509Certificate> trustedCerts) {
        this.trustedCerts = trustedCerts;
    }
    
    @Override
    public RSAPublicKey getPublicKeyById(String keyId) {
        // For example, serial 255 matches key ID "255" but not "ff", and a null key ID matches no
        // certificate.
        for (X509Certificate cert : trustedCerts) {
            final String id = "" + cert.getSerialNumber();
            if (id.equals(keyId)) {
                return (RSAPublicKey) cert.getPublicKey();
            }
        }
        throw new ProviderException("JWTRSAKeyProvider: Can't find Certificate with SerialNumber = " + keyId);
    }
    
    @Override
    public RSAPrivateKey getPrivateKey() {
        // Throwing here makes any attempt to sign with a verifier-built algorithm fail.
        throw new RuntimeException("JWTRSAVerifierKeyProvider: Wrong KeyProvider for signing, use JWTRSASignerKeyProvider.");
    }
    
    public String getPrivateKeyId() {
        throw new RuntimeException("JWTRSAVerifierKeyProvider: Wrong KeyProvider for signing, use JWTRSASignerKeyProvider.");
    }
    
}
