/*
 * Round-trip test of the CMS encryption streams. Setup reads two certificate and private-key pairs
 * from DER files with CertificateReader and puts each pair into an in-memory JKS store under the
 * alias "spirit". The test then encrypts doc.mime for the local certificate through
 * EncryptedOutputStreamCreator and decrypts it with the local private key through
 * EncryptedInputStreamReader. Finally it compares the original and decrypted bytes loaded by
 * readFile. The static fields are filled once by the @BeforeClass method, so that method must run
 * before the test.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.EncryptedInputStreamReader;
import com.lanbelor.security.cryptographie.den.EncryptedOutputStreamCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.crypto.NoSuchPaddingException;
import javax.mail.MessagingException;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class EncryptedOutputStreamTest {

	private static X509Certificate localcert;
	private static PrivateKey localkey;
	private static X509Certificate remotecert;
	private static PrivateKey remotePrivatekey;
	private static KeyStore localjks;
	private static KeyStore remotejks;

	@BeforeClass
	public static void setupCertificates() throws IOException, GeneralSecurityException, MessagingException{
		// Configures log4j with a console appender on the root logger, so log output from the
		// library classes is printed during the test.
		BasicConfigurator.configure();
		localcert = CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert1.der"));
		localkey = CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert1.key.der"));
		
		remotecert = CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert2.der"));
		remotePrivatekey = CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert2.key.der"));
		
		localjks = KeyStore.getInstance("JKS");
		// load(null) initialises an empty keystore; without it setKeyEntry throws
		// KeyStoreException because the store is not yet loaded.
		localjks.load(null);
		
		localjks.setKeyEntry("spirit", localkey, "KEYSTORE_PASSWORD".toCharArray(), new X509Certificate[]{localcert});
		
		remotejks = KeyStore.getInstance("JKS");
		remotejks.load(null);	
		
		remotejks.setKeyEntry("spirit", remotePrivatekey, "KEYSTORE_PASSWORD".toCharArray(), new X509Certificate[]{remotecert});
		
		File docmime = new File("test/testData/DEN/doc.mime");
		FileInputStream fismime = new FileInputStream(docmime);
		// The buffer is sized from the file length, so the int cast only covers files below 2 GiB.
		byte[] bytesdocmime = new byte[(int)docmime.length()];
		int offsetdocmime = 0;
	    int numReaddocmime = 0;
	    // read may return fewer bytes than asked, so the loop repeats until the buffer is full or
	    // read returns -1; if the file ends early, offset stays short and the check below throws.
	    while (offsetdocmime < bytesdocmime.length
	           && (numReaddocmime=fismime.read(bytesdocmime, offsetdocmime, bytesdocmime.length-offsetdocmime)) >= 0) {
	        offsetdocmime += numReaddocmime;
	    }
	    if (offsetdocmime < bytesdocmime.length) {
	        throw new IOException("Could not completely read file "+docmime.getName());
	    }
	    fismime.close();
	}
	
	@Test
	public void testEncryptToByteArray() throws NoSuchAlgorithmException, IOException, NoSuchProviderException, NoSuchPaddingException, CertificateEncodingException, OperatorCreationException, CMSException {
		FileInputStream fin = new FileInputStream("test/testData/DEN/doc.mime");
		File fout = new File("test/testData/DEN/doc.mime.encr");
		byte[] buf = new byte[1024 * 4];
		FileOutputStream fos = new FileOutputStream(fout);
		// The stream is encrypted for localcert, so only localkey can decrypt it in the second
		// half.
		EncryptedOutputStreamCreator ddos = new EncryptedOutputStreamCreator(localcert);
		OutputStream dos = ddos.createCMSOutputStream(fos);
		int len = 0;
		// Copies in 4 KiB chunks and writes only len bytes, because the last chunk is usually
		// partial: a 10000-byte file arrives as 4096, 4096 and 1808.
		while ((len = fin.read(buf)) != -1) {
			dos.write(buf, 0, len);
		}
		dos.flush();
		// The wrapper is closed before fos, so anything it writes on close reaches the file before
		// the file stream is closed.
		dos.close();
		fin.close();
		fos.close();
		
		FileInputStream decFin = new FileInputStream("test/testData/DEN/doc.mime.encr");
		EncryptedInputStreamReader dec = new EncryptedInputStreamReader(localkey, decFin);
		// setupInputStream returns the stream that yields plaintext; the loop below copies it to
		// doc.mime.decr.
		InputStream decFinfin = dec.setupInputStream();
		FileOutputStream decFos = new FileOutputStream("test/testData/DEN/doc.mime.decr");
		len = 0;
		while ((len = decFinfin.read(buf)) != -1) {
			decFos.write(buf, 0, len);
		}
		decFos.flush();
		decFos.close();
		decFin.close();
	
		byte[] bytefis = readFile("test/testData/DEN/doc.mime");
		byte[] bytedecr = readFile("test/testData/DEN/doc.mime.decr");
		// Byte-for-byte equality, including length, proves that encryption followed by decryption
		// is lossless.
		Assert.assertArrayEquals(bytefis, bytedecr);
	}
	
	
	/**
	 * Feeds each byte into MD5Digest and lets doFinal write the 16-byte result into resBuf. Hex
	 * encoding turns that into a 32-character string. Empty input gives the digest of the empty
	 * message.
	 */
	public String doDigest(byte[] data){
		Digest digest = new MD5Digest();		
		
		byte[] resBuf = new byte[digest.getDigestSize()];
		for (int i = 0; i < data.length; i++) {
			digest.update(data[i]);
		}
		
		digest.doFinal(resBuf, 0);
		String resStr  = new String(Hex.encode(resBuf)); 
		return resStr;
	}
	
	/**
	 * Reads the whole file into one array using the same partial-read loop as setup, and throws
	 * IOException if fewer bytes than the file length arrive.
	 */
	public byte[] readFile(String file) throws IOException{
		File f = new File(file);
		FileInputStream fis = new FileInputStream(f);
		byte[] bytes = new byte[(int)f.length()];
		int offset = 0;
	    int numRead = 0;
	    while (offset < bytes.length
	           && (numRead=fis.read(bytes, offset, bytes.length-offset)) >= 0) {
	        offset += numRead;
	    }
	    if (offset < bytes.length) {
	        throw new IOException("Could not completely read file "+f.getName());
	    }
	    fis.close();
	    return bytes;
	}
}
