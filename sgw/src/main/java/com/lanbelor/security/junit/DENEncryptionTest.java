/*
 * JUnit tests that exercise DENEncryption's CMS operations against fixture files under
 * test/testData/DEN and against an external OpenSSL cms command. The operations covered are
 * signing, digesting, encrypting for a certificate, a password or a symmetric key, decrypting,
 * verifying, and detecting content and recipient types. setupCertificates runs once before any
 * test and fills the static certificate, key and keystore fields that most tests read, so each
 * test depends on it having loaded the DER fixtures. Many tests first take an MD5 of a fixture
 * with doDigest to pin its exact bytes, then judge a DENEncryption result by its MD5 as well.
 * Interoperability tests write DENEncryption output with writeFile and run an OpenSSL binary on it
 * through Runtime.exec, treating the exit code as the verdict; all paths are relative to the
 * working directory.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENEncryption.CMS_DATA_TYPE;
import com.lanbelor.security.cryptographie.den.DENEncryption.CMS_ENCRYPTION_RECIPIENT_INFO;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.NOContentInfoException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * Unit test for DENEncryption  
 */
public class DENEncryptionTest 
{
    /**
     * Certificates for the two test identities: localcert pairs with localkey and remotecert with
     * remotePrivatekey. setupCertificates loads them once, and the tests only read them after
     * that.
     */
    static X509Certificate localcert,remotecert;
	/**
	 * Private keys matching localcert and remotecert; decrypting with localkey only works for data
	 * that was encrypted for localcert.
	 */
	static PrivateKey localkey,remotePrivatekey;
    /**
     * In-memory JKS keystores, each holding one key entry under alias protected by the password
     * "spirit". setupCertificates builds them instead of loading them from disk.
     */
    static KeyStore localjks,remotejks;
    /**
     * alias names the single entry in both keystores, and remoteKeyPassword must equal the
     * password given to remotejks.setKeyEntry, otherwise testDecryptKeystore cannot recover the
     * remote key.
     */
    static String alias = "spirit", remoteKeyPassword = "spirit"; 
    
    /**
     * Body part parsed from doc.mime.Forjava in setupCertificates.
     */
    private static MimeBodyPart mbp;
    /**
     * Created when the class loads and filled once, when setupCertificates writes the parsed mbp
     * into it.
     */
    private static ByteArrayOutputStream mbp_baos = new ByteArrayOutputStream();
    /**
     * Exact bytes of doc.mime, the expected plaintext for testImportEncryptedOpenSSLPUBKEY.
     */
    private static byte [] clearTextBytes;

    
    
    /**
     * Runs once before any test: it loads both certificate and key pairs, wraps each pair in a
     * fresh keystore, parses the MIME fixture and reads doc.mime into clearTextBytes. Any
     * IOException or security exception here aborts the whole class, so no test runs with
     * half-initialized static fields.
     */
    @BeforeClass public static void setupCertificates() throws IOException, GeneralSecurityException, MessagingException
    {
        // Sends log4j output to the console with a default layout, so logging from DENEncryption
        // appears in test output.
        BasicConfigurator.configure();
        
        // All four inputs are DER files, and each .key.der file must hold the private key matching
        // the certificate with the same number.
        localcert           = CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert1.der"));
        localkey        = CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert1.key.der"));
        remotecert   		= CertificateReader.readX509(new File("test/testData/DEN/cert/der/cert2.der"));
        remotePrivatekey	= CertificateReader.readPrivateKey(new File("test/testData/DEN/cert/der/cert2.key.der"));
        
        //Init the localjks data
        localjks = KeyStore.getInstance("JKS"); 
        // load(null) initializes an empty keystore, which is required before setKeyEntry can be
        // called.
        localjks.load(null);
        // The chain holds only localcert, so the entry pairs localkey with its own certificate.
        // The entry password "spirit" is the value later passed to sign and encrypt.
        localjks.setKeyEntry(alias,localkey, "spirit".toCharArray(), new X509Certificate[] { localcert });
        
        remotejks = KeyStore.getInstance("JKS"); 
        remotejks.load(null);
        // Same layout as localjks but for the remote pair; testDecryptKeystore reads this entry
        // back through alias and remoteKeyPassword.
        remotejks.setKeyEntry(alias,remotePrivatekey, "spirit".toCharArray(), new X509Certificate[] { remotecert });
        
        //Init the MimeBodyPart
        FileInputStream fismbp = new FileInputStream("test/testData/DEN/doc.mime.Forjava");
        try
        {
            // MimeBodyPart reads the headers and content from the stream during construction, so
            // the stream can be closed in finally right afterwards, whether parsing succeeds or
            // throws.
            mbp = new MimeBodyPart(fismbp);
        }
        finally
        {
            fismbp.close();
        }
        // Serializes the parsed part back into mbp_baos.
        mbp.writeTo(mbp_baos);
        
        File docmime = new File("test/testData/DEN/doc.mime");
        FileInputStream fismime = null;
        
        try
        { 
            fismime = new FileInputStream(docmime);
            // The buffer is sized from the file length up front, and the loop below fills it in as
            // many reads as the stream needs.
            byte[] bytesdocmime = new byte[(int)docmime.length()];
            int offsetdocmime = 0;
            int numReaddocmime = 0;
            
            // read may return fewer bytes than asked, so offset advances by each count, and a
            // return of -1 at end of stream ends the loop early. Example: a 10-byte file read as 6
            // then 4 bytes brings offset to 10, and the length check stops the loop.
            while( (offsetdocmime < bytesdocmime.length) && (numReaddocmime = fismime.read(bytesdocmime,offsetdocmime,bytesdocmime.length - offsetdocmime)) >= 0 )
            {
                offsetdocmime += numReaddocmime;
            }
            
            // A short count means the file ended before its reported length. This is treated as a
            // read failure instead of keeping a partly filled buffer.
            if (offsetdocmime < bytesdocmime.length) 
            {
                fismime.close();
                throw new IOException("Could not completely read file "+docmime.getName());
            }
            
            fismime.close();
            // Only a completely filled buffer is stored in the static field.
            clearTextBytes = bytesdocmime;
        }
        catch (IOException e)
        {
            throw e;
        }
        finally 
        {
            if (fismime != null) fismime.close();
        }
    }
    
