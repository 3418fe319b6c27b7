package com.lanbelor.security.cryptographie;

import com.lanbelor.security.checksum.MD5;

import java.security.NoSuchAlgorithmException;

/**
 * Encodes a small text using Vigenere algorithm.<br>
 *
 */public class Vigenere {


    /**
     * Encode the input String using Vigenere algorithm.
     *
     * @param original The text to be encoded
     * @param key      The key used to encode
     * @return The string encoded
     */    public String encode(final String original, final String key)  {
        String original_upper = original.toUpperCase();
        String key_upper = key.toUpperCase();
        String secret = "";
        int k = 0;
        for (int i = 0, j = 0; i < original_upper.length(); i++, j++) {
            if (j == key_upper.length()) {
                j = 0;
            }
            k = ((int) original_upper.charAt(i) + (int) key_upper.charAt(j));
            secret = secret + (char) ((k % 26) + 65);
        }
        return secret;
    }


    /**
     * Encode the MD5 hex digest of the input string using the MD5 hex digest of the key
     *
     * @param original The text to be encoded
     * @param key      The key used to encode
     * @return the string encoded
     * @throws NoSuchAlgorithmException if MD5 is not available
     */
    public String encodeHashed(final String original, final String key) throws NoSuchAlgorithmException {
        MD5 hasher = new MD5();
        return encode(hasher.toHexString(hasher.encode(original)),
                hasher.toHexString(hasher.encode(key)));
    }
}
