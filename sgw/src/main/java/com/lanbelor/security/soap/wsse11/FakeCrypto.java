/*
 * Implements the WSS4J Crypto interface from a private key, one certificate and an optional
 * certificate array, all supplied through setters instead of a keystore. For signing, both
 * getPrivateKey overloads return the stored key whatever their arguments, and the certificate
 * lookups return the single certificate. For verification, verifyDirectTrust,
 * verifyTrust(PublicKey) and the three-argument verifyTrust accept input only if it matches the
 * single certificate or an entry of the array, comparing DER encodings or public keys, and
 * otherwise throw WSSecurityException. The setters must run before these calls, because every
 * lookup and check reads the same three fields.
 */
package com.lanbelor.security.soap.wsse11;

import com.lanbelor.security.certificate.CertificateReader;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.xml.security.utils.Base64;

/**
 * this is a crypto that keeps a private key and trusts only the certificates it was given
 */
public class FakeCrypto implements Crypto {
	/**
	 * Returned by both getPrivateKey overloads; stays null until setPrivakeKey is called.
	 */
	private PrivateKey key;
	/**
	 * When non-null this certificate wins in getX509Certificates(CryptoType) and is compared first
	 * by each trust check.
	 */
	private X509Certificate certificate;
	/**
	 * Extra trusted certificates; null entries are allowed and every check skips them.
	 */
	private X509Certificate[] certificates;
	
	private static final Logger logger = LogManager.getLogger(FakeCrypto.class);
	
	public void setX509Certificates(X509Certificate[] certs){
		// Stores the caller's array reference, so later changes the caller makes to that array are
		// seen by the trust checks.
		certificates = certs;
	}

