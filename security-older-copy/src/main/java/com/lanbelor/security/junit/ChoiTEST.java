/*
 * JUnit tests that run DEN encryption round trips against files on local disk. The encrypt tests
 * read a clear file, digest it, and encrypt the digested bytes with a password, a hex-decoded key
 * plus a byte array, or an X.509 certificate, then write the ciphertext. The decrypt tests read
 * ciphertext, decrypt it with a password, a hex key or a private key from a JKS keystore, pass the
 * result through verifyDigest and write the output. Each test builds its own DENEncryption and
 * shares no state. The encrypt tests always digest before encrypting, and the decrypt tests always
 * verify after decrypting.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.commons.ssl.util.Hex;
import org.junit.Test;

public class ChoiTEST {

	@Test
	public void testEncryptChoi() throws IOException, DENException	{
		//READ DATA
		byte[] clearFile = readFile("/Users/tester/Downloads/DEN/secret");	
		
		DENEncryption enc = new DENEncryption();
		
		// The digest step comes before encryption; the decrypt tests call verifyDigest on
		// decrypted bytes, so the ciphertext they read carries digested content.
		byte[] digData = enc.digest(clearFile);

		// ENCRYPT DATA
		byte[] encryptedData = enc.encrypt(digData, "spirit");
		// WRITE ENCRYPTED TO FILE
		writeFile(encryptedData, "/Users/tester/Downloads/DEN/secret_pass");
	}

	@Test
	public void testEncryptChoiSymm() throws IOException, DENException	{
		//READ DATA
		byte[] clearFile = readFile("/Users/tester/Downloads/DEN/secret");	
		
		DENEncryption enc = new DENEncryption();

		
		byte[] digData = enc.digest(clearFile);

		// ENCRYPT DATA
		byte[] encryptedData = enc.encrypt(digData, 
				Hex.decode("010203040506070801020304050607080102030405060708"),
				new byte[] { 1, 2, 3, 4, 5 });
		// WRITE ENCRYPTED TO FILE
		writeFile(encryptedData, "/Users/tester/Downloads/DEN/secret_symm_256");
	}

	
	
	@Test
	public void testEncryptChoiASymm() throws IOException, DENException, GeneralSecurityException	{
		//READ DATA
		byte[] clearFile = readFile("/Users/tester/Downloads/DEN/secret");
		// READ CERTIFICATE
		X509Certificate cert = CertificateReader
				.readX509(new File("/Users/tester/Downloads/DEN/2/certificate.der"));
		
		DENEncryption enc = new DENEncryption();
		
		byte[] digData = enc.digest(clearFile);

		// ENCRYPT DATA
		byte[] encData = enc.encrypt(digData, cert);
		// WRITE ENCRYPTED TO FILE
		writeFile(encData, "/Users/tester/Downloads/DEN/secret_cert");
	}

	
	
	@Test
	public void testDecryptChoiPassword() throws IOException, DENException	
	{
		//READ DATA
		byte[] encFile = readFile("/Users/tester/Downloads/DEN/2/1246doc.digested.encrypted_pass_256");
		
		DENEncryption enc = new DENEncryption();
		
		// decrypt takes the credential first and the data second, which is the reverse of the
		// argument order for encrypt.
		byte[] myNewData = enc.decrypt("1246", encFile);
		
		// The result of verifyDigest, not the raw decrypted bytes, is what gets written to disk.
		byte[] afterDig = enc.verifyDigest(myNewData);
		
		// WRITE DECRYPTED TO FILE
		writeFile(afterDig, "/Users/tester/Downloads/DEN/2/1246doc.notEncyrpted");

	}

	
	
	@Test
	public void testDecryptChoiWithSymmKey() throws IOException, DENException	
	{
		//READ DATA
		byte[] encFile = readFile("/Users/tester/Downloads/DEN/2/1246doc.digested.encrypted_symm_192");
		
		DENEncryption enc = new DENEncryption();
		
		byte[] myNewData = enc.decrypt(
				Hex.decode("02ADBEEFDEADBEEFDEADBEEFDEADBEEFDEADBEEFDEADBEEF"), 
				encFile);
	
		byte[] afterDig = enc.verifyDigest(myNewData);
	
		
		// WRITE DECRYPTED TO FILE
		writeFile(afterDig, "/Users/tester/Downloads/DEN/2/symmdoc.notEncyrpted");

	}
	
	@Test
	public void testDecryptChoiCert() throws Exception {
		// GET KEYSTORE
		KeyStore ks = KeyStore.getInstance("JKS");
		FileInputStream ksStream = new FileInputStream(new File(
				"/opt/certificates/keystore_EU2014.jks"));
		// The try/finally closes the keystore stream even when load fails, for example on a wrong
		// password or a corrupt file.
		try {
			ks.load(ksStream, "spirit"
					.toCharArray());
		} finally {
			ksStream.close();
		}
		
		// KeyStore.getKey returns null when the alias is absent, and the cast fails if the entry
		// holds a non-private key.
		PrivateKey key = (PrivateKey) ks.getKey("server1", "spirit"
				.toCharArray());
		
		//READ DATA
		byte[] encFile = readFile("/Users/tester/Downloads/DEN/2/1246doc.digested.encrypted_cert_128");
		
		DENEncryption enc = new DENEncryption();
		
		byte[] myNewData = enc.decrypt(key,encFile);
		 
		byte[] afterDig = enc.verifyDigest(myNewData);
		
		// WRITE DECRYPTED TO FILE
		writeFile(afterDig, "/Users/tester/Downloads/DEN/2/asymmdoc.notEncyrpted");
	}
	
	/**
	 * Helper method to read a file.
	 * 
	 * @param file
	 *            - filename to read
	 * @return byte array of the content of the given file
	 * @throws IOException
	 */
	public byte[] readFile(String file) throws IOException {
		File f = new File(file);
		FileInputStream fis = new FileInputStream(f);
		// The buffer is sized from the file length, so the loop below knows exactly how many bytes
		// to expect.
		byte[] bytes = new byte[(int) f.length()];
		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than requested, so offset accumulates until the
		// buffer is full or read returns -1. For example, a 10-byte file read as 6 then 4 bytes
		// ends with offset 10.
		while (offset < bytes.length
				&& (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}
		// If the stream ends before the buffer fills, the partial content is rejected rather than
		// returned.
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ f.getName());
		}
		fis.close();
		return bytes;
	}

	/**
	 * Helper method to write a file.
	 * 
	 * @param data
	 * @param filename
	 * @throws IOException
	 */
	public void writeFile(byte[] data, String filename) throws IOException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(filename));
			// The loop writes one byte per call; an empty array produces an empty file.
			for (int i = 0; i < data.length; i++) {
				fos.write(data[i]);
			}
			fos.flush();
			fos.close();
		} catch (Exception e) {
			// Any failure, including one from close, is rethrown wrapped in an IOException.
			throw new IOException(e);
		} finally {
			// This close repeats the one in the try block, and closing an already closed
			// FileOutputStream has no effect.
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	
}
