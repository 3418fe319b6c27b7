/*
 * Reads key stores through CertificateReader by path, File, byte array and stream, covering the
 * PKCS#12 file written by CertificateCreationTest, bundled PKCS#12 and JKS test data, and the
 * unknown-format path, all with the password passwd.
 */
package com.lanbelor.security.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.security.certificate.CertificateReader;

import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CertificateException;

import org.junit.BeforeClass;
import org.junit.Test;

public class CertificateReaderTest extends TestTools {

    /**
     * Static so one reader and password, set once in setUpBeforeClass, serve every test.
     */
    private static CertificateReader reader = null;
    private static char[] passwd = null;


    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        reader = new CertificateReader();
        passwd = "passwd".toCharArray();
    }

    @Test
    public void readCreatedCertificate() throws Exception {
        reader.readPKCS12("junit.p12", passwd);
        File f = new File("junit.p12");
        // Only marks junit.p12 for deletion when the JVM exits, so the reads that follow still
        // find it.
        f.deleteOnExit();
        reader.readPKCS12(f, passwd);
        reader.readPKCS12(getBytes(new FileInputStream("junit.p12")), passwd);
        reader.readPKCS12(new FileInputStream("junit.p12"), passwd);
    }

    @Test
    public void readPKCS12Certificate() throws Exception {
        reader.readPKCS12(getBytes(getInputStream("testData/Certificate.p12")), passwd);
        reader.readPKCS12(getInputStream("testData/Certificate.p12"), passwd);
    }


    @Test
    public void readJKSCertificate() throws Exception {
        reader.readJKS(getBytes(getInputStream("testData/SpiritKeystore.jks")), passwd);
        reader.readJKS(getInputStream("testData/SpiritKeystore.jks"), passwd);
        reader.readJKS(getBytes(getInputStream("testData/SpiritTruststore.jks")), passwd);
        reader.readJKS(getInputStream("testData/SpiritTruststore.jks"), passwd);
    }

    /**
     * Passes if either call throws CertificateException; the second call runs only when the first
     * returns normally.
     */
    @Test(expected = CertificateException.class)
    public void readUnknownCertificate() throws Exception {
        reader.readUnknownCertificate(getBytes(getInputStream("testData/Certificate.p12")), passwd);
        reader.readUnknownCertificate(getInputStream("testData/Certificate.jceks"), passwd);
    }
}
