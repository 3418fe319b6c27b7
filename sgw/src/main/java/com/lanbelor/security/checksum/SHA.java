package com.lanbelor.security.checksum;

import java.security.NoSuchAlgorithmException;

/**
 * Simple class to simplify SHA implementation.
 *  
 */
public class SHA extends Checksum {

	/**
	 * Passes the alias "SHA", which standard Java providers map to SHA-1.
	 */
	public SHA() throws NoSuchAlgorithmException {
		super("SHA");
	}
}
