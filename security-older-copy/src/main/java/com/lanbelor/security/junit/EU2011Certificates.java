/*
 * Turns DER-encoded certificates and private keys into JKS keystores, and in one test copies a key
 * entry to a second alias inside an existing keystore. createCertificates reads a CA certificate
 * and checks that it is currently valid. It then takes six leaf certificate and key pairs in turn
 * (EHR, PACS and WS, each as client and server). For each pair it validates the two-element chain
 * with CertificateValidator and writes a keystore by creating it empty, saving, reloading, adding
 * the key entry and saving again.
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
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.apache.log4j.BasicConfigurator;
import org.junit.Ignore;
import org.junit.Test;

public class EU2011Certificates
{
	/**
	 * Base directory for every input and output file of createCertificates; test ignores it and
	 * uses an absolute path.
	 */
	private String path = "/Users/jdoe/Documents/Acme/Connectathons/EU2011/certs";

	/**
	 * Edits an existing keystore in place: the key and chain stored under one alias are read and
	 * stored again under a second alias, so the file ends up holding both entries.
	 */
	@Test
	public void test() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("/Users/jdoe/hospital_HISP_keystore.jks"), "spirit".toCharArray());
		// getKey returns null if the alias is absent, and the cast throws ClassCastException if
		// the entry holds a secret key rather than a private key.
		PrivateKey key = (PrivateKey) ks.getKey("direct.hospital.stage.example", "spirit".toCharArray());
		// getCertificateChain returns null when the alias is not a key entry, so the new entry can
		// only be built from an existing private-key entry.
		Certificate[] chain = ks.getCertificateChain("direct.hospital.stage.example");
		
		// The copied entry uses the same password as the keystore, and the store call below
		// overwrites the file it was read from.
		ks.setKeyEntry("ehrvendor_test.direct.hospital.stage.example", key, "spirit".toCharArray(), chain);
		ks.store(new FileOutputStream("/Users/jdoe/hospital_HISP_keystore.jks"), "spirit".toCharArray());
	}

	@Ignore
	@Test
	public void createCertificates() throws IOException, GeneralSecurityException
	{
		BasicConfigurator.configure();

		X509Certificate cacert = CertificateReader.readX509(new File(path + "/ca.der"));
		// checkValidity throws CertificateExpiredException or CertificateNotYetValidException
		// against the current clock, so the method fails before validation if the CA is outside
		// its validity period.
		cacert.checkValidity();
		CertificateValidator v = new CertificateValidator();
		v.setCertificate(cacert);
		v.validate(true);

		//EHR CLIENT
		//Create/Read EHR-cert
		X509Certificate ehr_cert_client = CertificateReader.readX509(new File(path + "/EHR_Client/acme-ehr-client.der"));
		PrivateKey ehr_key_client = CertificateReader.readPrivateKey(new File(path + "/EHR_Client/ehr_client.key.der"));

		//EHR CHAIN OF CERTyFICATES
		X509Certificate[] arr = new X509Certificate[2];
		arr[0] = ehr_cert_client;
		arr[1] = cacert;
		CertificateValidator v1 = new CertificateValidator();
		v1.setCertificates(arr);
		// If validation throws, the method ends before this pair's keystore or any later file is
		// written.
		v1.validate(true);

		//EHR
		//create keystore n insert
		KeyStore ehr_client_ks = KeyStore.getInstance("JKS");
		// A KeyStore must be loaded before use; a null stream gives an empty store.
		ehr_client_ks.load(null, "spirit".toCharArray());
		// The empty store is written and read back, and the final store overwrites the same file
		// with the key entry added.
		ehr_client_ks.store(new FileOutputStream(new File(path + "/EHR_Client/2011_ehr_client_keystore.jks")), "spirit".toCharArray());
		ehr_client_ks.load(new FileInputStream(new File(path + "/EHR_Client/2011_ehr_client_keystore.jks")), "spirit".toCharArray());
		// The entry password equals the store password; the alias ehr is used again for the server
		// keystore, which goes to a separate file.
		ehr_client_ks.setKeyEntry("ehr", ehr_key_client, "spirit".toCharArray(), arr);
		ehr_client_ks.store(new FileOutputStream(new File(path + "/EHR_Client/2011_ehr_client_keystore.jks")), "spirit".toCharArray());

		//EHR
		//Create/Read EHR-cert
		X509Certificate ehr_cert_server = CertificateReader.readX509(new File(path + "/EHR/acme-ehr.der"));
		PrivateKey ehr_key_server = CertificateReader.readPrivateKey(new File(path + "/EHR/ehr_key.der"));

		//EHR CHAIN OF CERTyFICATES
		X509Certificate[] arr1 = new X509Certificate[2];
		arr1[0] = ehr_cert_server;
		arr1[1] = cacert;
		CertificateValidator v2 = new CertificateValidator();
		v2.setCertificates(arr1);
		// The server chain is validated by a new validator, separate from the client one.
		v2.validate(true);

		//EHR
		//create keystore and insert
		KeyStore ehr_ks = KeyStore.getInstance("JKS");
		ehr_ks.load(null, "spirit".toCharArray());
		ehr_ks.store(new FileOutputStream(new File(path + "/EHR/2011_ehr_keystore.jks")), "spirit".toCharArray());
		ehr_ks.load(new FileInputStream(new File(path + "/EHR/2011_ehr_keystore.jks")), "spirit".toCharArray());
		ehr_ks.setKeyEntry("ehr", ehr_key_server, "spirit".toCharArray(), arr1);
		ehr_ks.store(new FileOutputStream(new File(path + "/EHR/2011_ehr_keystore.jks")), "spirit".toCharArray());

		//PACS CLIENT
		//Create/Read PACS-cert
		X509Certificate pacs_cert_client = CertificateReader.readX509(new File(path + "/PACS_Client/acme-pacs-client.der"));
		PrivateKey pacs_key_client = CertificateReader.readPrivateKey(new File(path + "/PACS_Client/pacs_client.key.der"));

		//PACS CHAIN OF CERTyFICATES
		X509Certificate[] arr2 = new X509Certificate[2];
		arr2[0] = pacs_cert_client;
		arr2[1] = cacert;
		CertificateValidator v3 = new CertificateValidator();
		v3.setCertificates(arr2);
		// Same validation step for the PACS client chain; PACS and WS stores follow the EHR
		// sequence exactly.
		v3.validate(true);

		//PACS
		//create keystore and insert
		KeyStore pacs_client_ks = KeyStore.getInstance("JKS");
		pacs_client_ks.load(null, "spirit".toCharArray());
		pacs_client_ks.store(new FileOutputStream(new File(path + "/PACS_Client/2011_pacs_client_keystore.jks")), "spirit".toCharArray());
		pacs_client_ks.load(new FileInputStream(new File(path + "/PACS_Client/2011_pacs_client_keystore.jks")), "spirit".toCharArray());
		pacs_client_ks.setKeyEntry("pacs", pacs_key_client, "spirit".toCharArray(), arr2);
		pacs_client_ks.store(new FileOutputStream(new File(path + "/PACS_Client/2011_pacs_client_keystore.jks")), "spirit".toCharArray());

		//PACS SERVER
		//Create/Read PACS-cert
		X509Certificate pacs_cert_server = CertificateReader.readX509(new File(path + "/PACS/acme-pacs.der"));
		PrivateKey pacs_key_server = CertificateReader.readPrivateKey(new File(path + "/PACS/pacs_key.der"));

		//PACS CHAIN OF CERTyFICATES
		X509Certificate[] arr3 = new X509Certificate[2];
		arr3[0] = pacs_cert_server;
		arr3[1] = cacert;
		CertificateValidator v4 = new CertificateValidator();
		v4.setCertificates(arr3);
		v4.validate(true);

		//PACS
		//create keystore and insert
		KeyStore pacs_ks = KeyStore.getInstance("JKS");
		pacs_ks.load(null, "spirit".toCharArray());
		pacs_ks.store(new FileOutputStream(new File(path + "/PACS/2011_pacs_keystore.jks")), "spirit".toCharArray());
		pacs_ks.load(new FileInputStream(new File(path + "/PACS/2011_pacs_keystore.jks")), "spirit".toCharArray());
		// The alias pacs is shared by the PACS client and server keystores.
		pacs_ks.setKeyEntry("pacs", pacs_key_server, "spirit".toCharArray(), arr3);
		pacs_ks.store(new FileOutputStream(new File(path + "/PACS/2011_pacs_keystore.jks")), "spirit".toCharArray());

		//Create/Read WS-cert
		X509Certificate ws_cert_client = CertificateReader.readX509(new File(path + "/WS_Client/acme-ws-client.der"));
		PrivateKey ws_key_client = CertificateReader.readPrivateKey(new File(path + "/WS_Client/ws_client.key.der"));

		//chain of certificates
		X509Certificate[] arr4 = new X509Certificate[2];
		arr4[0] = ws_cert_client;
		arr4[1] = cacert;
		CertificateValidator v5 = new CertificateValidator();
		v5.setCertificates(arr4);
		v5.validate(true);

		//WS
		//create keystore and insert
		KeyStore ws_client_ks = KeyStore.getInstance("JKS");
		ws_client_ks.load(null, "spirit".toCharArray());
		ws_client_ks.store(new FileOutputStream(new File(path + "/WS_Client/2011_ws_client_keystore.jks")), "spirit".toCharArray());
		ws_client_ks.load(new FileInputStream(new File(path + "/WS_Client/2011_ws_client_keystore.jks")), "spirit".toCharArray());
		// The alias ws is shared by both WS keystores, each written to its own directory.
		ws_client_ks.setKeyEntry("ws", ws_key_client, "spirit".toCharArray(), arr4);
		ws_client_ks.store(new FileOutputStream(new File(path + "/WS_Client/2011_ws_client_keystore.jks")), "spirit".toCharArray());

		//WS SERVER
		//Create/Read WS-cert
		X509Certificate ws_cert_server = CertificateReader.readX509(new File(path + "/WS/acme-ws.der"));
		PrivateKey ws_key_server = CertificateReader.readPrivateKey(new File(path + "/WS/ws_key.der"));

		//chain of certificates
		X509Certificate[] arr5 = new X509Certificate[2];
		arr5[0] = ws_cert_server;
		arr5[1] = cacert;
		CertificateValidator v6 = new CertificateValidator();
		v6.setCertificates(arr5);
		v6.validate(true);

		//WS
		//create keystore and insert
		KeyStore ws_ks = KeyStore.getInstance("JKS");
		ws_ks.load(null, "spirit".toCharArray());
		ws_ks.store(new FileOutputStream(new File(path + "/WS/2011_ws_keystore.jks")), "spirit".toCharArray());
		ws_ks.load(new FileInputStream(new File(path + "/WS/2011_ws_keystore.jks")), "spirit".toCharArray());
		ws_ks.setKeyEntry("ws", ws_key_server, "spirit".toCharArray(), arr5);
		// No truststore is written; the CA certificate appears only as the second element of each
		// keystore's chain.
		ws_ks.store(new FileOutputStream(new File(path + "/WS/2011_ws_keystore.jks")), "spirit".toCharArray());
	}
}
