/*
 * Tests a CMS toolkit (DENEncryption): encryption and decryption by certificate, password or
 * symmetric key, signing and signature checks, digesting and digest checks, and detection of data
 * type and recipient kind. setupCertificates runs once before any test. It loads two
 * certificate/key pairs from DER files into static fields, builds in-memory JKS keystores from
 * them, and reads the reference clear text that the tests share. Some tests decrypt or verify
 * ready-made fixtures in Java; others write Java output to disk and have an external openssl
 * binary decrypt or verify it, checking its exit status. Before most operations, doDigest pins the
 * input's MD5 hex fingerprint, so a changed fixture fails early. All paths are relative, so tests
 * must run where test/testData resolves.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.NOContentInfoException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings("all")
public class DENEncryptionTest {

    /**
     * Certificate and key from cert1, the pair most tests use as both recipient and signer; set
     * once in setupCertificates and only read afterwards.
     */
    static X509Certificate localcert;
    static PrivateKey localkey;
    /**
     * Certificate and key from cert2, used by testCheckEncryptionMethod and testDecryptKeystore
     * and stored in remotejks.
     */
    static X509Certificate remotecert;
    static PrivateKey remotePrivatekey;
    /**
     * In-memory keystores, each holding one private-key entry whose alias and key password are
     * both "spirit".
     */
    static KeyStore localjks;
    static KeyStore remotejks;
    /**
     * Alias that testDecryptKeystore looks up in remotejks; it must equal the entry name given to
     * setKeyEntry in setup.
     */
    static String alias = "spirit";
    static String remotePassword = "spirit";
    static String remoteKeyAlias = "spirit";
    /**
     * Key password that testDecryptKeystore passes to decrypt; it must equal the char array used
     * when the remotejks entry was stored.
     */
    static String remoteKeyPassword = "spirit";

    /**
     * Both are filled in setup: the MIME part is parsed from doc.mime.Forjava and then serialized
     * into the byte stream.
     */
    private static MimeBodyPart mbp;
    private static ByteArrayOutputStream mbp_baos = new ByteArrayOutputStream();

    /**
     * Runs once before the class's tests; any exception here fails every test in the class.
     */
    @BeforeClass
    public static void setupCertificates() throws IOException, GeneralSecurityException, MessagingException {
        // Sends log4j output to the console with a default layout, so the library's logging is
        // visible during tests.
        BasicConfigurator.configure();

        localcert = CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert1.der"));
        localkey = CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert1.key.der"));
        remotecert = CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert2.der"));
        remotePrivatekey = CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert2.key.der"));

        localjks = KeyStore.getInstance("JKS");
        // A JKS keystore must be loaded before setKeyEntry or it throws KeyStoreException;
        // load(null) gives an empty store with nothing read from disk.
        localjks.load(null);
        // The chain holds only localcert. testSignEncryptGetResultsWithKeystore looks up this
        // entry by the same alias and password strings.
        localjks.setKeyEntry("spirit", localkey, "spirit".toCharArray(), new X509Certificate[]{localcert});

        remotejks = KeyStore.getInstance("JKS");
        remotejks.load(null);
        remotejks.setKeyEntry("spirit", remotePrivatekey, "spirit".toCharArray(), new X509Certificate[]{remotecert});

        FileInputStream fismbp = new FileInputStream("test/testData/DEN/doc.mime.Forjava");
        // The finally block closes the input stream even when MimeBodyPart cannot parse the file.
        try {
            mbp = new MimeBodyPart(fismbp);
        } finally {
            fismbp.close();
        }
        mbp.writeTo(mbp_baos);
        File docmime = new File("test/testData/DEN/doc.mime");
        FileInputStream fismime = new FileInputStream(docmime);

        // The buffer is sized from File.length(), so it holds the whole file exactly. An empty
        // file gives a zero-length array, and the loop below never runs.
        byte[] bytesdocmime = new byte[(int) docmime.length()];

        int offsetdocmime = 0;
        int numReaddocmime = 0;
        // read may return fewer bytes than asked, so the loop advances offset until the buffer is
        // full or read returns -1. Example: a 1000-byte file read as 600 and then 400 moves offset
        // from 0 to 600 to 1000, and the loop stops.
        while (offsetdocmime < bytesdocmime.length
                && (numReaddocmime = fismime.read(bytesdocmime, offsetdocmime, bytesdocmime.length - offsetdocmime)) >= 0) {
            offsetdocmime += numReaddocmime;
        }

        // If the stream ends before the buffer fills, for example because the file shrank after
        // its length was taken, offset stays short. The stream is closed before the IOException is
        // thrown.
        if (offsetdocmime < bytesdocmime.length) {
            fismime.close();
            throw new IOException("Could not completely read file " + docmime.getName());
        }
        fismime.close();
        // Raw bytes of doc.mime, the expected plaintext for testImportEncryptedOpenSSLPUBKEY.
        clearTextBytes = bytesdocmime;
    }

    /**
     * The field is declared after the method, which is fine because it is assigned only when setup
     * runs.
     */
    private static byte[] clearTextBytes;

    /**
     * Decrypts the step3 fixture with cert1's private key and requires a byte-for-byte match with
     * doc.mime as read in setup.
     */
    @Test
    public void testImportEncryptedOpenSSLPUBKEY() throws Exception {

        File f = new File("test/testData/DEN/doc.mime.step3");
        FileInputStream fis = new FileInputStream(f);

        DENEncryption den = new DENEncryption();

        byte[] bytes = new byte[(int) f.length()];

        int offset = 0;
        int numRead = 0;
        // Same bounded read loop as in readFile, inlined here.
        while (offset < bytes.length
                && (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        if (offset < bytes.length) {
            fis.close();
            throw new IOException("Could not completely read file " + f.getName());
        }
        fis.close();

        // Uses the private-key overload; the key must belong to the certificate the fixture was
        // encrypted for.
        byte[] decrypted = den.decrypt(localkey, bytes);
        Assert.assertArrayEquals(clearTextBytes, decrypted);
    }

    /**
     * Pins the signed fixture's fingerprint, then verifies it. The test passes as long as
     * verifySignature throws nothing; the returned content is not checked here.
     */
    @Test
    public void test1A() throws IOException, OperatorCreationException,
            CertificateException, CMSException, DENException {

        byte[] signedFile = readFile("test/testData/DEN/doc.signed");
        String digest = doDigest(signedFile);
        // assertArrayEquals compares the 32 hex characters byte by byte. Bouncy Castle's Hex
        // encoder emits lowercase, so every expected string must be lowercase too.
        Assert.assertArrayEquals(digest.getBytes(), "1bfdc891defe137e7c6f3cf1487e7331".getBytes());

        DENEncryption signatureVerifier = new DENEncryption();
        signatureVerifier.verifySignature(signedFile, false);

    }

    /**
     * The digested fixture's encapsulated content, returned by verifyDigest, must have the same
     * MD5 that test4ASigned and mixedTests assert for doc.mime.
     */
    @Test
    public void test1B() throws IOException, DENException {

        byte[] digestedFile = readFile("test/testData/DEN/doc.digested");
        String digest = doDigest(digestedFile);
        Assert.assertArrayEquals(digest.getBytes(), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes());

        DENEncryption digestVerifier = new DENEncryption();

        byte[] databack = digestVerifier.verifyDigest(digestedFile);

        String digest1 = doDigest(databack);
        // Prints the recovered content to standard output for inspection; this has no effect on
        // the outcome.
        System.out.println(new String(databack));
        Assert.assertArrayEquals(("72f448f5f063b9b6fbb7a78f9089cd64").getBytes(), digest1.getBytes());

    }

    /**
     * The decrypted bytes must have the fingerprint test1A asserts for doc.signed. This shows
     * decryption restores the signed structure exactly before it is verified.
     */
    @Test
    public void test2ASigned() throws IOException, DENException {
        byte[] encryptedFile = readFile("test/testData/DEN/doc.signed.encrypted_cert");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals(digest.getBytes(), "4507ff4f216aad901ed0e86da25da951".getBytes());

        DENEncryption decryption = new DENEncryption();
        byte[] decryptedData = decryption.decrypt(localkey, encryptedFile);

        String digest1 = doDigest(decryptedData);
        Assert.assertArrayEquals(digest1.getBytes(), "1bfdc891defe137e7c6f3cf1487e7331".getBytes());

        decryption.verifySignature(decryptedData, false);
    }

    /**
     * Unwraps two layers in turn: decrypt must yield bytes matching doc.digested's fingerprint,
     * and verifyDigest must then yield bytes matching doc.mime's.
     */
    @Test
    public void test2ADigested() throws IOException, DENException {

        byte[] encryptedFile = readFile("test/testData/DEN/doc.digested.encrypted_cert");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals("1739ff070ab36739465a5b65ed3a2b06".getBytes(), digest.getBytes());

        DENEncryption decryption = new DENEncryption();
        byte[] decryptedData = decryption.decrypt(localkey, encryptedFile);

        String digest1 = doDigest(decryptedData);
        Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes(), digest1.getBytes());

        // here the true check is done
        byte[] databack = decryption.verifyDigest(decryptedData);

        String digest2 = doDigest(databack);
        Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes(), digest2.getBytes());

    }

    /**
     * Password-based decryption using the String overload of decrypt.
     */
    @Test
    public void test2BSigned() throws IOException, DENException {

        byte[] encryptedFile = readFile("test/testData/DEN/doc.signed.encrypted_pass");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals(digest.getBytes(), "e49a0f5952e6dc48b2641b1fbf93c697".getBytes());

        DENEncryption decryption = new DENEncryption();
        // This fixture takes "spirit" while test2BDigested takes "test"; each password must match
        // the one its fixture was encrypted with.
        byte[] decryptedData = decryption.decrypt("spirit", encryptedFile);
        decryption.verifySignature(decryptedData, false);
    }

    @Test
    public void test2BDigested() throws DENException, IOException {

        byte[] encryptedFile = readFile("test/testData/DEN/doc.digested.encrypted_pass");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals("01d677ab428a01fd02b7827c90e0e925".getBytes(), digest.getBytes());

        DENEncryption decryption = new DENEncryption();
        byte[] decryptedData = decryption.decrypt("test", encryptedFile);

        String digest1 = doDigest(decryptedData);
        Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes(), digest1.getBytes());

        // here the true check is done
        byte[] databack = decryption.verifyDigest(decryptedData);

        String digest2 = doDigest(databack);
        Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes(), digest2.getBytes());
    }

    /**
     * Symmetric-key decryption with the raw-key overload. This key is 48 hex digits, or 24 bytes;
     * test2CDigested uses 32 hex digits, or 16 bytes. Each key must match its own fixture.
     */
    @Test
    public void test2CSigned() throws IOException, DENException {

        byte[] encryptedFile = readFile("test/testData/DEN/doc.signed.encrypted_symm");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals(digest.getBytes(), "5f37e77574675ba3876e30306fe78338".getBytes());

        DENEncryption decryption = new DENEncryption();
        byte[] decryptedData = decryption.decrypt(Hex.decode("010203040506070801020304050607080102030405060708"), encryptedFile);
        decryption.verifySignature(decryptedData, false);
    }

    @Test
    public void test2CDigested() throws IOException, DENException {

        // Same two-layer check as test2ADigested, but the outer layer is opened with a 16-byte
        // symmetric key.
        byte[] encryptedFile = readFile("test/testData/DEN/doc.digested.encrypted_symm");
        String digest = doDigest(encryptedFile);
        Assert.assertArrayEquals("c6a2d7fb8bf0ce723e56dd2643303d11".getBytes(), digest.getBytes());

        DENEncryption decryption = new DENEncryption();
        byte[] decryptedData = decryption.decrypt(Hex.decode("01020304050607080102030405060708"), encryptedFile);

        String digest1 = doDigest(decryptedData);
        Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes(), digest1.getBytes());

        // here the true check is done
        byte[] databack = decryption.verifyDigest(decryptedData);

        String digest2 = doDigest(databack);
        Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes(), digest2.getBytes());

    }

    /**
     * Encrypts doc.signed to cert1 in Java, writes the result, and lets the external openssl
     * binary decrypt it with cert1's DER key. Only openssl's exit status is checked; its output
     * file is not compared.
     */
    @Test
    public void test3ASigned() throws IOException, DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.signed");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "1bfdc891defe137e7c6f3cf1487e7331".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] encryptedData = enc.encrypt(clearFile, localcert);
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.encrypted_cert");

        // Runtime.exec(String) splits the command on whitespace with no shell, so no path in it
        // may contain a space.
        String command = "test/testData/DEN/openssl-patched cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.encrypted_cert -keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der -out test/testData/DEN/JUNIT.doc.mime.decrypted_cer";
        System.out.println(command);
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        // Any nonzero exit status fails the test with IllegalStateException.
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * Same check as test3ASigned, applied to the digested fixture.
     */
    @Test
    public void test3ADigested() throws IOException,
            DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.digested");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] encryptedData = enc.encrypt(clearFile, localcert);
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.digested.encrypted_cert");

        String command = "test/testData/DEN/openssl-patched cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_cert -keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der -out test/testData/DEN/JUNIT.doc.mime.digested.decrypted_cer";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * Password encryption checked by a second binary under openssl-test. The -pwri_password value
     * must equal the password given to encrypt, or decryption fails and so does the test.
     */
    @Test
    public void test3BSigned() throws IOException, DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.signed");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "1bfdc891defe137e7c6f3cf1487e7331".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] encryptedData = enc.encrypt(clearFile, "spirit");
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.encrypted_pass");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.encrypted_pass -pwri_password spirit -outform der -out test/testData/DEN/JUNIT.doc.mime.decrypted_pass";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }

    }

    /**
     * Same password round trip as test3BSigned, applied to the digested fixture.
     */
    @Test
    public void test3BDigested() throws IOException,
            DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.digested");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] encryptedData = enc.encrypt(clearFile, "spirit");
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.digested.encrypted_pass");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_pass -pwri_password spirit -outform der -out test/testData/DEN/JUNIT.doc.mime.digested.decrypted_pass";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * The hex after -secretkey must equal the string passed to Hex.decode here, so that openssl
     * unwraps with the same 24 bytes. The third byte array given to encrypt is not passed to
     * openssl.
     */
    @Test
    public void test3CSigned() throws IOException, DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.signed");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "1bfdc891defe137e7c6f3cf1487e7331".getBytes());
        DENEncryption enc = new DENEncryption();

        byte[] encryptedData = enc.encrypt(clearFile, Hex.decode("010203040506070801020304050607080102030405060708"), new byte[]{0x01, 0x02, 0x03, 0x04, 0x05});
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.encrypted_symm");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.encrypted_symm -secretkey 010203040506070801020304050607080102030405060708 -outform der -out test/testData/DEN/JUNIT.doc.mime.decrypted_symm";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * Same symmetric-key check as test3CSigned, applied to the digested fixture.
     */
    @Test
    public void test3CDigested() throws IOException, DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.digested");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes());
        DENEncryption enc = new DENEncryption();

        byte[] encryptedData = enc.encrypt(clearFile, Hex.decode("010203040506070801020304050607080102030405060708"), new byte[]{0x01, 0x02, 0x03, 0x04, 0x05});
        writeFile(encryptedData, "test/testData/DEN/JUNIT_doc.mime.digested.encrypted_symm");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_symm -secretkey 010203040506070801020304050607080102030405060708 -outform der -out test/testData/DEN/JUNIT.doc.mime.digested.decrypted_symm";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * Signs doc.mime with cert1, then has openssl verify the result, giving cert1.pem both as
     * signer certificate and as CA file.
     */
    @Test
    public void test4ASigned() throws IOException,
            DENException, OperatorCreationException, NoSuchAlgorithmException,
            NoSuchProviderException, CertificateException, CMSException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.mime");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] databack = enc.sign(clearFile, localkey, localcert);
        writeFile(databack, "test/testData/DEN/JUNIT_doc.mime.signed");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -verify -inform der -in test/testData/DEN/JUNIT_doc.mime.signed -out test/testData/DEN/JUNIT_doc_mime_signed_clear -signer test/testData/DEN/cert/pem/cert1.pem -CAfile test/testData/DEN/cert/pem/cert1.pem -no_signer_cert_verify";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * Wraps doc.mime as digested data, then runs the external digest check through the execute
     * helper, which requires exit status 0.
     */
    @Test
    public void test4BDigest() throws IOException,
            NoSuchAlgorithmException, NoSuchProviderException, DENException, InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.mime");
        DENEncryption enc = new DENEncryption();
        byte[] digested = enc.digest(clearFile);
        writeFile(digested, "test/testData/DEN/JUNIT_doc.mime.digested.4B");

        String command = "test/testData/DEN/openssl-patched cms -digest_verify -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.4B -outform DER -out test/testData/DEN/JUNIT_doc.mime.digested.4B.verified";
        execute(command);
    }

    /**
     * A pure Java round trip: verifyDigest must return exactly the bytes that were digested.
     */
    @Test
    public void testDigestGetResults() throws NoSuchAlgorithmException,
            NoSuchProviderException, IOException, DENException {

        String secret = "This is my secret";
        DENEncryption digester = new DENEncryption();
        byte[] digest = digester.digest(secret.getBytes());
        byte[] clearSecret = digester.verifyDigest(digest);
        Assert.assertArrayEquals(secret.getBytes(), clearSecret);
    }

    /**
     * Sign-then-encrypt in Java, then decrypt and verify in openssl. The second command reads the
     * file the first one writes, so they must run in this order. The final clear file must match
     * doc.mime's fingerprint, closing the loop.
     */
    @Test
    public void mixedTests() throws IOException, DENException,
            InterruptedException {

        byte[] clearFile = readFile("test/testData/DEN/doc.mime");
        String digest = doDigest(clearFile);
        Assert.assertArrayEquals(digest.getBytes(), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes());

        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(clearFile, localkey, localcert);
        byte[] encryptedData = enc.encrypt(signedData, localcert);
        writeFile(encryptedData, "test/testData/DEN/MixedTest1_cert.enc");

        String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/MixedTest1_cert.enc -keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der -out test/testData/DEN/MixedTest1_cert_decrypted.sign";
        execute(command);

        String command1 = "test/testData/DEN/openssl-test/openssl2 cms -verify -inform der -in test/testData/DEN/MixedTest1_cert_decrypted.sign -outform der -out test/testData/DEN/MixedTest1_cert_decrypted.clear -signer test/testData/DEN/cert/pem/cert1.pem -CAfile test/testData/DEN/cert/pem/cert1.pem -no_signer_cert_verify";
        execute(command1);

        byte[] decFile = readFile("test/testData/DEN/MixedTest1_cert_decrypted.clear");
        String ndigest = doDigest(decFile);
        Assert.assertArrayEquals(ndigest.getBytes(), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes());
    }

    /**
     * Verifies against an explicitly supplied certificate and requires the signed content back
     * unchanged.
     */
    @Test
    public void testVerificationWithCertificate() throws DENException {
        byte[] data = "This is my secret".getBytes();

        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(data, localkey, localcert);
        byte[] verifiedData = enc.verifySignature(signedData, localcert, false);
        Assert.assertArrayEquals(data, verifiedData);

    }

    /**
     * Decrypts an openssl-made fixture with cert1's key, then verifies the inner signature; it
     * passes if nothing throws.
     */
    @Test
    public void MixedTestReadFromOpenSSL() throws IOException, DENException {

        byte[] encData = readFile("test/testData/DEN/doc.signed.forjunit.enc_cert");
        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.decrypt(localkey, encData);
        enc.verifySignature(signedData, false);
    }

    /**
     * Full Java round trip. new String and getBytes both use the platform default charset, so this
     * ASCII secret comes back equal.
     */
    @Test
    public void testSignEncryptGetResults() throws DENException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(secret.getBytes(), localkey, localcert);
        byte[] encData = enc.encrypt(signedData, localcert);
        byte[] decData = enc.decrypt(localkey, encData);
        byte[] clearTextObj = enc.verifySignature(decData, false);
        String secretBack = new String(clearTextObj);
        Assert.assertEquals(secret, secretBack);
    }

    /**
     * Keystore overloads: sign takes keystore, alias and key password; encrypt takes keystore and
     * alias. Decryption can still use localkey because localjks holds that same key.
     */
    @Test
    public void testSignEncryptGetResultsWithKeystore() throws DENException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(secret.getBytes(), localjks, "spirit", "spirit");
        byte[] encData = enc.encrypt(signedData, localjks, "spirit");
        byte[] decData = enc.decrypt(localkey, encData);
        byte[] clearTextObj = enc.verifySignature(decData, false);
        String secretBack = new String(clearTextObj);
        Assert.assertEquals(secret, secretBack);
    }

    /**
     * checkData must classify freshly signed output as SIGNED_DATA.
     */
    @Test
    public void testForCheckData() throws DENException, IOException, NOContentInfoException {
        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(secret.getBytes(), localkey, localcert);
        DENEncryption.CMS_DATA_TYPE type = enc.checkData(signedData);
        Assert.assertEquals(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA, type);
    }

    /**
     * checkData is applied layer by layer: the password-encrypted wrapper reports ENVELOPED_DATA,
     * the decrypted inner layer reports SIGNED_DATA, and verifying that layer returns the original
     * secret.
     */
    @Test
    public void multipleTestForCheckData() throws DENException, IOException, NOContentInfoException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();
        byte[] signedData = enc.sign(secret.getBytes(), localkey, localcert);
        byte[] encData = enc.encrypt(signedData, "mariposa");

        DENEncryption.CMS_DATA_TYPE type = enc.checkData(encData);
        Assert.assertEquals(DENEncryption.CMS_DATA_TYPE.ENVELOPED_DATA, type);

        byte[] signedDataDecrypted = enc.decrypt("mariposa", encData);
        type = enc.checkData(signedDataDecrypted);
        Assert.assertEquals(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA, type);

        byte[] clearData = enc.verifySignature(signedDataDecrypted, false);
        Assert.assertEquals(secret, new String(clearData));
    }

    /**
     * The same secret is encrypted three ways, and each result must be classified by its recipient
     * kind. An external fixture, XDMME000.pk7, is also expected to report PASSWORD.
     */
    @Test
    public void testCheckEncryptionMethod() throws DENException, CMSException, IOException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();
        // Encrypted to remotecert rather than localcert; no decryption happens here, so only the
        // recipient kind matters.
        byte[] encData_cert = enc.encrypt(secret.getBytes(), remotecert);
        byte[] encData_password = enc.encrypt(secret.getBytes(), "mariposa");
        byte[] encData_symm = enc.encrypt(secret.getBytes(), Hex.decode("010203040506070801020304050607080102030405060708"), new byte[]{0x01, 0x02, 0x03, 0x04, 0x05});

        DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO type = enc.checkEncryptionMethod(encData_cert);
        Assert.assertEquals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE, type);

        type = enc.checkEncryptionMethod(encData_password);
        Assert.assertEquals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD, type);

        type = enc.checkEncryptionMethod(encData_symm);
        Assert.assertEquals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY, type);

        byte[] xdm = readFile("test/testData/DEN/XDMME000.pk7");
        type = enc.checkEncryptionMethod(xdm);
        Assert.assertEquals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD, type);
    }

    /**
     * A PDF, which is not CMS, must be reported as NOT_ENCRYPTED rather than raising an exception.
     */
    @Test
    public void testCheckEncryptionNotEncrypted() throws IOException, CMSException {

        byte[] xdm = readFile("test/testData/DEN/690212.pdf");
        DENEncryption enc = new DENEncryption();
        DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO type = enc.checkEncryptionMethod(xdm);
        Assert.assertEquals(DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO.NOT_ENCRYPTED, type);

    }

    /**
     * checkData must report DIGESTED_DATA for output produced by digest.
     */
    @Test
    public void testIfDigestedData() throws DENException, IOException, NOContentInfoException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();

        byte[] data = enc.digest(secret.getBytes());
        DENEncryption.CMS_DATA_TYPE back = enc.checkData(data);
        Assert.assertEquals(DENEncryption.CMS_DATA_TYPE.DIGESTED_DATA, back);
    }

    /**
     * Passes only if verifyDigest throws DENException; the catch only rethrows, so the
     * expected-exception check still sees it.
     */
    @Test(expected = DENException.class)
    public void testOpenDigestCorrupted() throws DENException {

        try {
            String secret = "My personal secret";
            DENEncryption enc = new DENEncryption();

            byte[] data = enc.digest(secret.getBytes());

            // THIS IS CORRUPTION
            int len = data.length / 2;

            data[len] = 0x61;
            data[len + 1] = 0x62;
            enc.verifyDigest(data);

        } catch (DENException e) {
            throw e;
        }
    }

    /**
     * Applies the same midpoint corruption, then requires openssl to exit with status exactly 4.
     * Any other status, including 0, fails the test.
     */
    @Test
    public void testOpenSSLDigestCorrupted() throws DENException,
            IOException, InterruptedException {

        String secret = "My personal secret";
        DENEncryption enc = new DENEncryption();

        byte[] data = enc.digest(secret.getBytes());
        int len = data.length / 2;

        data[len] = 0x61;
        data[len + 1] = 0x62;
        writeFile(data, "test/testData/DEN/JUNIT_Failure_test_case_digested");

        String command = "test/testData/DEN/openssl-patched cms -digest_verify -inform der -in test/testData/DEN/JUNIT_Failure_test_case_digested -outform DER -out test/testData/DEN/JUNIT_Failure_test_case_digested.verified";
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (4 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 4): " + retval);
        }

    }

    /**
     * Encrypts to remotecert and decrypts through the keystore overload. Its argument order (data
     * first, then keystore, alias, key password) differs from the private-key overload.
     */
    @Test
    public void testDecryptKeystore() throws DENException {
        String secret = "My additional personal secret";

        DENEncryption enc = new DENEncryption();
        byte[] encdata = enc.encrypt(secret.getBytes(), remotecert);

        byte[] decrypt = enc.decrypt(encdata, remotejks, alias, remoteKeyPassword);
        Assert.assertArrayEquals(secret.getBytes(), decrypt);

    }

    // ********* IMPLEMENTATION ********************
    public void execute(final String command) throws IOException, InterruptedException {

        // Runs the command with no shell, blocks until it exits, and fails on any nonzero status.
        // test4BDigest and mixedTests call it, while other tests inline the same steps.
        Runtime rt = Runtime.getRuntime();
        Process pr = rt.exec(command);
        final int retval = pr.waitFor();
        if (0 != retval) {
            throw new IllegalStateException("Wrong exit value (should be 0): " + retval);
        }
    }

    /**
     * MD5 over every byte, returned as a 32-character lowercase hex string. An empty array gives
     * the MD5 of empty input, and a null array throws at data.length.
     */
    public String doDigest(final byte[] data) {

        Digest digest = new MD5Digest();
        byte[] resBuf = new byte[digest.getDigestSize()];
        for (int i = 0; i < data.length; i++) {
            digest.update(data[i]);
        }
        digest.doFinal(resBuf, 0);
        // Hex output is plain ASCII, so decoding it with the default charset gives the same string
        // on any ASCII-compatible platform.
        String resStr = new String(Hex.encode(resBuf));
        return resStr;
    }

    /**
     * Creates or overwrites the file and writes one byte at a time. Any exception, including
     * failing to open the file, becomes a new IOException with no message and no cause.
     */
    public void writeFile(byte[] data, String filename) throws IOException {

        try {
            FileOutputStream fos = new FileOutputStream(new File(filename));
            for (int i = 0; i < data.length; i++) {
                fos.write(data[i]);
            }
            fos.flush();
            fos.close();

        } catch (Exception e) {
            throw new IOException();
        }
    }

    /**
     * Reads the whole file into an exactly sized array. A missing file throws
     * FileNotFoundException from the stream constructor before any bytes are read.
     */
    public byte[] readFile(final String file) throws IOException {
        File f = new File(file);
        FileInputStream fis = new FileInputStream(f);

        byte[] bytes = new byte[(int) f.length()];

        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead = fis.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // A short read leaves offset below the file length; the stream is closed and an
        // IOException names the file.
        if (offset < bytes.length) {
            fis.close();
            throw new IOException("Could not completely read file " + f.getName());
        }
        fis.close();
        return bytes;
    }
}
