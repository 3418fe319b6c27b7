package com.lanbelor.security.checksum;

import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest helper.
 */
public class SHA1 {

	/**
	 * Returns the raw 20-byte SHA-1 digest.
	 */
	public byte[] doSha1(byte[] buffer) throws NoSuchAlgorithmException {
		return new SHA().encode(buffer);
	}
}
