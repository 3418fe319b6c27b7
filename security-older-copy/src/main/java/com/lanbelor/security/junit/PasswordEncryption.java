package com.lanbelor.security.junit;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PasswordEncryption  {
	
	public void testPasswordEncryption() 
        throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException {
    	    
	    // Registering BC lets getInstance(..., "BC") below resolve; addProvider leaves the list
	    // unchanged if a provider of that name is already installed, so repeated calls add
	    // nothing.
	    Security.addProvider(new BouncyCastleProvider());
	    
	    //
	    // Encrypt the following message
	    //
	    String data = "This is the data that I really want to encrypt!";
	    System.out.println(data);

	    
	    //
	    // Derive the key from the password with PBKDF2 (HMAC-SHA256) and a random salt. 
	    //
	    String password = "abc";
	    byte[] salt = new byte[16];
	    new SecureRandom().nextBytes(salt);
	    SecretKeyFactory kdf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
	    byte[] passwordDigest = kdf.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 128)).getEncoded();
	    
	    //
	    // The derived key has 128bits of length, so 16 Bytes: an AES-128 key
	    //
	    System.out.println("password length " + passwordDigest.length);
	    
	    //
	    // Output of the derived key
	    //
	    System.out.println("Password digest: " + Base64.encode(passwordDigest));

	    //
	    // Use the derived key as the AES key
	    //
	    SecretKeySpec keySpec = new SecretKeySpec(passwordDigest, "AES");
	    // GCM with a random 12-byte IV; the ciphertext is the message plus a 16-byte tag, e.g.
	    // the 47-byte message above becomes 63 bytes of ciphertext.
	    byte[] iv = new byte[12];
	    new SecureRandom().nextBytes(iv);
	    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
	    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
	    
	    //
	    // Encryption
	    //
	    byte[] encripted_data = cipher.doFinal(data.getBytes());
	    System.out.println("Ciphertext is: " + Base64.encode(encripted_data));
	    
	    //
	    // Recognize that encryption have created binary data, this have to be transformed in BASE64
	    //
	    String base64_encData = Base64.encode(encripted_data);
	    
	    //
	    // In this part we want to perform decryption
	    //
	    String newpassword = "abc";
	    // Decryption works only because the same password and salt give the same key; another
	    // password makes doFinal throw AEADBadTagException.
	    byte[] newpassword_digest = kdf.generateSecret(new PBEKeySpec(newpassword.toCharArray(), salt, 65536, 128)).getEncoded();
	    System.out.println("Password digest: " + Base64.encode(newpassword_digest));    

	    //
	    // Transform the digest into a SecretKeySpec 
	    //
	    SecretKeySpec newkeySpec = new SecretKeySpec(newpassword_digest, "AES");
	    
	    //
	    // Prepare the cipher to decrypt and supply the session key and the IV
	    //
	    cipher.init(Cipher.DECRYPT_MODE, newkeySpec, new GCMParameterSpec(128, iv));
	    
	    //
	    // Perform decryption on the base64 decoded data
	    //
	    byte[] decripted_data = null;
		try {
			// A Base64 decoding failure is rethrown unchecked so the declared exceptions stay
			// unchanged.
			decripted_data = cipher.doFinal(Base64.decode(base64_encData));
		} catch (Base64DecodingException e) {
			throw new IllegalStateException("Unable to decode base64 data: " + e.getMessage(), e);
		}
	    System.out.println(new String(decripted_data));
	}	
	
	public void testNormalKey() 
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		System.out.println("*** *** ***");
		
		Security.addProvider(new BouncyCastleProvider());
		// No provider is named for AES, so the first installed provider supporting it is used; the
		// key and the IV are random per run, so ciphertext differs each run.
		KeyGenerator keygen = KeyGenerator.getInstance("AES");
		keygen.init(128);
		SecretKey desKey = keygen.generateKey();
		byte[] iv = new byte[12];
		new SecureRandom().nextBytes(iv);
		Cipher desCipher = Cipher.getInstance("AES/GCM/NoPadding");
		desCipher.init(Cipher.ENCRYPT_MODE, desKey, new GCMParameterSpec(128, iv));
		
		byte[] cleartext = "This is just an example".getBytes();
		System.out.println(new String(cleartext));
		
		byte[] ciphertext = desCipher.doFinal(cleartext);
		
		// The 23-byte cleartext gave 39 bytes, the cleartext and a 16-byte tag; decryption needs
		// the same key and IV.
		desCipher.init(Cipher.DECRYPT_MODE, desKey, new GCMParameterSpec(128, iv));
		byte[] cleartext1 = desCipher.doFinal(ciphertext);
		System.out.println(new String(cleartext1));
	}

	
	
}
