/*
 * Checks MD5, SHA and SHA256 against the well-known hex digests of "abc", and checks that a salted
 * MD5 result is the digest followed by the salt.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.lanbelor.security.checksum.MD5;
import com.lanbelor.security.checksum.SHA;
import com.lanbelor.security.checksum.SHA256;

public class ChecksumTest {

	@Test
	public void digestsOfKnownInput() throws Exception {
		MD5 md5 = new MD5();
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.toHexString(md5.encode("abc".getBytes("UTF-8"))));
		SHA sha = new SHA();
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha.toHexString(sha.encode("abc".getBytes("UTF-8"))));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				new SHA256().doSha256("abc".getBytes("UTF-8")));
		// with a salt the salt bytes follow the digest
		assertEquals(16 + 3, md5.encode("abc".getBytes("UTF-8"), new byte[] { 1, 2, 3 }).length);
	}
}
