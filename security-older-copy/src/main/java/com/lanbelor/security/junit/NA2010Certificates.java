/*
 * Builds JKS keystore files from DER-encoded certificates and private keys read with
 * CertificateReader. Each method creates an empty store, writes it to a file, reloads it from that
 * file, adds a key entry whose chain is the party certificate followed by the CA certificate, and
 * writes it again. The two private helpers wrap store and load so that the file stream is closed
 * even when the keystore call throws. test1 and test also run CertificateValidator on two-element
 * chains before building stores.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class NA2010Certificates {
	
	/**
	 * The finally block closes the stream even if store throws; FileOutputStream truncates an
	 * existing file, so the previous contents are replaced.
	 */
	private static void storeKeyStore(KeyStore ks, File file, char[] password) throws IOException, GeneralSecurityException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			ks.store(out, password);
		} finally {
			out.close();
		}
	}
	
	/**
	 * load replaces everything in the KeyStore with the file's contents, so entries added before a
	 * load are discarded; this is why entries are set only after reloading.
	 */
	private static void loadKeyStore(KeyStore ks, File file, char[] password) throws IOException, GeneralSecurityException {
		FileInputStream in = new FileInputStream(file);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
	}
	
	@Test
	public void test2() throws Exception{
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/cert_demo_stockholm/cacert.der"));
		X509Certificate frcert = CertificateReader.readX509(new File("/Users/someuser/cert_demo_stockholm/frcert.der"));
		X509Certificate ukcert = CertificateReader.readX509(new File("/Users/someuser/cert_demo_stockholm/ukcert.der"));
		
		PrivateKey ukkey = CertificateReader.readPrivateKey(new File("/Users/someuser/cert_demo_stockholm/ukkey.der"));
		PrivateKey frkey = CertificateReader.readPrivateKey(new File("/Users/someuser/cert_demo_stockholm/frkey.der"));
		
		// Index 0 holds the certificate matching the private key and index 1 its CA, which is the
		// leaf-first order KeyStore uses for a key entry's chain.
		X509Certificate[] ukarr = new X509Certificate[2];
		ukarr[0] = ukcert;
		ukarr[1] = cacert;
		
		X509Certificate[] frarr = new X509Certificate[2];
		frarr[0] = frcert;
		frarr[1] = cacert;
		
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		// Writing the empty store first creates the file, so the loadKeyStore call on the next
		// line can open it even on a first run.
		storeKeyStore(ks, new File("/Users/someuser/Desktop/uk_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		loadKeyStore(ks, new File("/Users/someuser/Desktop/uk_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// The entry is protected with the same password as the store; reading the key back later
		// needs this password.
		ks.setKeyEntry("uk", ukkey, "KEYSTORE_PASSWORD".toCharArray(), ukarr);
		// Overwrites the empty file with the store now holding the "uk" entry.
		storeKeyStore(ks, new File("/Users/someuser/Desktop/uk_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());

		KeyStore ks1 = KeyStore.getInstance("JKS");
		ks1.load(null, "KEYSTORE_PASSWORD".toCharArray());
		storeKeyStore(ks1, new File("/Users/someuser/Desktop/fr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());

		loadKeyStore(ks1, new File("/Users/someuser/Desktop/fr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// Same sequence as for ks: the "fr" key entry is added after the reload so that the load
		// does not wipe it out.
		ks1.setKeyEntry("fr", frkey, "KEYSTORE_PASSWORD".toCharArray(), frarr);
		storeKeyStore(ks1, new File("/Users/someuser/Desktop/fr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());

		
	
	}

	
	public void test1() throws IOException, GeneralSecurityException{
		X509Certificate ehr_cert = CertificateReader.readX509(new File("/Users/someuser/C/my/ehr/EHR_VENDOR.example.der"));
	
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/C/my/common/cacert.der"));
		
		//Validate the certs:
		X509Certificate[] arr = new X509Certificate[2];
		// The validator receives the CA at index 0 and the leaf at index 1, the reverse of the
		// chain2 layout below.
		arr[1] = ehr_cert;
		arr[0] = cacert;
		CertificateValidator val = new CertificateValidator();
		val.setCertificates(arr);
		// If validate throws, no keystore file below is written.
		val.validate(true);
		
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		ks.store(new FileOutputStream(new File("/Users/someuser/truststore.jks")), "KEYSTORE_PASSWORD".toCharArray());
	
		ks.load(new FileInputStream(new File("/Users/someuser/truststore.jks")), "KEYSTORE_PASSWORD".toCharArray());
		
		X509Certificate[] chain2 = new X509Certificate[2];
		chain2[1] = cacert;
		chain2[0] = ehr_cert;
		
		KeyStore ehr_ks = KeyStore.getInstance("JKS");
		ehr_ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		// Writes the empty store and then reloads it, so the file exists even though no entry is
		// added in this method.
		ehr_ks.store(new FileOutputStream(new File("/Users/someuser/keystoreEHR.jks")), "KEYSTORE_PASSWORD".toCharArray());
		ehr_ks.load(new FileInputStream(new File("/Users/someuser/keystoreEHR.jks")), "KEYSTORE_PASSWORD".toCharArray());
	
	
	}
	
	public void test() throws IOException, GeneralSecurityException{
		X509Certificate ehr_cert = CertificateReader.readX509(new File("/Users/someuser/C/my/ehr/EHR_VENDOR.example.der"));
		PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/someuser/C/my/ehr/ehr_key.der"));
		
		X509Certificate pacs_cert = CertificateReader.readX509(new File("/Users/someuser/C/my/pacs/PACS_VENDOR.example.der"));
		PrivateKey pacs_key = CertificateReader.readPrivateKey(new File("/Users/someuser/C/my/pacs/pacs_key.der"));
		
		X509Certificate ws_cert = CertificateReader.readX509(new File("/Users/someuser/C/my/ws/WS_VENDOR.example.der"));
		PrivateKey ws_key = CertificateReader.readPrivateKey(new File("/Users/someuser/C/my/ws/ws_key.der"));
		
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/C/my/common/cacert.der"));
		
		//Validate the certs:
		CertificateValidator val = new CertificateValidator();
		// Each chain puts a party certificate at index 0 and the shared cacert at index 1, and
		// each chain gets its own CertificateValidator.
		X509Certificate[] chain = new X509Certificate[2];
		chain[1] = cacert;
		chain[0] = ws_cert;
		val.setCertificates(chain);
		val.validate(true);
		
		CertificateValidator val1 = new CertificateValidator();
		X509Certificate[] chain1 = new X509Certificate[2];
		chain1[1] = cacert;
		chain1[0] = pacs_cert;
		val1.setCertificates(chain1);
		val1.validate(true);
		
		CertificateValidator val2 = new CertificateValidator();
		X509Certificate[] chain2 = new X509Certificate[2];
		chain2[1] = cacert;
		chain2[0] = ehr_cert;
		val2.setCertificates(chain2);
		val2.validate(true);
		
		KeyStore ehr_ks = KeyStore.getInstance("JKS");
		ehr_ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		// Relative file names resolve against the process working directory.
		storeKeyStore(ehr_ks, new File("EHR_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		loadKeyStore(ehr_ks, new File("EHR_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		KeyStore pacs_ks = KeyStore.getInstance("JKS");
		pacs_ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		storeKeyStore(pacs_ks, new File("PACS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		loadKeyStore(pacs_ks, new File("PACS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
	
		KeyStore ws_ks = KeyStore.getInstance("JKS");
		ws_ks.load(null, "KEYSTORE_PASSWORD".toCharArray());
		storeKeyStore(ws_ks, new File("WS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		loadKeyStore(ws_ks, new File("WS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());	
	
		// The entries are added after all three reloads, because a later load would discard them;
		// each alias receives its own key together with the matching chain.
		ehr_ks.setKeyEntry("ehr", ehr_key, "KEYSTORE_PASSWORD".toCharArray(), chain2);
		pacs_ks.setKeyEntry("pacs", pacs_key, "KEYSTORE_PASSWORD".toCharArray(), chain1);
		ws_ks.setKeyEntry("ws", ws_key, "KEYSTORE_PASSWORD".toCharArray(), chain);
	
		// The final stores overwrite the empty files written earlier with stores holding one key
		// entry each.
		storeKeyStore(ehr_ks, new File("EHR_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		storeKeyStore(pacs_ks, new File("PACS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
		storeKeyStore(ws_ks, new File("WS_Keystore_chicago_2010.jks"), "KEYSTORE_PASSWORD".toCharArray());
	
	}
	
}
