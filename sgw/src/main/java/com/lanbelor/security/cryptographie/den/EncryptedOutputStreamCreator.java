/*
 * Encrypts output as CMS enveloped data for one recipient certificate. A constructor registers the
 * BouncyCastle provider and sets up a stream generator with a key-transport recipient built from
 * the certificate. createCMSOutputStream then wraps a FileOutputStream so that bytes written to it
 * are encrypted.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

public class EncryptedOutputStreamCreator {

	private CMSEnvelopedDataStreamGenerator edGen;
		
	public EncryptedOutputStreamCreator(X509Certificate cert) throws NoSuchAlgorithmException, 
	NoSuchProviderException, NoSuchPaddingException, CertificateEncodingException, OperatorCreationException{
		Security.addProvider(new BouncyCastleProvider());
		
		// create the generator for creating an enveloped message
		edGen = new CMSEnvelopedDataStreamGenerator();
		edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider("BC"));
	}
	
	
		
	/**
	 * The certificate is looked up by alias and cast to X509Certificate. A null keystore, a null
	 * alias, or an alias with no certificate is rejected with IllegalArgumentException.
	 */
	public EncryptedOutputStreamCreator(KeyStore ks, String alias, String truststore_password) throws KeyStoreException, CertificateEncodingException {
		Security.addProvider(new BouncyCastleProvider());

		if(ks == null) {
			throw new IllegalArgumentException("Keystore is null");
		}

		if(alias == null) {
			throw new IllegalArgumentException("Alias is null");
		}

		X509Certificate cert = (X509Certificate)ks.getCertificate(alias);

		if(cert == null) {
			throw new IllegalArgumentException("No certificate found for alias " + alias);
		}

		edGen = new CMSEnvelopedDataStreamGenerator();
		edGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider("BC"));
	
	}




	/**
	 * Each call builds a fresh AES-128-CBC content encryptor, so each stream gets its own content
	 * key, and any failure is rethrown as IllegalStateException. The returned stream must be
	 * closed to complete the enveloped structure.
	 */
	public OutputStream createCMSOutputStream(FileOutputStream fOut) throws IOException {
		try{
		return edGen.open(fOut, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider("BC").build());
		}catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

}
