/*
 * Checksum fixed to the JDK's "SHA" digest, with a main that prints digests of a short string and
 * of a fixed byte array, both raw and Base64-encoded.
 */
package com.lanbelor.security.checksum;

import java.security.NoSuchAlgorithmException;

public class SHA extends Checksum {

    public static void main(String[] args) {
        try {
            String to_encode = "test";
            
            int[] bytes = new int[]{169,153,62,54,71,6,129,106,186,62,37,113,120,80,194,108,156,208,216,157};
            byte[] buffer = new byte[bytes.length];

            for (int i = 0 ; i < bytes.length ; i++) {
                // byteValue keeps the low 8 bits, so values above 127 become negative bytes. For
                // example, 200 becomes -56.
                buffer[i] = new Integer(bytes[i]).byteValue();
            }
            
            SHA sha = new SHA();

            // Raw digest bytes are decoded with the default charset, so this line is not readable
            // hex.
            System.out.println(new String(sha.encode(to_encode.getBytes())));
            // getBase64Encoded hashes its input again, so this prints Base64 of a digest of the
            // digest.
            System.out.println(sha.getBase64Encoded(sha.encode(to_encode.getBytes())));
            System.out.println("----------------------------------------");
            System.out.println(new String(sha.encode(buffer)));
            // Hashes buffer once and prints that digest in Base64.
            System.out.println(sha.getBase64Encoded(buffer));
        } catch (Exception e) {
            e.printStackTrace();

        }

    }
    
    /**
     * "SHA" is the JDK alias for SHA-1, which yields a 20-byte digest.
     */
    public SHA() throws NoSuchAlgorithmException {
        super("SHA");
    }
}
