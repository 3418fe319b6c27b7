/*
 * Test cases that pass files through DENEncryption. The decrypting tests read an encrypted file,
 * call decrypt with either a raw key byte array or a password string, pass the result to
 * verifyDigest and write what it returns. The encrypting tests read a clear file, call encrypt
 * with a password or with a key and a second byte array, and write the output. readFile and
 * writeFile move whole files between disk and byte arrays. Each test builds its own DENEncryption,
 * so the tests share no state, but each needs its input file at the given relative or absolute
 * path.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.ssl.util.Hex;
import org.apache.log4j.BasicConfigurator;
import org.junit.BeforeClass;
import org.junit.Test;

public class PhilipsDENExamples {

	/**
	 * Runs once before any test, so log4j has a console appender for the logging of the code under
	 * test.
	 */
	@BeforeClass
	public static void before() {
	    BasicConfigurator.configure();
	}
	
	@Test
	public void testChoiDecryptSymmetricKey() 
            throws IOException, DENException {

		byte[] file = readFile("test/testData/DEN/dummy_symmkey_digest.p7m");
		DENEncryption decryption = new DENEncryption();
		// The key here is 16 bytes, written as 32 hex digits. decrypt takes the key first and the
		// encrypted bytes second.
		byte[] data = decryption.decrypt(Hex.decode("01ADBEEFDEADBEEFDEADBEEFDEADBEEF"), file);
        byte[] digestedData = decryption.verifyDigest(data);
        
		writeFile(digestedData, "test/testData/DEN/PHILIPSsample.pdf");
	
	}

	
	@Test
	public void testEncryptChoi() throws IOException, DENException {
		byte[] clearFile = readFile("/Users/user/Downloads/DEN/secret");
		DENEncryption enc = new DENEncryption();
		
		byte[] encryptedData = enc.encrypt(clearFile, "spirit");
		
		writeFile(encryptedData, "/Users/user/Downloads/DEN/secret_pass");
		
	}
	

	@Test
	public void testEncryptChoiSymm() throws IOException, DENException {
		byte[] clearFile = readFile("/Users/user/Downloads/DEN/secret");
		DENEncryption enc = new DENEncryption();
		
		// The key is 24 bytes, written as 48 hex digits. The five-byte array is a further argument
		// to this encrypt overload.
		byte[] encryptedData = enc.encrypt(clearFile, Hex.decode("010203040506070801020304050607080102030405060708"), new byte[]{1,2,3,4,5});
		
		writeFile(encryptedData, "/Users/user/Downloads/DEN/secret_symm_256");
		
	}
	
	
	@Test
	public void testChoi() throws IOException, DENException {

		byte[] file = readFile("/Users/user/Downloads/DEN/1246doc.signed.encrypted_pass_256");
		DENEncryption decryption = new DENEncryption();
		byte[] data = decryption.decrypt("1246", file);
        byte[] digestedData = decryption.verifyDigest(data);
        
		writeFile(digestedData, "/Users/user/Downloads/DEN/1246doc.signed.encrypted_pass_256.plain");
	
	}

	
	@Test
	public void testChoi2() throws IOException, DENException {
		byte[] file = readFile("/Users/user/Downloads/DEN/1246doc.signed.encrypted_symm_192");
		DENEncryption dec = new DENEncryption();
		// A 24-byte key, which matches the 192 in the input file name.
		byte[] data = dec.decrypt(Hex.decode("02ADBEEFDEADBEEFDEADBEEFDEADBEEFDEADBEEFDEADBEEF"), file);
        byte[] digestedData = dec.verifyDigest(data);
        
		writeFile(digestedData, "/Users/user/Downloads/DEN/1246doc.signed.encrypted_symm_192.txt");
		
	}
	
	
	@Test
	public void testSimmetrycKeyMailPaul2OfMay2012() 
            throws IOException, DENException {

		byte[] file = readFile("test/testData/DEN/philips/den-test/dummy.pdf_digest_AES 256 bit_Symmetric key (256-bits).p7m");
		DENEncryption dec = new DENEncryption();
		// This key is 32 bytes, 64 hex digits, as the 256-bit case named in the file expects.
		byte[] data = dec.decrypt(Hex.decode("01ADBEEFDEADBEEFDEADBEEFDEADBEEF01ADBEEFDEADBEEFDEADBEEFDEADBEEF"), file);
        byte[] digestedData = dec.verifyDigest(data);
        
		writeFile(digestedData, "test/testData/DEN/philips/den-test/dummy.pdf_digest_AES 256 bit_Symmetric key (256-bits).p7m.pdf");
	
	}
	
	
	@Test
	public void testEncryptedPassword() 
            throws IOException, DENException {

		byte[] file = readFile("test/testData/DEN/sd_sample_password_digest.p7m");
		DENEncryption decryption = new DENEncryption();
		byte[] data = decryption.decrypt("TEST", file);
        byte[] digestedData = decryption.verifyDigest(data);
        
		writeFile(digestedData, "test/testData/DEN/PHILIPSsample.xml");
	}


	/**
	 * Read the file (usually is the crypted one)
	 */
	public byte[] readFile(String file) 
            throws IOException {
	    File f = new File(file);
	    FileInputStream fis = new FileInputStream(f);
	    // The buffer is sized from the file length up front, so an empty file returns an empty
	    // array without any read.
	    byte[] bytes = new byte[(int) f.length()];
	    // Vengono letti dati finché i bytes del file non sono finiti
	    int offset = 0;
	    int numRead = 0;
	    // read may return fewer bytes than asked for, so the loop reads again at the advancing
	    // offset until the buffer is full or read returns -1 at end of stream. For example, a
	    // 10-byte file read as 6 bytes then 4 bytes leaves offset at 10 and ends the loop.
	    while ((offset < bytes.length) && ((numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0))
	      offset += numRead;
	    // Viene verificato che la lettura dei bytes sia corretta
	    if (offset < bytes.length)
	      throw new IOException("Could not completely read file " + f.getName());
	    // Viene chiuso il file
	    fis.close();
	    // Viene fatto il return dell'array di bytes del file stesso
	    return bytes;
	}

	
	/**
	 * Writes the array one byte at a time and reports any exception, including one from opening
	 * the file, as a new IOException.
	 */
	public void writeFile(byte[] data, String filename) 
            throws IOException {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(new File(filename));
			for (int i = 0; i < data.length; i++) {
			    fos.write(data[i]);  
			}
			fos.flush();
			fos.close();
		} catch(Exception e) {
			throw new IOException();
		}
	}
	
}
