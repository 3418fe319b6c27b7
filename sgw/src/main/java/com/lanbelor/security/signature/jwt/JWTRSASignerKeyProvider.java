/*
 * Gives the auth0 RS256 algorithm one fixed key pair for signing, identified by the certificate's
 * serial number written in decimal. A public key is returned only when the requested ID equals
 * that serial; any other ID throws a RuntimeException.
 */
package com.lanbelor.security.signature.jwt;

import com.auth0.jwt.interfaces.RSAKeyProvider;

import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class JWTRSASignerKeyProvider implements RSAKeyProvider {
    
    private final X509Certificate x509Certificate;
    private final RSAPrivateKey PrivateKey;
    
    public JWTRSASignerKeyProvider(X509Certificate x509Certificate, RSAPrivateKey PrivateKey) {
        this.PrivateKey = PrivateKey;
        this.x509Certificate = x509Certificate;
    }
    
    @Override
    public RSAPublicKey getPublicKeyById(String keyId) {
        System.out.println("JWTRSASignerKeyProvider getPublicKeyById:" + keyId);
        final String id = "" + x509Certificate.getSerialNumber();
        if (id.equals(keyId)) {
            return (RSAPublicKey) x509Certificate.getPublicKey();
        }
        throw new RuntimeException("JWTRSAKeyProvider: Can't find Certificate with SerialNumber = " + keyId);
    }
    
    @Override
    public RSAPrivateKey getPrivateKey() {
        return PrivateKey;
    }
    
    /**
     * The decimal serial is the same form that getPublicKeyById here and the verifier-side
     * provider compare against.
     */
    public String getPrivateKeyId() {
        return "" + x509Certificate.getSerialNumber();
    }
    
}
