/*
 * Exercises DENEncryption on a small MIME-style document: CMS signing and verification, encryption
 * with a public key and with a password, digested data, and streaming encryption to a temporary
 * file. One CA and one signer are made once for the class. The tamper checks change one byte of
 * the content, found by indexOf inside the CMS bytes, so they rely on signed and digested data
 * holding the content readably.
 */
package com.lanbelor.test.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanbelor.security.cryptographie.den.DENEncryption;
import com.lanbelor.security.cryptographie.den.DENException;
import com.lanbelor.security.cryptographie.den.EncryptedInputStreamReader;
import com.lanbelor.security.cryptographie.den.EncryptedOutputStreamCreator;

public class DENEncryptionTest {

	/**
	 * A header line, a blank line and a body; the word Discharge in the body is what the tamper
	 * checks search for.
	 */
	private static final byte[] DOC = "Content-Type: text/plain\r\n\r\nDischarge letter of the patient\r\n".getBytes();
	private static TestPki ca;
	private static TestPki signer;

	@BeforeClass
	public static void keys() throws Exception {
		ca = TestPki.ca("CN=Test CA,O=Test");
		signer = ca.issue("CN=Doctor,O=Test");
	}

	@Test
	public void signThenVerifyAndTamperedRejected() throws Exception {
		DENEncryption den = new DENEncryption();
		// sign must produce signed data, and verifying it against the signer's certificate returns
		// the original bytes.
		byte[] signed = den.sign(DOC, signer.keys.getPrivate(), signer.cert);
		assertEquals(DENEncryption.CMS_DATA_TYPE.SIGNED_DATA, den.checkData(signed));
		assertArrayEquals(DOC, den.verifySignature(signed, signer.cert, true));

		int at = indexOf(signed, "Discharge".getBytes());
		byte[] tampered = signed.clone();
		// 'D' becomes 'd' in the embedded content, so the signature no longer matches and a
		// DENException is expected.
		tampered[at] = 'd';
		try {
			den.verifySignature(tampered, signer.cert, true);
			fail("tampered content verified");
		} catch (DENException expected) {
		}
		// a certificate other than the signer's is refused
		try {
			den.verifySignature(signed, ca.issue("CN=Other").cert, true);
			fail("signature accepted for another certificate");
		} catch (DENException expected) {
		}
	}

	@Test
	public void encryptThenDecrypt() throws Exception {
		DENEncryption den = new DENEncryption();
		byte[] enc = den.encrypt(DOC, signer.cert);
		assertEquals(DENEncryption.CMS_DATA_TYPE.ENVELOPED_DATA, den.checkData(enc));
		assertArrayEquals(DOC, den.decrypt(signer.keys.getPrivate(), enc));
		try {
			// The CA's key is not a recipient of an envelope made for signer.cert.
			den.decrypt(ca.keys.getPrivate(), enc);
			fail("decrypted with a key that is no recipient");
		} catch (DENException expected) {
		}
		// an envelope for two recipients opens with the key of the second
		CMSEnvelopedDataGenerator gen = new CMSEnvelopedDataGenerator();
		// signer.cert is the second recipient, so decrypting with the signer's key has to find its
		// own entry among two instead of taking the first.
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(ca.cert).setProvider("BC"));
		gen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(signer.cert).setProvider("BC"));
		byte[] both = gen.generate(new CMSProcessableByteArray(DOC),
				new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build()).getEncoded();
		assertArrayEquals(DOC, den.decrypt(signer.keys.getPrivate(), both));
		// Password-based encryption round trip: the same string is used to encrypt and to decrypt.
		byte[] pwdEnc = den.encrypt(DOC, "secret-pwd");
		assertArrayEquals(DOC, den.decrypt("secret-pwd", pwdEnc));
	}

	@Test
	public void digestThenVerify() throws Exception {
		DENEncryption den = new DENEncryption();
		byte[] digested = den.digest(DOC);
		assertArrayEquals(DOC, den.verifyDigest(digested));
		byte[] tampered = digested.clone();
		tampered[indexOf(tampered, "Discharge".getBytes())] = 'd';
		try {
			den.verifyDigest(tampered);
			fail("tampered digested data verified");
		} catch (DENException expected) {
		}
	}

	@Test
	public void streamingEncryptThenDecrypt() throws Exception {
		File f = File.createTempFile("den", ".p7m");
		f.deleteOnExit();
		OutputStream out = new EncryptedOutputStreamCreator(signer.cert).createCMSOutputStream(new FileOutputStream(f));
		out.write(DOC);
		// The stream is closed before the file is read, so everything written has reached the
		// file.
		out.close();
		try (InputStream in = new FileInputStream(f)) {
			InputStream clear = new EncryptedInputStreamReader(signer.keys.getPrivate(), in).setupInputStream();
			assertArrayEquals(DOC, IOUtils.toByteArray(clear));
		}
	}

	/**
	 * Linear search that returns the first offset where part matches. It throws if part is absent,
	 * so a tamper test never silently changes some other byte.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return i;
		throw new IllegalStateException("not found");
	}
}
