/*
 * Decrypts one file through DENEncryption with a key taken from a JKS keystore, writes the result
 * to disk and asserts that it differs from the input bytes. A truststore and a keystore are each
 * opened from a file and loaded with a password, and their streams are closed in finally blocks.
 * readFile and writeFile copy whole files to and from byte arrays.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class ScrapbookReini2013 {

    @Test
    public void test()
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, DENException {
        
        DENEncryption enc = new DENEncryption();
        byte[] file = readFile("/Users/user/Downloads/1.3.6.1.4.1.29912.3.141466831.21.1_encrypted.zip");
        
        // Prepare the truststore.jks
        KeyStore ts = KeyStore.getInstance("JKS");
        FileInputStream tsIn = new FileInputStream("/opt/jboss/server/spirit_2013/conf/truststore.jks");
        try {
            // The stream is closed in finally, so it is released even when load rejects the
            // password or the file format.
            ts.load(tsIn, "TRUSTSTORE_PASSWORD".toCharArray());
        } finally {
            tsIn.close();
        }
        
        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream ksIn = new FileInputStream("/opt/jboss/server/spirit_2013/conf/keystore.jks");
        try {
            ks.load(ksIn, "KEYSTORE_PASSWORD".toCharArray());
        } finally {
            ksIn.close();
        }
        
        // Alongside the encrypted bytes, decrypt receives the loaded keystore, the entry alias "1"
        // and the keystore password.
        byte[] decrypt = enc.decrypt(file, ks, "1", "KEYSTORE_PASSWORD");
        writeFile(decrypt, "/Users/user/decrypted.zip");
        
        // The decrypted content is not the encrypted file
        Assert.assertFalse(Arrays.equals(file, decrypt));
        
    }

	
	/**
	 * Read the file (usually is the crypted one)
	 */
	public byte[] readFile(String file) 
            throws IOException {
	    File f = new File(file);
	    FileInputStream fis = new FileInputStream(f);
	    byte[] bytes = new byte[(int) f.length()];
	    // Vengono letti dati finché i bytes del file non sono finiti
	    int offset = 0;
	    int numRead = 0;
	    // read may return fewer bytes than requested, so offset advances until the buffer is full
	    // or read returns -1 at end of stream.
	    while ((offset < bytes.length) && ((numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0))
	      offset += numRead;
	    // Viene verificato che la lettura dei bytes sia corretta
	    if (offset < bytes.length) {
	    	// The stream is closed before throwing, so a short read does not leave the file open.
	    	fis.close();
	        throw new IOException("Could not completely read file " + f.getName());
	    }
	    // Viene chiuso il file
	    fis.close();
	    return bytes;
	}

	
	public void writeFile(byte[] data, String filename) 
            throws IOException {
		FileOutputStream fos = null;
		try {
			// Any exception from opening or writing is rethrown as an IOException that carries the
			// file name and the original cause.
			fos = new FileOutputStream(new File(filename));
			for (int i = 0; i < data.length; i++) {
			    fos.write(data[i]);  
			}
			fos.flush();
			fos.close();
		} catch(Exception e) {
			// Any failure becomes an IOException that keeps the original cause.
			throw new IOException("Could not write file " + filename, e);
		} finally {
			// fos stays null when opening failed, so the finally block closes only a stream that
			// was actually opened.
			if (fos != null) {
				fos.close();
			}
		}
	}

    
}
