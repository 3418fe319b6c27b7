/*
 * Loads one X.509 CRL from a file, a path string or a stream; the file-based overloads funnel into
 * the stream overload, which parses through the JDK X.509 CertificateFactory and rewraps its
 * checked errors as StreamParsingException.
 */
package com.lanbelor.security.pki.ca.crl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import org.bouncycastle.x509.util.StreamParsingException;

/**
 * Reads an X.509 CRL (DER or PEM).
 */
public class CRLReader {

    public static X509CRL readX509CRL(File f) throws IOException, StreamParsingException {
        InputStream is = new FileInputStream(f);
        // The finally block closes the file stream whether parsing succeeds or throws.
        try {
            return readX509CRL(is);
        } finally {
            is.close();
        }
    }

    public static X509CRL readX509CRL(String path) throws IOException, StreamParsingException {
        return readX509CRL(new File(path));
    }

    /**
     * The caller keeps ownership of the stream; it is not closed here.
     */
    public static X509CRL readX509CRL(InputStream is) throws IOException, StreamParsingException {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509CRL) cf.generateCRL(is);
        } catch (GeneralSecurityException e) {
            throw new StreamParsingException("Unable to read the CRL: " + e.getMessage(), e);
        }
    }
}
