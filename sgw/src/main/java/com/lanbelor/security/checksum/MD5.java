package com.lanbelor.security.checksum;

import java.security.NoSuchAlgorithmException;

/**
 * Simple class to simplify MD5 implementation.
 *  
 */
public class MD5 extends Checksum {

	/**
	 * Passes the MessageDigest algorithm name "MD5".
	 */
	public MD5() throws NoSuchAlgorithmException {
		super("MD5");
	}
}
