/*
 * Computes message digests of bytes, strings or whole input streams with the MessageDigest
 * algorithm named in the constructor, optionally adding a salt, and renders results as hex or
 * Base64. Every encode overload ends in encode(byte[], byte[]), which resets and reuses the single
 * shared digest object, so one instance must not serve overlapping calls. Stream input is first
 * read fully into memory by getBytes.
 */
package com.lanbelor.security.checksum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * An implementation of MessageDigest algorithms. See MessageDigest for available implementations.
 * 
 */
public class Checksum {

	private MessageDigest md;

	/**
	 * @param provider
	 *            see MessageDigest.getInstance( ) for examples.
	 */
	public Checksum(String provider) throws NoSuchAlgorithmException {	
		md = MessageDigest.getInstance(provider); 
	}
	
	public byte[] encode(InputStream in) throws NoSuchAlgorithmException,IOException
	{
		return encode(getBytes(in, new ByteArrayOutputStream()), null);
	}
	
	public byte[] encode(InputStream in, byte[] salt) throws NoSuchAlgorithmException,IOException
	{
		return encode(getBytes(in, new ByteArrayOutputStream()), salt);
	}
	
	public byte[] encode(String value) throws NoSuchAlgorithmException {
		// String.getBytes() uses the platform default charset, so the same text can give different
		// digests in different environments.
		return encode(value.getBytes(), null);
	}

	public byte[] encode(String value, byte[] salt) throws NoSuchAlgorithmException {
		return encode(value.getBytes(), salt);
	}

	public byte[] encode(byte[] value) throws NoSuchAlgorithmException {
		return encode(value, null);
	}

	/**
	 * The salt is hashed after the value and then appended raw to the digest: with MD5 (16 bytes)
	 * and a 4-byte salt the result is 20 bytes, digest first and salt last.
	 */
	public byte[] encode(byte[] value, byte[] salt) throws NoSuchAlgorithmException {
		md.reset();
		md.update(value);
		if (salt != null) {
			md.update(salt);
			byte[] buff = md.digest();
			byte[] new_buf = new byte[buff.length + salt.length];			
			for (int x = 0; x < buff.length; x++) {
				new_buf[x] = buff[x];
			}
			for (int x = buff.length; x < new_buf.length; x++) {
				new_buf[x] = salt[x - buff.length];
			}
			return new_buf;
		} else {
			return md.digest();
		}
	}

	public String toHexString(byte[] secret) {
		StringBuffer hash = new StringBuffer();
		for (int i = 0; i < secret.length; i++) {
			// Masking with 0xff makes byte -1 print as ff rather than a sign-extended value, and
			// one-digit results such as a get a leading zero.
			String s = Integer.toHexString(secret[i] & 0xff);
			hash.append(s.length() == 1 ? "0" + s : s);
		}
		return hash.toString();
	}

	public String getBase64Encoded(byte[] secret) throws NoSuchAlgorithmException {
		return getBase64Encoded(secret, null);
	}

	public String getBase64Encoded(byte[] secret, byte[] salt) throws NoSuchAlgorithmException {
		return Base64.getEncoder().encodeToString(encode(secret, salt));
	}
	
	private byte[] getBytes(InputStream fis, ByteArrayOutputStream os) throws IOException
	{
		byte[] buffer = new byte[65536];
		int bytes = 0;		
		while ((bytes = fis.read(buffer)) != -1)
		{
			os.write(buffer, 0, bytes);
		}
		return os.toByteArray();
	}

}