    /**
     * Decrypts the enveloped fixture doc.mime.step3 with localkey and expects exactly the doc.mime
     * bytes loaded in setupCertificates.
     */
    @Test
    public void testImportEncryptedOpenSSLPUBKEY() throws Exception
    { 
     	File f = new File("test/testData/DEN/doc.mime.step3");
    	    	
    	FileInputStream fis = null;
     	   
        try
        { 
        	fis = new FileInputStream(f);
            DENEncryption den = new DENEncryption(); 
        	byte[] bytes = new byte[(int)f.length()];
            int offset = 0;
            int numRead = 0;
            
            while( (offset < bytes.length) && (numRead = fis.read(bytes,offset,bytes.length - offset)) >= 0 )
            {
                offset += numRead;
            }
            
            if (offset < bytes.length) 
            {
                fis.close();
                throw new IOException("Could not completely read file "+f.getName());
            }
            
            fis.close();
            
            // Succeeds only if doc.mime.step3 was encrypted for the certificate paired with
            // localkey.
            byte [] decrypted = den.decrypt(localkey, bytes);
           
             // The comparison is byte for byte, so any difference in line endings or trailing
             // bytes between doc.mime and the decrypted output fails the test.
             Assert.assertArrayEquals(clearTextBytes, decrypted);
        }
        catch (IOException e)
        {
            throw e;
        }
        finally 
        {
            if (fis != null) fis.close();
        }
   }
    
   /**
    * The MD5 check pins doc.signed to known bytes before its signature is checked, so a failure
    * separates a changed fixture from a failing verifier. The test passes when verifySignature
    * returns without throwing.
    */
   @Test public void test1A() throws IOException, OperatorCreationException, CertificateException, CMSException,DENException
   {
	   byte[] signedFile = readFile("test/testData/DEN/doc.signed");
	   String digest = doDigest(signedFile);
	   // doDigest yields lowercase hex, so expected values must be written in lowercase. Comparing
	   // the ASCII bytes of both strings amounts to comparing the strings.
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "1bfdc891defe137e7c6f3cf1487e7331".getBytes("ASCII"));
	   
