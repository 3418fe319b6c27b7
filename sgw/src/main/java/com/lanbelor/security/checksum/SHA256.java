/*
 * Computes SHA-256 digests of a byte array, as 64 lowercase hex characters or as 32 raw bytes;
 * each call first registers the Bouncy Castle provider, which the JDK ignores when it is already
 * installed.
 */
package com.lanbelor.security.checksum;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SHA-256 digest helper.
 */
public class SHA256 {

    public String doSha256(byte[] buffer) throws NoSuchAlgorithmException {
        Security.addProvider(new BouncyCastleProvider());        
        return DigestUtils.sha256Hex(buffer);
    }
	
	
	
	public byte[] doSha256AsByteArray(byte[] buffer) throws NoSuchAlgorithmException {
	    Security.addProvider(new BouncyCastleProvider()); 
        return DigestUtils.sha256(buffer);
	}

}
