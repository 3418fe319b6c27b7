/*
 * Produces a truststore and a keystore JKS file for each of three parties, one per @Test method.
 * Each method reads a CA certificate, a party certificate and a private key from DER files with
 * CertificateReader. Every store follows the same sequence: create it empty, write it, reload it
 * from that file, add entries, and write it again. The truststore gets trusted-certificate entries
 * for the CA and the party; the keystore gets one key entry with the chain party certificate then
 * CA. The methods share no state and write into separate directories, so their order does not
 * matter.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class NA2011Certificates {
		
	@Test
	public void createEHR() throws Exception{
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ca.cert.der"));
		X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/EHR_Vendor-Partner_0.cert.der"));
		
		PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/EHR_Vendor-Partner_0.key.der"));
	
		
		// Holds only trusted-certificate entries, with no private key.
		KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		// Writing the empty store first creates the file; without it the FileInputStream on the
		// next load throws FileNotFoundException on a first run.
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		// load discards the current contents and reads the file back, so the entries must be added
		// after this line.
		truststore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// setCertificateEntry stores a certificate without a key; setting the same alias again
		// replaces the earlier entry.
		truststore.setCertificateEntry("ca", cacert);
		truststore.setCertificateEntry("ehr", ehrcert);
		// FileOutputStream truncates the file, so it ends up containing the store with both
		// certificate entries.
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		
		keystore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// The chain starts with the party certificate, which matches ehr_key, followed by the CA;
		// the key is protected with the store password.
		keystore.setKeyEntry("ehr", ehr_key, "KEYSTORE_PASSWORD".toCharArray(), new X509Certificate[]{ehrcert, cacert});
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/EHR_Vendor-Partner_0/ehr_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
	}
	
	@Test
	public void createPACS() throws Exception{
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/ca.cert.der"));
		// Here ehrcert and ehr_key hold the certificate and key from the PACS directory.
		X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/PACS_Vendor-Partner_0.cert.der"));
		
		PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/PACS_Vendor-Partner_0.key.der"));
	
		
		KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		truststore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		truststore.setCertificateEntry("ca", cacert);
		// The PACS certificate is stored under the alias "pacs", alongside "ca".
		truststore.setCertificateEntry("pacs", ehrcert);
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		
		keystore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// The key entry uses the alias "pacs", the same name as the certificate entry in the
		// separate truststore file.
		keystore.setKeyEntry("pacs", ehr_key, "KEYSTORE_PASSWORD".toCharArray(), new X509Certificate[]{ehrcert, cacert});
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/PACS_Vendor-Partner_0/pacs_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
	}
	
	@Test
	public void createWS() throws Exception{
		X509Certificate cacert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ca.cert.der"));
		// Here ehrcert and ehr_key hold the certificate and key from the WS directory.
		X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/WS_Vendor-Partner_0.cert.der"));
		
		PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/WS_Vendor-Partner_0.key.der"));
	
		
		KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		truststore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		truststore.setCertificateEntry("ca", cacert);
		// The WS certificate is stored under the alias "pacs", while the key entry below uses
		// "ws"; the two aliases sit in different files, so they do not collide.
		truststore.setCertificateEntry("pacs", ehrcert);
		truststore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_truststore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "KEYSTORE_PASSWORD".toCharArray());
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		
		
		keystore.load(new FileInputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
		// The key entry uses the chain WS certificate then CA, stored under the alias "ws" with
		// the store password.
		keystore.setKeyEntry("ws", ehr_key, "KEYSTORE_PASSWORD".toCharArray(), new X509Certificate[]{ehrcert, cacert});
		keystore.store(new FileOutputStream("/Users/someuser/Documents/Vendor/Connectathons/CAT Chicago 2011/WS_Vendor-Partner_0/ws_keystore.jks"), "KEYSTORE_PASSWORD".toCharArray());
	}
	
}
