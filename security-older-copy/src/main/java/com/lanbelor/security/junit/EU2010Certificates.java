/*
 * Builds Java keystore (JKS) files from DER-encoded certificates and private keys on disk, each
 * holding one key entry whose chain is the leaf certificate followed by a shared CA certificate.
 * Every keystore is produced by the same sequence: create an empty in-memory store, write it to
 * its target file, read that file back, add the key entry, then write the file again. create2012
 * and createArnold write these keystores directly. createCertificates first validates the CA and
 * each chain with CertificateValidator and ends by writing a truststore. The key entries use the
 * same password as their keystores, and log4j is configured at the start of each method.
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

import org.apache.log4j.BasicConfigurator;
import org.junit.Ignore;
import org.junit.Test;

public class EU2010Certificates
{
	/**
	 * Base directory for the input files of create2012 and createCertificates; createArnold uses
	 * absolute paths instead, and create2012 writes its keystores to a fixed directory outside
	 * this one.
	 */
	private String path = "/Users/jdoe/Downloads/certEpsos";

	/**
	 * Reads four certificates and three keys, pairs each key with its own certificate plus the
	 * common CA certificate, and writes three keystores; it is a JUnit test, so it runs with the
	 * suite and needs all seven input files present.
	 */
	@Test
	public void create2012() throws Exception
	{
		// Attaches a console appender to the root log4j logger, so any log output produced during
		// the run is printed; each call adds another appender to the same JVM.
		BasicConfigurator.configure();

		// This certificate is the CA and is the second element of all three chains below.
		X509Certificate cacert = CertificateReader.readX509(path + "/432.der");
		X509Certificate ehrcert = CertificateReader.readX509(path + "/ncpcons.der");

		X509Certificate wscert = CertificateReader.readX509(path + "/ncpsign.der");

		X509Certificate pacscert = CertificateReader.readX509(path + "/594.der");

		//private keys
		PrivateKey ehrkey = CertificateReader.readPrivateKey(path + "/ncpcons.key.der");

		PrivateKey wskey = CertificateReader.readPrivateKey(path + "/ncpsign.key.der");

		PrivateKey pacskey = CertificateReader.readPrivateKey(path + "/594.key.der");

		//EHR CHAIN OF Q
		X509Certificate[] eharr = new X509Certificate[2];
		// setKeyEntry needs the chain to start with the certificate matching the private key, so
		// the leaf goes at index 0 and the issuing CA at index 1.
		eharr[0] = ehrcert;
		eharr[1] = cacert;

		//PACS CHAIN OF Q
		X509Certificate[] pacsarr = new X509Certificate[2];
		pacsarr[0] = pacscert;
		pacsarr[1] = cacert;

		//WS CHAIN OF Q
		X509Certificate[] wsarr = new X509Certificate[2];
		wsarr[0] = wscert;
		wsarr[1] = cacert;

		//EHR

		//create keystore n insert
		KeyStore ehr_server_ks = KeyStore.getInstance("JKS");
		// Loading with a null stream initialises an empty keystore; without a load, setKeyEntry
		// and store throw KeyStoreException.
		ehr_server_ks.load(null, "spirit".toCharArray());
		// The empty store is written to the file and immediately reloaded from it, so the key
		// entry is added to what is on disk; the store two steps later overwrites the file with
		// the entry included.
		ehr_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpcons_keystore_EU2012.jks")), "spirit".toCharArray());
		ehr_server_ks.load(new FileInputStream(new File("/Users/jdoe/Downloads/epsos_ncpcons_keystore_EU2012.jks")), "spirit".toCharArray());
		// The key is stored under this alias with the keystore password reused as the entry
		// password, so anything opening the file needs only one secret.
		ehr_server_ks.setKeyEntry("ncpcons", ehrkey, "spirit".toCharArray(), eharr);
		ehr_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpcons_keystore_EU2012.jks")), "spirit".toCharArray());

		//PACS

		//create keystore n insert
		KeyStore pacs_server_ks = KeyStore.getInstance("JKS");
		pacs_server_ks.load(null, "spirit".toCharArray());
		pacs_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpserv_keystore_EU2012.jks")), "spirit".toCharArray());
		pacs_server_ks.load(new FileInputStream(new File("/Users/jdoe/Downloads/epsos_ncpserv_keystore_EU2012.jks")), "spirit".toCharArray());
		// Same create, write, reload, insert and write sequence as for ncpcons, using the pacs
		// chain and the alias ncpserv.
		pacs_server_ks.setKeyEntry("ncpserv", pacskey, "spirit".toCharArray(), pacsarr);
		pacs_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpserv_keystore_EU2012.jks")), "spirit".toCharArray());

		//WS

		//create keystore n insert
		KeyStore ws_server_ks = KeyStore.getInstance("JKS");
		ws_server_ks.load(null, "spirit".toCharArray());
		ws_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpsign_keystore_EU2012.jks")), "spirit".toCharArray());
		ws_server_ks.load(new FileInputStream(new File("/Users/jdoe/Downloads/epsos_ncpsign_keystore_EU2012.jks")), "spirit".toCharArray());
		// The alias nscpsign is what readers of this keystore must look up, whatever the file name
		// says.
		ws_server_ks.setKeyEntry("nscpsign", wskey, "spirit".toCharArray(), wsarr);
		ws_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Downloads/epsos_ncpsign_keystore_EU2012.jks")), "spirit".toCharArray());
	}

	@Ignore
	@Test
	public void createArnold() throws Exception
	{
		BasicConfigurator.configure();
		X509Certificate cacert = CertificateReader.readX509("/Users/jdoe/Bexley/newcert_client/cacert.crt.der");

		X509Certificate clientcert = CertificateReader.readX509("/Users/jdoe/Bexley/newcert_client/cert.der");

		//private keys
		PrivateKey key_client = CertificateReader.readPrivateKey("/Users/jdoe/Bexley/newcert_client/privkey.der");

		//EHR CHAIN OF Q
		X509Certificate[] arr = new X509Certificate[2];
		arr[0] = clientcert;
		arr[1] = cacert;

		//EHR

		//create keystore n insert
		KeyStore ehr_server_ks = KeyStore.getInstance("JKS");
		ehr_server_ks.load(null, "bexley".toCharArray());
		ehr_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Bexley/newcert_client/CLIENTkeystore.jks")), "bexley".toCharArray());
		ehr_server_ks.load(new FileInputStream(new File("/Users/jdoe/Bexley/newcert_client/CLIENTkeystore.jks")), "bexley".toCharArray());
		// The chain is client certificate then CA, stored under the alias item.
		ehr_server_ks.setKeyEntry("item", key_client, "bexley".toCharArray(), arr);
		ehr_server_ks.store(new FileOutputStream(new File("/Users/jdoe/Bexley/newcert_client/CLIENTkeystore.jks")), "bexley".toCharArray());
	}

	/**
	 * Not annotated as a test, so it runs only when called directly. It validates the CA, then
	 * handles six certificate/key pairs in fixed order (EHR, PACS, WS, each as client then
	 * server). Each pair's chain is validated before its keystore is written, and a truststore is
	 * written last.
	 */
	public void createCertificates() throws IOException, GeneralSecurityException
	{
		BasicConfigurator.configure();

		X509Certificate cacert = CertificateReader.readX509(new File(path + "/cacert.der"));
		// the CA certificate has to be currently valid
		cacert.checkValidity();
		// The CA is validated on its own through setCertificate; every later validator receives a
		// two-element chain through setCertificates.
		CertificateValidator v = new CertificateValidator();
		v.setCertificate(cacert);
		// If validation throws, the method stops here before any keystore file is written; the
		// same holds for each later validate call and the files after it.
		v.validate(true);

		//Create/Read EHR-cert
		X509Certificate ehr_cert_client = CertificateReader.readX509(new File(path + "/client/EHR/spirit_ehr.der"));
		PrivateKey ehr_key_client = CertificateReader.readPrivateKey(new File(path + "/client/EHR/privkey.der"));

		//EHR CHAIN OF Q
		X509Certificate[] arr = new X509Certificate[2];
		arr[0] = ehr_cert_client;
		arr[1] = cacert;
		// A new validator is created for every chain, so no state carries over from an earlier
		// validation.
		CertificateValidator v1 = new CertificateValidator();
		v1.setCertificates(arr);
		v1.validate(true);

		//EHR
		//create keystore n insert
		KeyStore ehr_client_ks = KeyStore.getInstance("JKS");
		ehr_client_ks.load(null, "spirit".toCharArray());
		ehr_client_ks.store(new FileOutputStream(new File(path + "/client/EHR/ehr_client_keystore.jks")), "spirit".toCharArray());
		ehr_client_ks.load(new FileInputStream(new File(path + "/client/EHR/ehr_client_keystore.jks")), "spirit".toCharArray());
		// Client and server stores both use the alias ehr; they go to separate files under
		// client/EHR and server/EHR, so the names do not collide.
		ehr_client_ks.setKeyEntry("ehr", ehr_key_client, "spirit".toCharArray(), arr);
		ehr_client_ks.store(new FileOutputStream(new File(path + "/client/EHR/ehr_client_keystore.jks")), "spirit".toCharArray());

		//Create/Read EHR-cert
		X509Certificate ehr_cert_server = CertificateReader.readX509(new File(path + "/server/EHR/cert.der"));
		PrivateKey ehr_key_server = CertificateReader.readPrivateKey(new File(path + "/server/EHR/privkey.der"));

		//EHR CHAIN OF Q
		arr[0] = ehr_cert_server;
		arr[1] = cacert;
		CertificateValidator v2 = new CertificateValidator();
		v2.setCertificates(arr);
		v2.validate(true);

		//EHR
		//create keystore n insert
		KeyStore ehr_server_ks = KeyStore.getInstance("JKS");
		ehr_server_ks.load(null, "spirit".toCharArray());
		ehr_server_ks.store(new FileOutputStream(new File(path + "/server/EHR/ehr_server_keystore.jks")), "spirit".toCharArray());
		ehr_server_ks.load(new FileInputStream(new File(path + "/server/EHR/ehr_server_keystore.jks")), "spirit".toCharArray());
		ehr_server_ks.setKeyEntry("ehr", ehr_key_server, "spirit".toCharArray(), arr);
		ehr_server_ks.store(new FileOutputStream(new File(path + "/server/EHR/ehr_server_keystore.jks")), "spirit".toCharArray());

		//Create/Read PACS-cert
		X509Certificate pacs_cert_client = CertificateReader.readX509(new File(path + "/client/PACS/spirit_pacs.der"));
		PrivateKey pacs_key_client = CertificateReader.readPrivateKey(new File(path + "/client/PACS/privkey.der"));

		//PACS CHAIN OF Q
		arr[0] = pacs_cert_client;
		arr[1] = cacert;
		CertificateValidator v3 = new CertificateValidator();
		v3.setCertificates(arr);
		v3.validate(true);

		//PACS
		//create keystore n insert
		KeyStore pacs_client_ks = KeyStore.getInstance("JKS");
		pacs_client_ks.load(null, "spirit".toCharArray());
		pacs_client_ks.store(new FileOutputStream(new File(path + "/client/PACS/pacs_client_keystore.jks")), "spirit".toCharArray());
		pacs_client_ks.load(new FileInputStream(new File(path + "/client/PACS/pacs_client_keystore.jks")), "spirit".toCharArray());
		pacs_client_ks.setKeyEntry("pacs", pacs_key_client, "spirit".toCharArray(), arr);
		pacs_client_ks.store(new FileOutputStream(new File(path + "/client/PACS/pacs_client_keystore.jks")), "spirit".toCharArray());

		//Create/Read PACS-cert
		X509Certificate pacs_cert_server = CertificateReader.readX509(new File(path + "/server/PACS/cert.der"));
		PrivateKey pacs_key_server = CertificateReader.readPrivateKey(new File(path + "/server/PACS/privkey.der"));

		//PACS CHAIN OF Q
		arr[0] = pacs_cert_server;
		arr[1] = cacert;
		CertificateValidator v4 = new CertificateValidator();
		v4.setCertificates(arr);
		v4.validate(true);

		//PACS
		//create keystore n insert
		KeyStore pacs_server_ks = KeyStore.getInstance("JKS");
		pacs_server_ks.load(null, "spirit".toCharArray());
		pacs_server_ks.store(new FileOutputStream(new File(path + "/server/PACS/pacs_server_keystore.jks")), "spirit".toCharArray());
		pacs_server_ks.load(new FileInputStream(new File(path + "/server/PACS/pacs_server_keystore.jks")), "spirit".toCharArray());
		pacs_server_ks.setKeyEntry("pacs", pacs_key_server, "spirit".toCharArray(), arr);
		pacs_server_ks.store(new FileOutputStream(new File(path + "/server/PACS/pacs_server_keystore.jks")), "spirit".toCharArray());

		//Create/Read WS-cert
		X509Certificate ws_cert_client = CertificateReader.readX509(new File(path + "/client/WS/spirit_ws.der"));
		PrivateKey ws_key_client = CertificateReader.readPrivateKey(new File(path + "/client/WS/privkey.der"));

		//WS CHAIN OF Q
		arr[0] = ws_cert_client;
		arr[1] = cacert;
		CertificateValidator v5 = new CertificateValidator();
		v5.setCertificates(arr);
		v5.validate(true);

		//WS
		//create keystore n insert
		KeyStore ws_client_ks = KeyStore.getInstance("JKS");
		ws_client_ks.load(null, "spirit".toCharArray());
		ws_client_ks.store(new FileOutputStream(new File(path + "/client/WS/ws_client_keystore.jks")), "spirit".toCharArray());
		ws_client_ks.load(new FileInputStream(new File(path + "/client/WS/ws_client_keystore.jks")), "spirit".toCharArray());
		ws_client_ks.setKeyEntry("ws", ws_key_client, "spirit".toCharArray(), arr);
		ws_client_ks.store(new FileOutputStream(new File(path + "/client/WS/ws_client_keystore.jks")), "spirit".toCharArray());

		//Create/Read WS-cert
		X509Certificate ws_cert_server = CertificateReader.readX509(new File(path + "/server/WS/cert.der"));
		PrivateKey ws_key_server = CertificateReader.readPrivateKey(new File(path + "/server/WS/privkey.der"));

		//WS CHAIN OF Q
		arr[0] = ws_cert_server;
		arr[1] = cacert;
		CertificateValidator v6 = new CertificateValidator();
		v6.setCertificates(arr);
		v6.validate(true);

		//WS
		//create keystore n insert
		KeyStore ws_server_ks = KeyStore.getInstance("JKS");
		ws_server_ks.load(null, "spirit".toCharArray());
		ws_server_ks.store(new FileOutputStream(new File(path + "/server/WS/ws_server_keystore.jks")), "spirit".toCharArray());
		ws_server_ks.load(new FileInputStream(new File(path + "/server/WS/ws_server_keystore.jks")), "spirit".toCharArray());
		ws_server_ks.setKeyEntry("ws", ws_key_server, "spirit".toCharArray(), arr);
		ws_server_ks.store(new FileOutputStream(new File(path + "/server/WS/ws_server_keystore.jks")), "spirit".toCharArray());

		//Truststore
		KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "spirit".toCharArray());
		truststore.store(new FileOutputStream(new File(path + "/truststore.jks")), "spirit".toCharArray());
		truststore.load(new FileInputStream(new File(path + "/truststore.jks")), "spirit".toCharArray());
		truststore.setCertificateEntry("ca", cacert);

		// Only the CA and the EHR server certificate are trusted entries here; the other five leaf
		// certificates are not added.
		truststore.setCertificateEntry("ehr", ehr_cert_server);
		// Writing at this point saves both certificate entries; anything added after this call
		// would stay in memory only.
		truststore.store(new FileOutputStream(new File(path + "/truststore.jks")), "spirit".toCharArray());
	}
}
