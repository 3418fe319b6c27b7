package com.lanbelor.security.junit;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.exceptions.Base64DecodingException;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class PasswordEncryption  {
	
	public void testPasswordEncryption() 
        throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
    	    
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
	    // Compute the hash of the password. We are using the MD5 algorithm. 
	    //
	    String password = "abc";
	    MessageDigest md = MessageDigest.getInstance("MD5");
	    // getBytes() uses the platform default charset, so non-ASCII passwords can give different
	    // keys on different machines; the 16-byte MD5 digest is exactly an AES-128 key.
	    byte[] passwordDigest = md.digest(password.getBytes());
	    
	    //
	    // The digest has always 128bits of length, so 16 Bytes
	    //
	    System.out.println("password length " + passwordDigest.length);
	    
	    //
	    // Output of the digest
	    //
	    System.out.println("Password digest: " + Base64.encode(passwordDigest));

	    //
	    // Use the digest as the AES key
	    //
	    SecretKeySpec keySpec = new SecretKeySpec(passwordDigest, "AES");
	    // PKCS7Padding is resolved by the BC provider; input is padded to whole 16-byte blocks,
	    // e.g. the 47-byte message above becomes 48 bytes of ciphertext.
	    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
	    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	    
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
	    MessageDigest newmd = MessageDigest.getInstance("MD5");
	    // Decryption works only because the same password gives the same digest and so the same
	    // key; another password makes doFinal throw BadPaddingException or return garbage.
	    byte[] newpassword_digest = newmd.digest(newpassword.getBytes());
	    System.out.println("Password digest: " + Base64.encode(newpassword_digest));    

	    //
	    // Transform the digest into a SecretKeySpec 
	    //
	    SecretKeySpec newkeySpec = new SecretKeySpec(newpassword_digest, "AES");
	    
	    //
	    // Prepare the cipher to decrypt and supply the session key
	    //
	    cipher.init(Cipher.DECRYPT_MODE, newkeySpec);
	    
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
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		System.out.println("*** *** ***");
		
		Security.addProvider(new BouncyCastleProvider());
		// No provider is named for DES, so the first installed provider supporting it is used; the
		// key is random per run, so ciphertext differs each run.
		KeyGenerator keygen = KeyGenerator.getInstance("DES");
		SecretKey desKey = keygen.generateKey();
		Cipher desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		desCipher.init(Cipher.ENCRYPT_MODE, desKey);
		
		byte[] cleartext = "This is just an example".getBytes();
		System.out.println(new String(cleartext));
		
		byte[] ciphertext = desCipher.doFinal(cleartext);
		
		// The 23-byte cleartext was padded to 24 bytes, three 8-byte DES blocks; decryption needs
		// the same key object.
		desCipher.init(Cipher.DECRYPT_MODE, desKey);
		byte[] cleartext1 = desCipher.doFinal(ciphertext);
		System.out.println(new String(cleartext1));
	}

	
	
}
