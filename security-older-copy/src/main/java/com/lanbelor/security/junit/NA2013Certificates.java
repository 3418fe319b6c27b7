/*
 * Builds a JKS truststore and keystores from DER certificate and key files read through
 * CertificateReader. Two private helpers write a KeyStore to a file or read one from a file,
 * closing the stream in a finally block. doCerts runs by default and uses those helpers for every
 * file operation on the truststore and on the ehr, pacs and ws keystores. The three @Ignore
 * methods call KeyStore.store and load directly on new streams. Each store is initialised empty,
 * written, read back, filled and written again, so earlier file contents are never kept.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.junit.Ignore;
import org.junit.Test;

public class NA2013Certificates {
	/**
	 * Writes ks to path, replacing any existing file. The finally block closes the stream whether
	 * store succeeds or throws. If close also throws after store failed, the exception from close
	 * is the one that reaches the caller.
	 */
	private static void storeTo(KeyStore ks, String path, char[] password) throws Exception {
		final FileOutputStream out = new FileOutputStream(path);
		try {
			ks.store(out, password);
		} finally {
			out.close();
		}
	}

	/**
	 * Replaces the entries of ks with those read from path. KeyStore.load checks the file's
	 * integrity with the password and throws IOException when it does not match. The stream is
	 * closed on every exit.
	 */
	private static void loadFrom(KeyStore ks, String path, char[] password) throws Exception {
		final FileInputStream in = new FileInputStream(path);
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
	}
	/**
	 * All inputs are read before any store is touched, so a missing or unreadable file stops the
	 * run before any JKS file is created or truncated.
	 */
	@Test
	public void doCerts() throws Throwable {
		try {
			// Each input is read from a per-entity subdirectory under this base, and all four
			// output files are written directly into it.
			final String base = "/Users/jdoe/Documents/Acme/IHE/Connectathons/CAT Chicago 2013/";
			final String ca = base+"acme-ehr/cacert.der";

			// The CA certificate ends every key chain below and is also the first trusted entry of
			// the truststore.
			final X509Certificate cacert = CertificateReader.readX509(new File(ca));

			final X509Certificate ehrcert = CertificateReader.readX509(base+"acme-ehr/ehrcert.der");
			final PrivateKey ehrkey = CertificateReader.readPrivateKey(base+"acme-ehr/ehrkey.der");

			final X509Certificate pacscert = CertificateReader.readX509(base+"acme-pacs/pacscert.der");
			final PrivateKey pacskey = CertificateReader.readPrivateKey(base+"acme-pacs/pacskey.der");

			final X509Certificate wscert = CertificateReader.readX509(base+"acme-ws/wscert.der");
			final PrivateKey wskey = CertificateReader.readPrivateKey(base+"acme-ws/wskey.der");

			final KeyStore truststore = KeyStore.getInstance("JKS");
			// A null stream gives an empty store. storeTo or setCertificateEntry on a KeyStore
			// that was never loaded would throw KeyStoreException.
			truststore.load(null, "changeit".toCharArray());
			// The empty store is written first, which truncates an existing truststore_NA2013.jks
			// and drops its earlier entries.
			storeTo(truststore, base+"truststore_NA2013.jks", "changeit".toCharArray());
			// Reading back returns the same empty store, checked against the password, before any
			// entries exist.
			loadFrom(truststore, base+"truststore_NA2013.jks", "changeit".toCharArray());

			// Only the CA and the ehr certificate become trusted entries; the pacs and ws
			// certificates exist only inside their own keystores.
			truststore.setCertificateEntry("ca", cacert);
			truststore.setCertificateEntry("ehr", ehrcert);
			// This write replaces the empty file with the two trusted entries.
			storeTo(truststore, base+"truststore_NA2013.jks", "changeit".toCharArray());

			final KeyStore keystore = KeyStore.getInstance("JKS");
			keystore.load(null, "changeit".toCharArray());
			storeTo(keystore, base+"ehr_keystore_NA2013.jks", "changeit".toCharArray());
			loadFrom(keystore, base+"ehr_keystore_NA2013.jks", "changeit".toCharArray());

			// The chain lists the leaf first, then the CA. The key password equals the store
			// password, which a KeyManagerFactory initialised with one password relies on.
			keystore.setKeyEntry("ehr", ehrkey, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
			storeTo(keystore, base+"ehr_keystore_NA2013.jks", "changeit".toCharArray());

			final KeyStore keystorePACS = KeyStore.getInstance("JKS");
			keystorePACS.load(null, "changeit".toCharArray());
			storeTo(keystorePACS, base+"pacs_keystore_NA2013.jks", "changeit".toCharArray());
			loadFrom(keystorePACS, base+"pacs_keystore_NA2013.jks", "changeit".toCharArray());

			keystorePACS.setKeyEntry("pacs", pacskey, "changeit".toCharArray(), new X509Certificate[] { pacscert, cacert });
			// The pacs keystore mirrors the ehr one: its own file, alias "pacs", and a chain of
			// the pacs certificate then the CA.
			storeTo(keystorePACS, base+"pacs_keystore_NA2013.jks", "changeit".toCharArray());

			final KeyStore keystoreWS = KeyStore.getInstance("JKS");
			keystoreWS.load(null, "changeit".toCharArray());
			storeTo(keystoreWS, base+"ws_keystore_NA2013.jks", "changeit".toCharArray());
			loadFrom(keystoreWS, base+"ws_keystore_NA2013.jks", "changeit".toCharArray());

			keystoreWS.setKeyEntry("ws", wskey, "changeit".toCharArray(), new X509Certificate[] { wscert, cacert });
			// This is the final write for the ws keystore; until it runs, ws_keystore_NA2013.jks
			// holds only the empty store written above.
			storeTo(keystoreWS, base+"ws_keystore_NA2013.jks", "changeit".toCharArray());

		} catch (Throwable e) {
			// The trace is printed and the Throwable rethrown, so the test still fails in the
			// JUnit report.
			e.printStackTrace();
			throw e;
		}



	}

	@Test
	@Ignore
	public void createEHR() throws Exception {
		// The CA copy is read from the entity's own directory, independent of the base path
		// doCerts uses.
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ca.cert.der"));

		final X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/EHR_Acme-Partner_0.cert.der"));
		final PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/EHR_Acme-Partner_0.key.der"));

		final KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "changeit".toCharArray());
		// Same order as doCerts: write the empty store, read it back, fill it, then write it
		// again.
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());
		truststore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());

		truststore.setCertificateEntry("ca", cacert);
		truststore.setCertificateEntry("ehr", ehrcert);
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());

		final KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "changeit".toCharArray());
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());
		keystore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());

		// The chain is the EHR leaf followed by the CA, stored under alias "ehr" with the store
		// password.
		keystore.setKeyEntry("ehr", ehr_key, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());

	}

	/**
	 * Ignored. Builds the PACS entity's truststore and keystore from files in its own directory.
	 */
	@Test
	@Ignore
	public void createPACS() throws Exception {
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/ca.cert.der"));

		// Whatever the variable names say, ehrcert and ehr_key hold the PACS certificate and key
		// read here.
		final X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/PACS_Acme-Partner_0.cert.der"));
		final PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/PACS_Acme-Partner_0.key.der"));

		final KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "changeit".toCharArray());
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_truststore.jks"), "changeit".toCharArray());
		truststore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_truststore.jks"), "changeit".toCharArray());

		truststore.setCertificateEntry("ca", cacert);
		truststore.setCertificateEntry("pacs", ehrcert);
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_truststore.jks"), "changeit".toCharArray());

		final KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "changeit".toCharArray());
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_keystore.jks"), "changeit".toCharArray());
		keystore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_keystore.jks"), "changeit".toCharArray());

		// The PACS key is paired with its certificate and the CA under alias "pacs".
		keystore.setKeyEntry("pacs", ehr_key, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_keystore.jks"), "changeit".toCharArray());

	}

	/**
	 * Ignored. The same steps for the WS entity, reading and writing only inside its directory.
	 */
	@Test
	@Ignore
	public void createWS() throws Exception {
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ca.cert.der"));

		// ehrcert and ehr_key hold the WS certificate and key despite their names.
		final X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/WS_Acme-Partner_0.cert.der"));
		final PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/WS_Acme-Partner_0.key.der"));

		final KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "changeit".toCharArray());
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_truststore.jks"), "changeit".toCharArray());
		truststore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_truststore.jks"), "changeit".toCharArray());

		truststore.setCertificateEntry("ca", cacert);
		truststore.setCertificateEntry("pacs", ehrcert);
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_truststore.jks"), "changeit".toCharArray());

		final KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "changeit".toCharArray());
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_keystore.jks"), "changeit".toCharArray());
		keystore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_keystore.jks"), "changeit".toCharArray());

		// The WS key goes in under alias "ws". The following store call replaces the empty
		// keystore file written earlier in this method.
		keystore.setKeyEntry("ws", ehr_key, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ws_keystore.jks"), "changeit".toCharArray());

	}

}
