package com.lanbelor.security.pki.ca.crl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * Reads an X.509 CRL (DER or PEM).
 */
public class CRLReader {

	public static X509CRL readX509CRL(File f) throws IOException, CRLException {
		InputStream is = new FileInputStream(f);
		try {
			return readX509CRL(is);
		} finally {
			is.close();
		}
	}

	public static X509CRL readX509CRL(String path) throws IOException, CRLException {
		return readX509CRL(new File(path));
	}

	public static X509CRL readX509CRL(InputStream is) throws IOException, CRLException {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509CRL) cf.generateCRL(is);
		} catch (CertificateException e) {
			throw new CRLException(e);
		}
	}
}
