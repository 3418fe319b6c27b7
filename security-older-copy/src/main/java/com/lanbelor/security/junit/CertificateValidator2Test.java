/*
 * Drives CertificateValidator2 with DER certificates and a CRL loaded from test/testData relative
 * to the working directory. Each test builds a fresh validator, sets trust anchors and the target
 * certificate or chain, enables checks such as doCheckCertificatePath or checkRevocation, and only
 * then calls validateAll. Tests without an expected exception pass as long as validateAll returns
 * normally; testFailPKIX passes only on CertPathValidatorException, and testGetExtensionValue just
 * prints what it reads.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.certificate.CertificateValidator2;
import com.lanbelor.security.certificate.CertificateValidatorException;
import com.lanbelor.security.certificate.NoKeyUsageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import org.junit.Test;

/**
 * <i>This class is for JUnit tests for CertificateValidator2</i>
 *
 * @see com.lanbelor.security.certificate.CertificateValidator2
 */
public class CertificateValidator2Test {

    @Test
    public void checkNACerts() throws IOException, GeneralSecurityException, NoKeyUsageException, CertificateValidatorException {
        // Each call in the chain returns a CertificateValidator2, so all four checks are switched
        // on in one expression.
        CertificateValidator2 v = new CertificateValidator2().checkIfCertificateIsExpired().doCheckCertificatePath()
                .checkRevocation().checkIsClientCertificate();
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/a0.der"));
        // The same certificate serves as both trust anchor and target.
        v.setTrustAnchors(new X509Certificate[]{cert});
        v.setCertificate(cert);
        v.validateAll();
    }

    @Test
    public void testNothing() throws IOException, GeneralSecurityException, NoKeyUsageException, CertificateValidatorException {
        CertificateValidator2 v = new CertificateValidator2();
        // No trust anchors and no checks are set, so this only shows validateAll completes on a
        // bare validator.
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/tiani-ehr-client.der"));
        v.setCertificate(cert);
        v.validateAll();
    }

    @Test
    public void testGoodPKIX() throws IOException, GeneralSecurityException, NoKeyUsageException, CertificateValidatorException {
        CertificateValidator2 v = new CertificateValidator2();
        X509Certificate ca = CertificateReader.readX509(new File("test/testData/a0.der"));
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/a3.der"));
        v.setTrustAnchors(new X509Certificate[]{ca});
        // Leaf only; the anchor comes from setTrustAnchors, not from this array.
        v.setCertificate(new X509Certificate[]{cert});
        v.doCheckCertificatePath();
        v.validateAll();
    }

    @Test(expected = CertPathValidatorException.class)
    public void testFailPKIX() throws IOException, GeneralSecurityException, NoKeyUsageException, CertificateValidatorException {
        CertificateValidator2 v = new CertificateValidator2();
        // Same target a3 as testGoodPKIX but anchored on b0 instead of a0, so path validation must
        // throw.
        X509Certificate ca = CertificateReader.readX509(new File("test/testData/b0.der"));
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/a3.der"));
        v.setTrustAnchors(new X509Certificate[]{ca});
        v.setCertificate(new X509Certificate[]{cert});
        v.doCheckCertificatePath();
        v.validateAll();
    }

    @Test
    public void testGoodPKIX3Certificates() throws IOException, GeneralSecurityException, NoKeyUsageException, CertificateValidatorException {
        CertificateValidator2 v = new CertificateValidator2();
        X509Certificate ca = CertificateReader.readX509(new File("test/testData/a0.der"));
        X509Certificate ica = CertificateReader.readX509(new File("test/testData/a1.der"));
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/a2.der"));
        v.setTrustAnchors(new X509Certificate[]{ca});
        // Ordered leaf first, then the intermediate a1; the root a0 is supplied only as an anchor.
        v.setCertificate(new X509Certificate[]{cert, ica});
        v.doCheckCertificatePath();
        v.validateAll();
    }

    @Test
    public void testRevocationCRL() throws CertificateValidatorException, IOException, GeneralSecurityException, NoKeyUsageException {
        X509Certificate ca = CertificateReader.readX509(new File("test/testData/a0.der"));
        X509Certificate e3 = CertificateReader.readX509(new File("test/testData/e3.der"));
        // Turns the array of streams into an array of CRLs that setCRLS hands to the validator.
        X509CRL[] crl = CertificateValidator2.readCRLFiles(new FileInputStream[]{new FileInputStream("test/testData/cacrl.der")});
        CertificateValidator2 val = new CertificateValidator2();
        val.setTrustAnchors(new X509Certificate[]{ca});
        val.setCertificate(new X509Certificate[]{e3});
        val.setCRLS(crl);
        // CRLs are set before checkRevocation and both come before validateAll, so the revocation
        // check has the list available.
        val.checkRevocation();
        val.doCheckCertificatePath();
        val.validateAll();
    }

    @Test
    public void testRevocationOCSP() throws CertificateValidatorException, IOException, GeneralSecurityException, NoKeyUsageException {
        X509Certificate ca = CertificateReader.readX509(new File("test/testData/a0.der"));
        X509Certificate e4 = CertificateReader.readX509(new File("test/testData/e4.der"));
        CertificateValidator2 val = new CertificateValidator2();
        val.setTrustAnchors(new X509Certificate[]{ca});
        val.setCertificate(new X509Certificate[]{e4});
        // Unlike testRevocationCRL, no CRLs are supplied before checkRevocation here.
        val.checkRevocation();
        val.doCheckCertificatePath();
        val.validateAll();
    }

    @Test
    public void testGetExtensionValue() throws IOException, GeneralSecurityException {
        X509Certificate cert = CertificateReader.readX509(new File("test/testData/fabio2.der"));
        CertificateValidator2 v = new CertificateValidator2();
        // The extension is looked up by its dotted OID string; the result is printed, not
        // asserted.
        String data = v.getExtensionValue(cert, "1.3.6.1.4.1.15284.10.2.1");
        System.out.println(data);
    }

}