	/**
	 * return null
	 */
	public String getAliasForX509Cert(Certificate arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return null
	 */
	public String getAliasForX509Cert(String arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return null
	 */
	public String getAliasForX509Cert(byte[] arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return "fakeAlias"
	 */
	public String getAliasForX509Cert(String arg0, BigInteger arg1) throws WSSecurityException {
		// The only alias lookup that returns a value; the same constant comes back for any issuer
		// and serial number.
		return "fakeAlias";
	}

	/**
	 * return null
	 */
	public String getAliasForX509CertThumb(byte[] arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return null
	 */
	public String[] getAliasesForDN(String arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return null
	 */
	public byte[] getCertificateData(boolean arg0, X509Certificate[] arg1) throws WSSecurityException {
		return null;
	}

	/**
	 * return null
	 */
	public CertificateFactory getCertificateFactory() throws WSSecurityException {
		return null;
	}

	/**
	 * return certificate (field). the alias is ignored!
	 */
	public X509Certificate[] getCertificates(String arg0) throws WSSecurityException {
		// The alias is ignored; if no certificate was set this is a one-element array holding
		// null, not an empty array.
		return new X509Certificate[] {certificate};
	}

	/**
	 * return null
	 */
	public String getDefaultX509Alias() {
		return null;
	}

	/**
	 * return null
	 */
	public KeyStore getKeyStore() {
		return null;
	}

	/**
	 * return null
	 */
	public byte[] getSKIBytesFromCert(X509Certificate arg0) throws WSSecurityException {
		return null;
	}

	/**
	 * return certificate (field). The data and the boolean are ignored here!
	 */
	public X509Certificate[] getX509Certificates(byte[] arg0, boolean arg1) throws WSSecurityException {
		// Same as getCertificates: input ignored, and a one-element array holding null when no
		// certificate is set.
		return new X509Certificate[] {certificate};
	}

	/**
	 * return certificate constructed from the InputStream. Let's hope X509!!!
	 */
	public X509Certificate loadCertificate(InputStream arg0) throws WSSecurityException {
		try {
			return CertificateReader.readX509(arg0);
		}
		catch (Exception e) {
			// Any failure from the reader, including malformed input, becomes
			// SECURITY_TOKEN_UNAVAILABLE carrying only the message text.
			throw new WSSecurityException(WSSecurityException.ErrorCode.SECURITY_TOKEN_UNAVAILABLE,e.getMessage());
		}
	}

	/**
	 * return false
	 */
	public boolean validateCertPath(X509Certificate[] arg0) throws WSSecurityException {
		return false;
	}

	/**
	 * set certificate field
	 */
	public void setX509Certificate(X509Certificate cert){
		certificate = cert;
	}
	
	/**
	 * set key field
	 */
	public void setPrivakeKey(PrivateKey key){
		this.key = key;
	}
	

	public byte[] getBytesFromCertificates(X509Certificate[] x509Certificates) throws WSSecurityException {
		return null;
	}

	public X509Certificate[] getCertificatesFromBytes(byte[] data) throws WSSecurityException {
		return null;
	}

	public String getCryptoProvider() {
		return null;
	}

	public String getDefaultX509Identifier() throws WSSecurityException {
		return null;
	}

	public PrivateKey getPrivateKey(X509Certificate x509Certificate, CallbackHandler arg1) throws WSSecurityException {
		// Certificate and callback handler are ignored; unlike the two-string overload this
		// returns null when no key was set.
		return key;
	}

	public X509Certificate[] getX509Certificates(CryptoType type) throws WSSecurityException {
		// Example: single certificate set gives a one-element array; only the array set returns
		// that same array reference; neither set returns null. The type is never read.
		if(certificate!=null){
			return new X509Certificate[] {certificate};
		}
		return certificates;
	}

	public String getX509Identifier(X509Certificate x509Certificate) throws WSSecurityException {
		return null;
	}

	public void setCertificateFactory(String pathToTrustfile,CertificateFactory factory) {
		return;
	}

	public void setCryptoProvider(String s) {
		return;
	}

	public void setDefaultX509Identifier(String default1) {
		return;
	}

	@Deprecated
	public boolean verifyTrust(X509Certificate[] certs) throws WSSecurityException {
		return false;
	}

	public boolean verifyTrust1(PublicKey arg0) throws WSSecurityException {
		return false;
	}

	public boolean verifyTrust(X509Certificate[] certs, boolean enableRevocation) throws WSSecurityException {
		return false;
	}

	/**
	 * return internal key field
	 */
	public PrivateKey getPrivateKey(String userName, String password) throws WSSecurityException {
		// userName and password are ignored; a missing key raises an unchecked
		// IllegalStateException, which callers catching only WSSecurityException will not catch.
		if(key==null) throw new IllegalStateException("No private key provided");
		return key;
	}

	public void verifyDirectTrust(X509Certificate[] certs) throws WSSecurityException {
		boolean found = false;
		// Only the first certificate is checked, so a chain is accepted when its first element is
		// stored, whatever follows; a null or empty array or a null first element fails.
		if(certs != null && certs.length > 0 && certs[0] != null) {
			try {
				found = isStoredCertificate(certs[0]);
			} catch (CertificateEncodingException e) {
				// An encoding failure is reported as FAILED_AUTHENTICATION with the original
				// exception as cause.
				throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, e);
			}
		}
		if(!found) {
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, new Exception("The certificate is not trusted"));
		}
	}

	public void verifyTrust(PublicKey certs) throws WSSecurityException {
		boolean found = false;
		if(certs != null) {
			// Matching uses PublicKey.equals against the stored certificates' keys; a null key
			// leaves found false and fails.
			if(this.certificate != null && certs.equals(this.certificate.getPublicKey())) {
				found = true;
			}
			if(!found && this.certificates != null) {
				for(X509Certificate tCert : this.certificates) {
					if(tCert != null && certs.equals(tCert.getPublicKey())) {
						found = true;
						break;
					}
				}
			}
		}
		if(!found) {
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, new Exception("The public key is not trusted"));
		}
	}

	private boolean isStoredCertificate(X509Certificate cert) throws CertificateEncodingException {
		// Compares the full DER encodings byte for byte, so two certificates with the same subject
		// and serial but any other difference do not match.
		byte[] encoded = cert.getEncoded();
		if(this.certificate != null && Arrays.equals(encoded, this.certificate.getEncoded())) {
			return true;
		}
		if(this.certificates != null) {
			for(X509Certificate tCert : this.certificates) {
				if(tCert != null && Arrays.equals(encoded, tCert.getEncoded())) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void verifyTrust(X509Certificate[] certs, boolean enableRevocation, Collection<Pattern> subjectCertConstraints)
		throws WSSecurityException {
			logger.debug("Entering verifyTrust");
			
			// Exactly one certificate is required: a chain of leaf plus issuer (length 2) is
			// rejected as INVALID_SECURITY_TOKEN even if the leaf is stored. The revocation flag
			// and subject constraints are never read.
			if(certs.length!=1) 
				try{
					logger.debug("Invalid count of certificates received");
					throw new Exception("invalid count of certificates received");
				} catch (Exception e) {
					throw new WSSecurityException(WSSecurityException.ErrorCode.INVALID_SECURITY_TOKEN,e); 
				}
			
			boolean found = false;
			if(this.certificate !=null)
				
				try {
					// A mismatch here only logs; the array below can still set found.
					if(Arrays.equals(certs[0].getEncoded(), certificate.getEncoded())) {
						found=true;
					}else{
						if(logger.isDebugEnabled()){
							logger.debug("Using only one certificate in the fakecrypto");
							
							logger.debug("Certificate requested is: "+ Base64.encode(certs[0].getSignature()));
							logger.debug("Certificate stored is: "+ Base64.encode(certificate.getSignature()));
							}
					}
				} catch (CertificateEncodingException e) {
					// Encoding errors leave as an unchecked IllegalArgumentException, not a
					// WSSecurityException.
					throw new IllegalArgumentException("Invalid certificate encopding ", e);
				}
			
			if(this.certificates !=null){
				logger.debug("Using multiple certificates");
				// The loop does not stop on a match; it keeps comparing the remaining entries and
				// logs each mismatch, but found stays true once set.
				for(int i = 0; i<this.certificates.length;i++){
					X509Certificate tCert = certificates[i];
					if(tCert == null) continue;
					 try {
						if(Arrays.equals(tCert.getEncoded(), certs[0].getEncoded())) {
							found=true;
						}
						else{
							if(logger.isDebugEnabled()){
								logger.debug("Certificate requested is: "+ Base64.encode(certs[0].getSignature())+" meaning it is "+certs[0].getSubjectDN()+" with serial "+certs[0].getSerialNumber());
								logger.debug("Certificate stored is: "+ Base64.encode(tCert.getSignature())+" meaning it is "+tCert.getSubjectDN()+" with serial "+tCert.getSerialNumber());
								}
						}
					} catch (CertificateEncodingException e) {
						throw new IllegalArgumentException("Invalid certificate encopding ", e);
					}
				}
			}
			
			// Reached with found false when neither the single certificate nor any array entry
			// matched, including when both are null.
			if(! found) try{throw new Exception("The certificate is not trusted");} catch (Exception e) {throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_AUTHENTICATION,e); }
		}
	
	
	@Override
	public String getTrustProvider() {
		// No trust provider is reported, and the two setters below ignore their arguments.
		return null;
	}


	@Override
	public void setCertificateFactory(CertificateFactory certificateFactory) {}


	@Override
	public void setTrustProvider(String trustProvider) {}


}
