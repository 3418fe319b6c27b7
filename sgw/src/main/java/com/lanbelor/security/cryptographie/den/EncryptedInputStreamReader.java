/*
 * Decrypts CMS enveloped data read from a stream. A constructor wraps the stream in a
 * CMSEnvelopedDataParser and keeps the private key. setupInputStream then opens the content stream
 * for a recipient, which yields the plaintext. Both constructors register the BouncyCastle
 * provider so that the "BC" provider named during decryption can be found.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Collection;
import java.util.Iterator;

import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class EncryptedInputStreamReader {

	private CMSEnvelopedDataParser parser;
	private PrivateKey key;
	
	public EncryptedInputStreamReader(PrivateKey localkey, InputStream is) throws CMSException, IOException
	{
		Security.addProvider(new BouncyCastleProvider());
		this.parser = new CMSEnvelopedDataParser(is);
		key = localkey;
	}
	
	/**
	 * Any failure here surfaces as an IllegalStateException that wraps the cause. This includes a
	 * null argument, a null key_pass, and a key entry that is not a PrivateKey.
	 */
	public EncryptedInputStreamReader(KeyStore ks, String alias, String key_pass, InputStream is) throws Exception
	{
		try{
		Security.addProvider(new BouncyCastleProvider());
		if(ks == null || alias == null || is == null) {
			throw new IllegalArgumentException("Invalid arguments");
		}
		
		this.key = (PrivateKey)ks.getKey(alias, key_pass.toCharArray());		
		try{
		parser = new CMSEnvelopedDataParser(is);
		}catch(CMSException e){throw new IllegalArgumentException(e);}
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
	
	public synchronized InputStream setupInputStream() throws IOException{
		RecipientInformationStore recipients = parser.getRecipientInfos();
		Collection<?> envCollection = recipients.getRecipients();
		Iterator<?> it = envCollection.iterator();
		// Only the first recipient is tried, so the private key must match it. An envelope with no
		// recipients makes next() throw NoSuchElementException, and a key mismatch surfaces as the
		// IllegalArgumentException below.
		RecipientInformation recipient = (RecipientInformation)it.next();

		try {
			CMSTypedStream recData = recipient.getContentStream(new JceKeyTransEnvelopedRecipient(key).setProvider("BC"));
			return recData.getContentStream(); 
		}
		catch(CMSException e){
			throw new IllegalArgumentException(e);
		}
	}
	
}
