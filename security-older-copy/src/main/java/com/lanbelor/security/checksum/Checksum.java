/*
 * Hashes bytes, strings or streams with a MessageDigest chosen by name, can append a salt, and
 * renders the result as hex or Base64. Every encode overload ends in encode(byte[], byte[]), which
 * resets and reuses the instance's single digest, so calls on one instance must not overlap.
 */
package com.lanbelor.security.checksum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.misc.BASE64Encoder;

public class Checksum {
    // Digest algorithm, e.g. MD5 or SHA
    private MessageDigest md;

    /**
     * The argument is an algorithm name for MessageDigest.getInstance. An unknown name throws
     * NoSuchAlgorithmException here.
     */
    public Checksum(String provider) throws NoSuchAlgorithmException {
        this.md = MessageDigest.getInstance(provider);
    }


    /**
     * Reads the whole stream into memory before hashing and leaves it open.
     */
    public byte[] encode(InputStream in) throws NoSuchAlgorithmException, IOException {
        return this.encode(this.getBytes(in, new ByteArrayOutputStream()), null);
    }

    public byte[] encode(InputStream in, byte[] salt) throws NoSuchAlgorithmException, IOException {
        return this.encode(this.getBytes(in, new ByteArrayOutputStream()), salt);
    }

    /**
     * getBytes uses the platform default charset, so the same text can hash differently under
     * different defaults.
     */
    public byte[] encode(String value) throws NoSuchAlgorithmException {
        return this.encode(value.getBytes(), null);
    }

    public byte[] encode(String value, byte[] salt) throws NoSuchAlgorithmException {
        return this.encode(value.getBytes(), salt);
    }

    public byte[] encode(byte[] value) throws NoSuchAlgorithmException {
        return this.encode(value, null);
    }

    public byte[] encode(byte[] value, byte[] salt) throws NoSuchAlgorithmException {
        // reset discards any state left by an earlier call.
        this.md.reset();
        this.md.update(value);

        // Hashes value then salt, and returns the digest followed by the raw salt. Example: a
        // 20-byte SHA-1 digest and a 4-byte salt give 24 bytes, with the salt at indexes 20 to 23.
        if(salt != null) {
            this.md.update(salt);

            byte[] digest= md.digest();

            byte[] new_buf = new byte[digest.length + salt.length];

            // porto i caratteri digestati di md
            for (int x = 0; x < digest.length; x++) {
                new_buf[x] = digest[x];
            }

            // aggiungo tutti i caratteri del salt al buffer corrente
            for (int x = digest.length; x < new_buf.length; x++) {
                new_buf[x] = salt[x-digest.length];
            }

            return new_buf;
        } else {
            return md.digest();
        }
    }

    public String toHexString(byte[] secret) {
        StringBuffer hash = new StringBuffer();
        for (int i=0; i < secret.length; i++) {
            // Masking with 0xFF turns a negative byte into 0 to 255, and single digits get a
            // leading zero. Example: -1 gives "ff" and 10 gives "0a".
            String s = Integer.toHexString(secret[i] & 0xFF);
            hash.append(s.length() == 1 ? "0"+s : s);
        }

        return hash.toString();
    }

    /**
     * Hashes the text first and then Base64-encodes the digest, not the text. The checked
     * exception is wrapped unchecked.
     */
    public String getBase64Encoded(String secret) {
        try {
            return this.getBase64Encoded(secret.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String getBase64Encoded(byte[] secret) throws NoSuchAlgorithmException {
        return this.getBase64Encoded(secret, null);
    }

    public String getBase64Encoded(byte[] secret, byte[] salt) throws NoSuchAlgorithmException {
        return new BASE64Encoder().encode(this.encode(secret, salt));
    }


    private byte[] getBytes(InputStream input, ByteArrayOutputStream output) throws IOException {
        byte[] buffer = new byte[65536]; // 64KB buffer
        int count = 0;

        // Copies in 64 KB chunks until read returns -1 at end of stream.
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }

        return output.toByteArray();
    }
}
