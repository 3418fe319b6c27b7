/*
 * Both public methods pass through one helper that PEM-encodes the object into the file, replacing
 * its contents, and closes the writer even if encoding throws.
 */
package com.lanbelor.security.certificate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509CRL;

import org.bouncycastle.openssl.PEMWriter;

/**
 * Writes a CRL or a private key as PEM file.
 */
public class CertificateWriter {

	public static void writeCRL(File f, X509CRL crl) throws IOException {
		write(f, crl);
	}

	public static void writeKey(File f, PrivateKey key) throws IOException {
		write(f, key);
	}

	private static void write(File f, Object o) throws IOException {
		PEMWriter w = new PEMWriter(new FileWriter(f));
		try {
			w.writeObject(o);
		} finally {
			w.close();
		}
	}
}
