/*
 * Turns DER-encoded certificates and private keys into Java KeyStore files. Each test reads a CA
 * certificate and one or more entity certificate/key pairs through CertificateReader, then writes
 * a truststore and per-entity keystores in JKS format. Every store follows the same order of
 * calls: initialise it empty with load(null), write that empty store to its file, read the file
 * back, add entries, and write the file again. The test methods share no state; each uses its own
 * paths and one common store and key password. Only doCerts runs by default, since the other three
 * carry @Ignore.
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

public class NA2012Certificates {
	/**
	 * Builds one truststore and three keystores from a single CA certificate. The three entity
	 * keystores differ only in alias, key, leaf certificate and file name, so another entity means
	 * copying one of those blocks.
	 */
	@Test
	public void doCerts() throws Throwable {
		try {
			// The three entity subdirectories are resolved under this directory, and all four
			// output store files are written into it; the CA certificate comes from a sibling path
			// instead.
			final String base = "/Users/jdoe/Downloads/certs_na2012/Acme-Partner/";
			final String ca = "/Users/jdoe/Downloads/certs_na2012/ca.der";

			// Every input is read before any store exists, so a missing or unreadable input file
			// ends the run before any JKS file is created or truncated.
			final X509Certificate cacert = CertificateReader.readX509(new File(ca));

			// Each certificate must belong to the key read after it, because the two are later
			// paired as the leaf of one key entry's chain.
			final X509Certificate ehrcert = CertificateReader.readX509(base+"EHR_Acme-Partner/EHR_Acme-Partner.cert.der");
			final PrivateKey ehrkey = CertificateReader.readPrivateKey(base+"EHR_Acme-Partner/EHR_Acme-Partner.key.der");

			final X509Certificate pacscert = CertificateReader.readX509(base+"PACS_Acme-Partner/PACS_Acme-Partner/PACS_Acme-Partner.cert.der");
			final PrivateKey pacskey = CertificateReader.readPrivateKey(base+"PACS_Acme-Partner/PACS_Acme-Partner/PACS_Acme-Partner.key.der");

			final X509Certificate wscert = CertificateReader.readX509(base+"WS_Acme-Partner/WS_Acme-Partner/WS_Acme-Partner.cert.der");
			final PrivateKey wskey = CertificateReader.readPrivateKey(base+"WS_Acme-Partner/WS_Acme-Partner/WS_Acme-Partner.key.der");

			// Asking for JKS by name, rather than KeyStore.getDefaultType(), keeps the output
			// format independent of the running JVM's default.
			final KeyStore truststore = KeyStore.getInstance("JKS");
			// load with a null stream initialises an empty in-memory store; store and
			// setCertificateEntry throw KeyStoreException on a KeyStore that was never loaded.
			truststore.load(null, "changeit".toCharArray());
			// Writing the empty store first creates the file or truncates an existing one, so
			// entries from an earlier run are discarded rather than merged.
			truststore.store(new FileOutputStream(base+"truststore_NA2012.jks"), "changeit".toCharArray());
			// Reading the file back yields the same empty store and checks it against the password
			// before any entries are added.
			truststore.load(new FileInputStream(base+"truststore_NA2012.jks"), "changeit".toCharArray());

			// Only the CA and the ehr certificate become trusted entries here; the PACS and WS
			// certificates appear only inside their own keystores.
			truststore.setCertificateEntry("ca", cacert);
			truststore.setCertificateEntry("ehr", ehrcert);
			// This write replaces the empty file with the two trusted entries; until it runs, the
			// file holds no certificates.
			truststore.store(new FileOutputStream(base+"truststore_NA2012.jks"), "changeit".toCharArray());

			final KeyStore keystore = KeyStore.getInstance("JKS");
			keystore.load(null, "changeit".toCharArray());
			keystore.store(new FileOutputStream(base+"ehr_keystore_NA2012.jks"), "changeit".toCharArray());
			keystore.load(new FileInputStream(base+"ehr_keystore_NA2012.jks"), "changeit".toCharArray());

			// The chain lists the leaf first and then its issuer, as KeyStore expects. The key is
			// protected with the store password, so a KeyManagerFactory initialised with that
			// single password can recover it.
			keystore.setKeyEntry("ehr", ehrkey, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
			keystore.store(new FileOutputStream(base+"ehr_keystore_NA2012.jks"), "changeit".toCharArray());

			final KeyStore keystorePACS = KeyStore.getInstance("JKS");
			keystorePACS.load(null, "changeit".toCharArray());
			keystorePACS.store(new FileOutputStream(base+"pacs_keystore_NA2012.jks"), "changeit".toCharArray());
			keystorePACS.load(new FileInputStream(base+"pacs_keystore_NA2012.jks"), "changeit".toCharArray());

			// Same pattern as the ehr keystore: its own file, alias "pacs", and a chain of the
			// PACS certificate followed by the CA.
			keystorePACS.setKeyEntry("pacs", pacskey, "changeit".toCharArray(), new X509Certificate[] { pacscert, cacert });
			keystorePACS.store(new FileOutputStream(base+"pacs_keystore_NA2012.jks"), "changeit".toCharArray());

			final KeyStore keystoreWS = KeyStore.getInstance("JKS");
			keystoreWS.load(null, "changeit".toCharArray());
			keystoreWS.store(new FileOutputStream(base+"ws_keystore_NA2012.jks"), "changeit".toCharArray());
			keystoreWS.load(new FileInputStream(base+"ws_keystore_NA2012.jks"), "changeit".toCharArray());

			// The last keystore stores the WS key under alias "ws", again with the CA as the
			// second chain element.
			keystoreWS.setKeyEntry("ws", wskey, "changeit".toCharArray(), new X509Certificate[] { wscert, cacert });
			keystoreWS.store(new FileOutputStream(base+"ws_keystore_NA2012.jks"), "changeit".toCharArray());

		} catch (Throwable e) {
			// The trace is printed to the console and the Throwable is rethrown, so JUnit still
			// marks the test as failed.
			e.printStackTrace();
			throw e;
		}



	}

	@Test
	@Ignore
	public void createEHR() throws Exception {
		// Each ignored method reads its own copy of the CA from the entity's directory, so none of
		// them depends on doCerts or on the others.
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ca.cert.der"));

		final X509Certificate ehrcert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/EHR_Acme-Partner_0.cert.der"));
		final PrivateKey ehr_key = CertificateReader.readPrivateKey(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/EHR_Acme-Partner_0.key.der"));

		final KeyStore truststore = KeyStore.getInstance("JKS");
		truststore.load(null, "changeit".toCharArray());
		// The empty-write, reread, fill and rewrite order from doCerts is applied to this entity's
		// truststore file.
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());
		truststore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());

		truststore.setCertificateEntry("ca", cacert);
		truststore.setCertificateEntry("ehr", ehrcert);
		truststore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_truststore.jks"), "changeit".toCharArray());

		final KeyStore keystore = KeyStore.getInstance("JKS");
		keystore.load(null, "changeit".toCharArray());
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());
		keystore.load(new FileInputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());

		// The alias "ehr" is reused from the truststore; the two stores are separate files, so the
		// shared name causes no clash.
		keystore.setKeyEntry("ehr", ehr_key, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/EHR_Acme-Partner_0/ehr_keystore.jks"), "changeit".toCharArray());

	}

	/**
	 * Ignored like createEHR. The same steps produce a truststore and keystore for the PACS entity
	 * in its own directory.
	 */
	@Test
	@Ignore
	public void createPACS() throws Exception {
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/ca.cert.der"));

		// Whatever the variable names say, ehrcert and ehr_key here hold the PACS certificate and
		// key read from this directory.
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

		// The key entry pairs the PACS key with its certificate and the CA under alias "pacs",
		// protected by the store password.
		keystore.setKeyEntry("pacs", ehr_key, "changeit".toCharArray(), new X509Certificate[] { ehrcert, cacert });
		keystore.store(new FileOutputStream("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/PACS_Acme-Partner_0/pacs_keystore.jks"), "changeit".toCharArray());

	}

	/**
	 * Ignored. The same steps again, reading and writing only inside the WS entity's directory.
	 */
	@Test
	@Ignore
	public void createWS() throws Exception {
		final X509Certificate cacert = CertificateReader.readX509(new File("/Users/jdoe/Documents/Acme/Connectathons/CAT Chicago 2011/WS_Acme-Partner_0/ca.cert.der"));

		// As in createPACS, ehrcert and ehr_key hold this entity's certificate and key despite
		// their names.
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