	   DENEncryption signatureVerifier = new DENEncryption();
	   signatureVerifier.verifySignature(signedFile, false);
   }
   
   /**
    * Checks that doc.digested opens with verifyDigest and that its content hashes to the same MD5
    * that test4ASigned asserts for doc.mime, so the fixture wraps doc.mime.
    */
   @Test public void test1B() throws IOException,DENException
   {
	   byte[] digestedFile = readFile("test/testData/DEN/doc.digested");
	   String digest = doDigest(digestedFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"));
	   
	   DENEncryption digestVerifier = new DENEncryption();
	   // verifyDigest returns the encapsulated content, which the following lines hash.
	   byte[] databack = digestVerifier.verifyDigest(digestedFile);
	   
	   String digest1 = doDigest(databack);
	   
       System.out.println(new String(databack,"ASCII"));
	   Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"),digest1.getBytes("ASCII"));
   }
   
   
   /**
    * The decrypted output must hash to the same MD5 as doc.signed in test1A, so the fixture is
    * doc.signed enveloped for localcert. The recovered bytes must then pass the same signature
    * check.
    */
   @Test public void test2ASigned() throws IOException, DENException
   {
	   byte [] encryptedFile  = readFile("test/testData/DEN/doc.signed.encrypted_cert");
	   String digest = doDigest(encryptedFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "4507ff4f216aad901ed0e86da25da951".getBytes("ASCII"));
	   
	   DENEncryption decryption = new DENEncryption();
	   byte [] decryptedData    = decryption.decrypt(localkey,encryptedFile);
	   String digest1 = doDigest(decryptedData);
	   
	   Assert.assertArrayEquals(digest1.getBytes("ASCII"), "1bfdc891defe137e7c6f3cf1487e7331".getBytes("ASCII"));
	   
	   decryption.verifySignature(decryptedData, false);
   }
   
   /**
    * Same chain for the digested fixture: the enveloped bytes decrypt to doc.digested (same MD5 as
    * in test1B), and verifyDigest then yields content with doc.mime's MD5.
    */
   @Test public void test2ADigested() throws IOException, DENException
   {
       byte [] encryptedFile  = readFile("test/testData/DEN/doc.digested.encrypted_cert");
       String digest = doDigest(encryptedFile);
       Assert.assertArrayEquals("1739ff070ab36739465a5b65ed3a2b06".getBytes("ASCII"), digest.getBytes("ASCII"));
       
       DENEncryption decryption = new DENEncryption();
       byte [] decryptedData    = decryption.decrypt(localkey,encryptedFile);
       String digest1 = doDigest(decryptedData);
       Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"), digest1.getBytes("ASCII"));
          
       byte [] databack = decryption.verifyDigest(decryptedData);
       
       String digest2 = doDigest(databack);
       Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"),digest2.getBytes("ASCII"));
   }
   
   /**
    * Password-based decryption of the signed fixture; the passphrase "spirit" must be the one
    * doc.signed.encrypted_pass was built with.
    */
   @Test public void test2BSigned() throws IOException,DENException
   {
       byte [] encryptedFile  = readFile("test/testData/DEN/doc.signed.encrypted_pass");
       String digest = doDigest(encryptedFile);
       Assert.assertArrayEquals(digest.getBytes("ASCII"), "e49a0f5952e6dc48b2641b1fbf93c697".getBytes("ASCII"));
       
       DENEncryption decryption = new DENEncryption();
       byte [] decryptedData    = decryption.decrypt("spirit",encryptedFile);
       
       decryption.verifySignature(decryptedData, false);
   }
   
   @Test public void test2BDigested() throws DENException,IOException
   {
       byte [] encryptedFile  = readFile("test/testData/DEN/doc.digested.encrypted_pass");
       String digest = doDigest(encryptedFile);
       Assert.assertArrayEquals("01d677ab428a01fd02b7827c90e0e925".getBytes("ASCII"), digest.getBytes("ASCII"));
       
       DENEncryption decryption = new DENEncryption();
       // This fixture is opened with "test", unlike the signed variant, which uses "spirit"; each
       // password belongs to its own fixture file.
       byte [] decryptedData    = decryption.decrypt("test",encryptedFile);
       
       String digest1 = doDigest(decryptedData);
       Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"), digest1.getBytes("ASCII"));
       
       byte [] databack = decryption.verifyDigest(decryptedData);
       
       String digest2 = doDigest(databack);
       Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"),digest2.getBytes("ASCII"));
   }
   
   @Test public void test2CSigned() throws IOException, DENException
   {
	   byte [] encryptedFile  = readFile("test/testData/DEN/doc.signed.encrypted_symm");
	   String digest = doDigest(encryptedFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "5f37e77574675ba3876e30306fe78338".getBytes("ASCII"));
	   
	   DENEncryption decryption = new DENEncryption();
	   // Symmetric-key decryption; the hex key must match the key that produced
	   // doc.signed.encrypted_symm.
	   byte [] decryptedData    = decryption.decrypt(
			   Hex.decode("010203040506070801020304050607080102030405060708"), 
			   encryptedFile);
	   
	   decryption.verifySignature(decryptedData, false);
   }
   
   @Test public void test2CDigested() throws IOException, DENException
   {
	   byte [] encryptedFile  = readFile("test/testData/DEN/doc.digested.encrypted_symm");
	   String digest = doDigest(encryptedFile);
	   Assert.assertArrayEquals("c6a2d7fb8bf0ce723e56dd2643303d11".getBytes("ASCII"), digest.getBytes("ASCII"));
	   
	   DENEncryption decryption = new DENEncryption();
	   // A different key from test2CSigned, because each symmetric fixture needs its own key.
	   byte [] decryptedData    = decryption.decrypt(Hex.decode("01020304050607080102030405060708"), encryptedFile);
	   String digest1 = doDigest(decryptedData);
	   
	   Assert.assertArrayEquals("5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"), digest1.getBytes("ASCII"));
	   
	   byte [] databack = decryption.verifyDigest(decryptedData);
	   
	   String digest2 = doDigest(databack);
	   Assert.assertArrayEquals("72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"),digest2.getBytes("ASCII"));
   }

   /**
    * Encrypts doc.signed for localcert and has the external OpenSSL cms -decrypt open it with
    * cert1.key.der, which must be the DER key loaded as localkey. Only the exit code is checked;
    * the decrypted output file is not compared.
    */
   @Test public void test3ASigned() throws IOException, DENException, InterruptedException
   {
	   byte [] clearFile = readFile("test/testData/DEN/doc.signed");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "1bfdc891defe137e7c6f3cf1487e7331".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,localcert);
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.encrypted_cert");
	   // Runtime.exec splits this string on whitespace, so none of the paths may contain spaces.
	   String command = "test/testData/DEN/openssl-patched cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.encrypted_cert "
       				+"-keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der -out test/testData/DEN/JUNIT.doc.mime.decrypted_cer";
       System.out.println(command);
       Runtime rt = Runtime.getRuntime();
       Process pr = rt.exec(command);

       // waitFor blocks until the external process exits and returns its exit code.
       int retval = pr.waitFor();
       
       // A nonzero exit code means OpenSSL did not decrypt the data, and the test fails with an
       // IllegalStateException.
       if(0 != retval)
       { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
   }
   
   /**
    * Same as test3ASigned for the digested fixture, with its own output file names so the two
    * tests do not overwrite each other's files.
    */
   @Test public void test3ADigested() throws IOException, DENException, InterruptedException
   {
	   byte[] clearFile = readFile("test/testData/DEN/doc.digested");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,localcert);
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.digested.encrypted_cert");
	   String command = "test/testData/DEN/openssl-patched cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_cert "+
	   		"-keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der -out test/testData/DEN/JUNIT.doc.mime.digested.decrypted_cer";
	   Runtime rt = Runtime.getRuntime();
	   Process pr = rt.exec(command);

	   int retval = pr.waitFor();
	   
	   if(0 != retval)
	   { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
   }
   
   /**
    * Password-based encryption with "spirit", checked by OpenSSL given the same passphrase through
    * -pwri_password. The password passed to encrypt and the one in the command must stay in step.
    */
   @Test public void test3BSigned() throws IOException, DENException, InterruptedException
   {
	   
	   byte[] clearFile = readFile("test/testData/DEN/doc.signed");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "1bfdc891defe137e7c6f3cf1487e7331".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,"spirit");
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.encrypted_pass");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.encrypted_pass "+
	   "-pwri_password spirit -outform der -out test/testData/DEN/JUNIT.doc.mime.decrypted_pass";
	   Runtime rt = Runtime.getRuntime();
	   Process pr = rt.exec(command);

	   int retval = pr.waitFor();
	   
	   if(0 != retval)
	   { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
	   
   }
   
   /**
    * Digested-fixture variant of test3BSigned with its own input and output file names.
    */
   @Test public void test3BDigested() throws IOException, DENException, InterruptedException
   {
	   byte[] clearFile = readFile("test/testData/DEN/doc.digested");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,"spirit");
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.digested.encrypted_pass");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_pass "+
	   "-pwri_password spirit -outform der -out test/testData/DEN/JUNIT.doc.mime.digested.decrypted_pass";
	   Runtime rt = Runtime.getRuntime();
	   Process pr = rt.exec(command);

	   int retval = pr.waitFor();
	   
	   if(0 != retval)
	   { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }


   }
   
   /**
    * Symmetric-key encryption; the hex string passed to Hex.decode and the -secretkey argument in
    * the command must be the same key, or OpenSSL cannot decrypt.
    */
   @Test public void test3CSigned() throws IOException, DENException, InterruptedException
   {
	   byte[] clearFile = readFile("test/testData/DEN/doc.signed");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "1bfdc891defe137e7c6f3cf1487e7331".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,
			   Hex.decode("010203040506070801020304050607080102030405060708"), 
			   new byte[] {1,2,3,4,5});
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.encrypted_symm");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der "+
	   		"-in test/testData/DEN/JUNIT_doc.mime.encrypted_symm "+
	   		"-secretkey 010203040506070801020304050607080102030405060708 -outform der "+
	   		"-out test/testData/DEN/JUNIT.doc.mime.decrypted_symm";
	   Runtime rt = Runtime.getRuntime();
	   Process pr = rt.exec(command);

	   int retval = pr.waitFor();
	   
	   if(0 != retval)
	   { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
   }
   
   /**
    * Digested-fixture variant of test3CSigned, using the same key and its own file names.
    */
   @Test public void test3CDigested() throws IOException, DENException, InterruptedException
   {
	   byte[] clearFile = readFile("test/testData/DEN/doc.digested");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "5bb9cfbaea91b8f1f8a5cba067738d71".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] encryptedData = enc.encrypt(clearFile,Hex.decode("010203040506070801020304050607080102030405060708"), new byte[] {1,2,3,4,5});
	   writeFile(encryptedData,"test/testData/DEN/JUNIT_doc.mime.digested.encrypted_symm");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der -in test/testData/DEN/JUNIT_doc.mime.digested.encrypted_symm "+
	       "-secretkey 010203040506070801020304050607080102030405060708 -outform der -out "+
	       "test/testData/DEN/JUNIT.doc.mime.digested.decrypted_symm";
	   
       Runtime rt = Runtime.getRuntime();
       Process pr = rt.exec(command);

       int retval = pr.waitFor();
       
       if(0 != retval)
       { throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
       
   }
 
   /**
    * Signs doc.mime with localkey and localcert, then has OpenSSL cms -verify check the result
    * against cert1.pem, which must be the PEM form of localcert. -no_signer_cert_verify keeps the
    * outcome from depending on validation of the signer certificate itself.
    */
   @Test public void test4ASigned() throws IOException, DENException, OperatorCreationException, NoSuchAlgorithmException, 
   										   NoSuchProviderException, CertificateException, CMSException, InterruptedException
   {
	   byte [] clearFile = readFile("test/testData/DEN/doc.mime");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte[] databack = enc.sign(clearFile,localkey,localcert);
	   writeFile(databack,"test/testData/DEN/JUNIT_doc.mime.signed");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -verify -inform der "+
	   	      		        "-in test/testData/DEN/JUNIT_doc.mime.signed -out test/testData/DEN/JUNIT_doc_mime_signed_clear "+
	   	      		        "-signer test/testData/DEN/cert/pem/cert1.pem -CAfile test/testData/DEN/cert/pem/cert1.pem -no_signer_cert_verify";
	   	      		Runtime rt = Runtime.getRuntime();
	   	      		Process pr = rt.exec(command);

	   	      		int retval = pr.waitFor();

	   	      		if(0 != retval)
	   	      		{ throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
   }
   
   /**
    * Produces CMS digested data from doc.mime and has the binary named openssl-patched check it
    * with -digest_verify; execute fails the test on any nonzero exit.
    */
   @Test public void test4BDigest() throws IOException, NoSuchAlgorithmException, NoSuchProviderException, DENException, InterruptedException
   {
	   byte[] clearFile = readFile("test/testData/DEN/doc.mime");
	  
	   DENEncryption enc = new DENEncryption();
	   byte[] digested = enc.digest(clearFile);
	   writeFile(digested,"test/testData/DEN/JUNIT_doc.mime.digested.4B");
	   String command = "test/testData/DEN/openssl-patched cms -digest_verify "+
	   	      		        "-inform der -in test/testData/DEN/JUNIT_doc.mime.digested.4B -outform DER "+
	   	      		        "-out test/testData/DEN/JUNIT_doc.mime.digested.4B.verified";
	   execute(command);
   }
   
   /**
    * Round trip purely in Java: digest wraps the ASCII bytes, and verifyDigest must hand back
    * exactly those bytes.
    */
   @Test public void testDigestGetResults()
   throws NoSuchAlgorithmException, NoSuchProviderException, IOException, DENException 
   {
	   String secret = "This is my secret";
	   
	   DENEncryption digester = new DENEncryption();
	   byte [] digest = digester.digest(secret.getBytes("ASCII"));
	   byte[] clearSecret = digester.verifyDigest(digest);
	   
	   Assert.assertArrayEquals(secret.getBytes("ASCII"),clearSecret);  
   }
    
   /**
    * Signs and encrypts in Java, then decrypts and verifies in two OpenSSL steps, and finally
    * compares the MD5 of the recovered content with doc.mime's. The steps must run in this order
    * because each command reads the file the previous one wrote.
    */
   @Test public void mixedTests() throws IOException,DENException, InterruptedException
   { 
	   byte[] clearFile = readFile("test/testData/DEN/doc.mime");
	   String digest = doDigest(clearFile);
	   Assert.assertArrayEquals(digest.getBytes("ASCII"), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"));
	   
	   DENEncryption enc = new DENEncryption();
	   byte [] signedData = enc.sign(clearFile,localkey,localcert);
	   
	   // The whole signed structure becomes the plaintext of the envelope, so decrypting it yields
	   // signed data, not doc.mime.
	   byte [] encryptedData = enc.encrypt(signedData,localcert);
	   writeFile(encryptedData,"test/testData/DEN/MixedTest1_cert.enc");
	   String command = "test/testData/DEN/openssl-test/openssl2 cms -decrypt -inform der "+
       						"-in test/testData/DEN/MixedTest1_cert.enc "+
       						"-keyform der -inkey test/testData/DEN/cert/der/cert1.key.der -outform der "+
       						"-out test/testData/DEN/MixedTest1_cert_decrypted.sign";
	   execute(command);
	   String command1 = "test/testData/DEN/openssl-test/openssl2 cms -verify -inform der -in "+
       						"test/testData/DEN/MixedTest1_cert_decrypted.sign -outform der -out "+
       						"test/testData/DEN/MixedTest1_cert_decrypted.clear -signer test/testData/DEN/cert/pem/cert1.pem "+
       						"-CAfile test/testData/DEN/cert/pem/cert1.pem -no_signer_cert_verify";
   	    // Verification writes the extracted content to MixedTest1_cert_decrypted.clear, which is
   	    // read back below.
   	    execute(command1);
   	    
   	    byte[] decFile = readFile("test/testData/DEN/MixedTest1_cert_decrypted.clear");
   	    String ndigest = doDigest(decFile);
   	    // Same MD5 as asserted for doc.mime at the start, which shows OpenSSL recovered the
   	    // original bytes.
   	    Assert.assertArrayEquals(ndigest.getBytes("ASCII"), "72f448f5f063b9b6fbb7a78f9089cd64".getBytes("ASCII"));
   }
   
   /**
    * Uses the variant of verifySignature that takes an explicit certificate; given localcert, the
    * signing certificate, it must return the original bytes.
    */
   @Test public void testVerificationWithCertificate() throws DENException, UnsupportedEncodingException
   {
   	   byte [] data = "This is my secret".getBytes("ASCII");
   	   
   	   DENEncryption enc = new DENEncryption();
   	   
   	   byte [] signedData = enc.sign(data, localkey,localcert);
   	   byte [] verifiedData = enc.verifySignature(signedData, localcert, false);
   	   
   	   Assert.assertArrayEquals(data, verifiedData);
   }
   
   /**
    * Decrypts an enveloped fixture with localkey and verifies the signed data inside; the test
    * passes when neither call throws.
    */
   @Test public void mixedTestReadFromOpenSSL() throws IOException,DENException
   { 
	   byte [] encData = readFile("test/testData/DEN/doc.signed.forjunit.enc_cert");
	   DENEncryption enc = new DENEncryption();
	   byte [] signedData = enc.decrypt(localkey, encData);
       enc.verifySignature(signedData, false);
   }
   
   /**
    * Full Java round trip: sign, encrypt for localcert, decrypt with localkey, verify, and compare
    * the recovered text with the original string.
    */
   @Test public void testSignEncryptGetResults() 
   throws DENException, UnsupportedEncodingException
   { 
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte [] signedData = enc.sign(secret.getBytes("ASCII"),localkey,localcert);
	   byte [] encData = enc.encrypt(signedData, localcert);
	   byte[] decData = enc.decrypt(localkey, encData);
	   byte[] clearTextObj = enc.verifySignature(decData, false);
			   
	   String secretBack = new String(clearTextObj,"ASCII");
	   
	   Assert.assertEquals(secret, secretBack);
   }
   
   /**
    * Same round trip, but signing and encrypting from localjks. The alias and the entry password
    * set in setupCertificates are both "spirit", which is why that value appears in the arguments.
    */
   @Test public void testSignEncryptGetResultsWithKeystore() throws DENException, UnsupportedEncodingException 
   {  
   	   String secret = "My personal secret";
   	 
   	   DENEncryption enc = new DENEncryption();
   	   byte [] signedData = enc.sign(secret.getBytes("ASCII"),localjks,"spirit","spirit");
   	    
   	   byte [] encData = enc.encrypt(signedData,localjks,"spirit");
   	   
   	   // Decrypting with the raw localkey works only because the keystore entry holds that same
   	   // key and localcert.
   	   byte[] decData = enc.decrypt(localkey, encData);
   	   
   	   byte[] clearTextObj = enc.verifySignature(decData, false);
   	   
   	   String secretBack = new String(clearTextObj,"ASCII");
   	   
   	   Assert.assertEquals(secret, secretBack);	   
   }
   
   /**
    * checkData on freshly signed data must report SIGNED_DATA.
    */
   @Test public void testForCheckData() throws DENException, IOException, NOContentInfoException
   {	
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte [] signedData = enc.sign(secret.getBytes("ASCII"),localkey,localcert);
	   CMS_DATA_TYPE type = enc.checkData(signedData);
	   Assert.assertEquals(CMS_DATA_TYPE.SIGNED_DATA, type);   
   }
   
   /**
    * Checks that checkData follows the layers. Password-encrypted signed data is ENVELOPED_DATA;
    * after decrypting with the same passphrase, the inner layer is SIGNED_DATA again, and its
    * content must equal the original secret.
    */
   @Test public void multipleTestForCheckData() throws DENException, IOException, NOContentInfoException
   {
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte [] signedData = enc.sign(secret.getBytes("ASCII"),localkey,localcert);
	   byte [] encData = enc.encrypt(signedData, "sample-pass");
	   
	   CMS_DATA_TYPE type = enc.checkData(encData);
	   Assert.assertEquals(CMS_DATA_TYPE.ENVELOPED_DATA, type);
	   
	   // The passphrase must match the one given to encrypt above, otherwise the inner signed
	   // layer cannot be recovered.
	   byte [] signedDataDecrypted = enc.decrypt("sample-pass", encData);
	   
	   type = enc.checkData(signedDataDecrypted);
	   
	   Assert.assertEquals(CMS_DATA_TYPE.SIGNED_DATA, type);
	   
	   byte [] clearData = enc.verifySignature(signedDataDecrypted, false);
	   Assert.assertEquals(secret, new String(clearData,"ASCII"));
   }
   
   /**
    * Encrypts the same text for a certificate, a password and a symmetric key, and checks that
    * checkEncryptionMethod names the recipient kind of each. The fixture XDMME000.pk7 must also be
    * reported as password based.
    */
   @Test public void testCheckEncryptionMethod() throws DENException, CMSException, IOException
   {
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte [] encData_cert     = enc.encrypt(secret.getBytes("ASCII"),  remotecert);
	   byte [] encData_password = enc.encrypt(secret.getBytes("ASCII"),  "sample-pass");
	   byte [] encData_symm   = enc.encrypt(secret.getBytes("ASCII"),
			   Hex.decode("010203040506070801020304050607080102030405060708"), 
			   new byte[] {1,2,3,4,5});
	   
	   CMS_ENCRYPTION_RECIPIENT_INFO type = enc.checkEncryptionMethod(encData_cert);
	   Assert.assertEquals(CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE,type );
	   
	   type = enc.checkEncryptionMethod(encData_password);
	   Assert.assertEquals(CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD, type);
	   
	   type = enc.checkEncryptionMethod(encData_symm);
	   Assert.assertEquals(CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY, type);
	   
	   byte[] xdm = readFile("test/testData/DEN/XDMME000.pk7");
	   type = enc.checkEncryptionMethod(xdm);
	   Assert.assertEquals(CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD, type);
   }
   
   /**
    * A PDF is not enveloped data, and checkEncryptionMethod is expected to return NOT_ENCRYPTED
    * for it instead of throwing.
    */
   @Test public void testCheckEncryptionNotEncrypted() throws IOException, CMSException
   {
	   byte[] xdm = readFile("test/testData/DEN/690212.pdf");
	   DENEncryption enc = new DENEncryption();
	   CMS_ENCRYPTION_RECIPIENT_INFO type = enc.checkEncryptionMethod(xdm);
	   Assert.assertEquals(CMS_ENCRYPTION_RECIPIENT_INFO.NOT_ENCRYPTED, type);
   }
   
   /**
    * Output of digest must be recognized by checkData as DIGESTED_DATA.
    */
   @Test public void testIfDigestedData() throws DENException, IOException, NOContentInfoException
   {
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte[] data = enc.digest(secret.getBytes("ASCII"));
	   CMS_DATA_TYPE back = enc.checkData(data);
	   
	   Assert.assertEquals(CMS_DATA_TYPE.DIGESTED_DATA,back);
   }
   
   /**
    * Passes only if a DENException escapes the method; returning normally or throwing another
    * exception type fails the test.
    */
   @Test(expected=com.lanbelor.security.cryptographie.den.DENException.class)
   public void testOpenDigestCorrupted() throws DENException, UnsupportedEncodingException
   {
	   try
	   {
		   String secret = "My personal secret";
		   DENEncryption enc = new DENEncryption();
		   byte[] data = enc.digest(secret.getBytes("ASCII"));
		   //corrupting the data
		   int len = data.length/2;
		   data[len] = 0x61;
		   data[len+1] = 0x62;
		   enc.verifyDigest(data); 
	   }
	   catch(DENException te)
	   {
		   // Rethrowing keeps the DENException visible to the expected check on the annotation.
		   throw te;
	   }
   }
   
   /**
    * Writes digested data corrupted the same way and runs OpenSSL -digest_verify on it, expecting
    * a specific failure code instead of success.
    */
   @Test public void testOpenSSLDigestCorrupted() throws DENException, IOException, InterruptedException
   {
	   String secret = "My personal secret";
	   DENEncryption enc = new DENEncryption();
	   byte[] data = enc.digest(secret.getBytes("ASCII"));
	   
	   //corrupting the data
	   int len = data.length/2;
	   data[len] = 0x61;
	   data[len+1] = 0x62;
	  
	   writeFile(data,"test/testData/DEN/JUNIT_Failure_test_case_digested");
	   String command = "test/testData/DEN/openssl-patched cms -digest_verify "+
       			        "-inform der -in test/testData/DEN/JUNIT_Failure_test_case_digested -outform DER "+
       			        "-out test/testData/DEN/JUNIT_Failure_test_case_digested.verified";
	   		Runtime rt = Runtime.getRuntime();
	   		Process pr = rt.exec(command);

	   		int retval = pr.waitFor();
	   		// Only exit code 4 passes: success (0) or any other code fails the test.
	   		if(4 != retval)
	   		{ throw new IllegalStateException("Wrong exit value (should be 4): " + retval ); }
   }
   
   /**
    * Encrypts for remotecert and decrypts through remotejks, which looks up the private key by
    * alias and remoteKeyPassword; both must match what setupCertificates stored.
    */
   @Test public void testDecryptKeystore() throws DENException, UnsupportedEncodingException
   {
	   String secret = "My additional personal secret";
	   
	   DENEncryption enc = new DENEncryption();
	   
	   byte[] encdata = enc.encrypt(secret.getBytes("ASCII"),remotecert);
	   
	   byte [] decrypt = enc.decrypt(encdata,remotejks,alias,remoteKeyPassword);
	   
	   Assert.assertArrayEquals(secret.getBytes("ASCII"), decrypt);
   }
   
   /**
    * Runs a command line and blocks until it ends, failing with IllegalStateException unless the
    * process exits with 0.
    */
   public void execute(String command) throws IOException, InterruptedException
   {
	   Runtime rt = Runtime.getRuntime();
	   Process pr = rt.exec(command);

	   		int retval = pr.waitFor();

	   		if(0 != retval)
	   		{ throw new IllegalStateException("Wrong exit value (should be 0): " + retval ); }
   }
   
   /**
    * Returns the MD5 of data as lowercase hex from BouncyCastle's Hex encoder: 32 characters for
    * the 16-byte digest. An empty array yields the MD5 of empty input.
    */
   public String doDigest(byte[] data) throws UnsupportedEncodingException
   {
	   Digest digest = new MD5Digest();
	   byte[] resBuf = new byte[digest.getDigestSize()];
	  
	   for (int i = 0; i < data.length; i++) { digest.update(data[i]); }

       // doFinal writes the digest into resBuf and resets the digest object.
       digest.doFinal(resBuf, 0);
       return new String(Hex.encode(resBuf),"ASCII");
   }
   
   /**
    * Writes data to filename, creating or truncating the file. Any IOException during writing is
    * replaced by a new IOException with no message or cause.
    */
   public void writeFile(byte[] data, String filename) throws IOException 
   {
       FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(new File(filename));
			for (int i = 0; i < data.length; i++)
			{
				fos.write(data[i]);
			}
			fos.flush();
			fos.close();
		} 
		catch (IOException e) 
		{
			throw new IOException();
		}
		finally
		{
			if (fos != null) fos.close();
		}
   }
   
   /**
    * Reads a whole file into a new array sized from its reported length, using the same
    * partial-read loop as setupCertificates. A file that ends early raises an IOException naming
    * the file.
    */
   public byte[] readFile(String file) throws IOException
   {
	   FileInputStream fis = null;
       try
       {
    	   File f = new File(file);
           fis = new FileInputStream(f);
           byte[] bytes = new byte[(int)f.length()];
           int offset = 0;
           int numRead = 0;

           while( (offset < bytes.length) && (numRead = fis.read(bytes,offset,bytes.length - offset)) >= 0 )
           {
               offset += numRead;
           }

           if (offset < bytes.length) 
           {
               fis.close();
               throw new IOException("Could not completely read file "+f.getName());
           }

           fis.close();
           return bytes;
       }
       catch (IOException e)
       {
           throw e;
       }
       finally 
       {
           if (fis != null) fis.close();
       }
   }   
}
