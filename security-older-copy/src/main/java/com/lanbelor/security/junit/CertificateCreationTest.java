/*
 * Builds a PKCS#12 key store for a test identity and saves it to junit.p12 in the working
 * directory, protected by the password passwd.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.PKCS12Creator;

import java.io.FileOutputStream;
import java.security.KeyStore;

import org.junit.Test;

public class CertificateCreationTest {

    @Test
    public void createPKCS12() throws Exception {
        PKCS12Creator creator = new PKCS12Creator();
        KeyStore ks = creator.createPKCS12("Test User", "Example-Org", "Development", "Vienna", "Austria", "AT",
                "test.user@company.example", "passwd");
        // CertificateReaderTest reads this file back with the same password.
        try (FileOutputStream out = new FileOutputStream("junit.p12")) {
            ks.store(out, "passwd".toCharArray());
        }

    }

}
