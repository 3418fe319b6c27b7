/*
 * Implements the WSS4J Crypto interface on top of keys handed in through setters rather than a
 * keystore: one private key, one certificate and an optional array of certificates. Certificate
 * lookups return the single certificate, falling back to the array in
 * getX509Certificates(CryptoType), and private key lookups return the stored key. The trust checks
 * compare the incoming certificate or public key with the stored ones and throw
 * WSSecurityException when nothing matches. The setters must run before WSS4J asks for keys or
 * checks trust, because no other source of keys or certificates exists.
 */
package com.lanbelor.security.soap;

import com.lanbelor.security.certificate.CertificateReader;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.security.auth.callback.CallbackHandler;

import org.apache.log4j.Logger;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.CryptoType;
import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * This is a mock crypto object which is needed in the initialization of wss4jinterceptor
 * TODO staticize the return value as needed
 * 
 * 
 */
public class FakeCrypto implements Crypto {
	
	/**
	 * Returned by both getPrivateKey overloads and set only through setPrivakeKey.
	 */
	private PrivateKey key;
	
	/**
	 * Takes precedence over the array in getX509Certificates(CryptoType) and is checked first by
	 * both verifyTrust variants.
	 */
	private X509Certificate certificate;

	/**
	 * For multiple certificates cases
	 */
	private X509Certificate[] certificates;

    private static final Logger log =
        Logger.getLogger(FakeCrypto.class);

	public FakeCrypto() {
	}
	
    /**
     * The caller's array reference is kept as is, so later changes to that array are seen by the
     * trust checks.
     */
    public void setX509Certificates(X509Certificate[] certs) {
    	this.certificates = certs;
    }

	public String getAliasForX509Cert(Certificate cert)
			throws WSSecurityException {
		return null;
	}

	public String getAliasForX509Cert(String arg0) throws WSSecurityException {
		return null;
	}

	public String getAliasForX509Cert(byte[] arg0) throws WSSecurityException {
		return null;
	}

	public String getAliasForX509Cert(String arg0, BigInteger arg1)
			throws WSSecurityException {
		// Gives the same alias for any issuer and serial pair, so an alias lookup by issuer and
		// serial always succeeds.
		return "fakeAlias";
	}

	public String getAliasForX509CertThumb(byte[] arg0)
			throws WSSecurityException {
		return null;
	}

	public String[] getAliasesForDN(String arg0) throws WSSecurityException {
		return null;
	}

	public byte[] getCertificateData(boolean arg0, X509Certificate[] arg1)
			throws WSSecurityException {
		return null;
	}

	public CertificateFactory getCertificateFactory() throws WSSecurityException {
		return null;
	}

	public X509Certificate[] getCertificates(String arg0)
			throws WSSecurityException {
		// Ignores the alias and wraps the single certificate; if none was set, the result is a
		// one-element array holding null.
		return new X509Certificate[]{this.certificate};
	}

	public String getDefaultX509Alias() {
		return null;
	}

	public KeyStore getKeyStore() {
		return null;
	}

	public byte[] getSKIBytesFromCert(X509Certificate arg0)
			throws WSSecurityException {
		return null;
	}

	public X509Certificate[] getX509Certificates(byte[] arg0, boolean arg1)
			throws WSSecurityException {
		return new X509Certificate[]{this.certificate};
	}

	public X509Certificate loadCertificate(InputStream arg0)
			throws WSSecurityException {
		try {
			// Any failure while reading is rethrown as SECURITY_TOKEN_UNAVAILABLE carrying the
			// original message.
			return CertificateReader.readX509(arg0);
		} catch (Exception e) {
			throw new WSSecurityException(
					WSSecurityException.ErrorCode.SECURITY_TOKEN_UNAVAILABLE,
					e.getMessage());
		}
		
	}

	public boolean validateCertPath(X509Certificate[] arg0)
			throws WSSecurityException {
		return false;
	}

	/**
	 * TODO setting and getting should always be implemented
	 * 
	 * 
	 * @param cert
	 */
	public void setX509Certificate(X509Certificate cert) {
		this.certificate = cert;
	}
	
	public void setPrivakeKey(PrivateKey key) {
		this.key = key;
	}

	public byte[] getBytesFromCertificates(X509Certificate[] arg0)
			throws WSSecurityException {
		return null;
	}

	public X509Certificate[] getCertificatesFromBytes(byte[] arg0)
			throws WSSecurityException {
		return null;
	}

	public String getCryptoProvider() {
		return null;
	}

	public String getDefaultX509Identifier() throws WSSecurityException {
		return null;
	}

	public PrivateKey getPrivateKey(X509Certificate arg0,
			CallbackHandler arg1) throws WSSecurityException {
		// Ignores both arguments and may return null, unlike getPrivateKey(String, String), which
		// throws when no key is set.
		return this.key;
	}

	public X509Certificate[] getX509Certificates(CryptoType arg0)
			throws WSSecurityException {
		// The single certificate wins; the array is returned only when it is null, and that array
		// may itself be null.
		if (certificate != null) {
			return new X509Certificate[]{this.certificate};
		} else {
			return this.certificates;
		}
	}

	public String getX509Identifier(X509Certificate arg0)
			throws WSSecurityException {
		return null;
	}

	public void setCertificateFactory(String arg0, CertificateFactory arg1) {
		
	}

	public void setCryptoProvider(String arg0) {
		
	}

	public void setDefaultX509Identifier(String arg0) {
		
	}

	@Deprecated
	public boolean verifyTrust(X509Certificate[] arg0) throws WSSecurityException {
		return false;
	}

	public boolean verifyTrust1(PublicKey arg0) throws WSSecurityException {
		return false;
	}

	public boolean verifyTrust(X509Certificate[] arg0, boolean arg1)
			throws WSSecurityException {
		return false;
	}

	public PrivateKey getPrivateKey(String arg0, String arg1)
			throws WSSecurityException {
		if (this.key == null) {
			throw new IllegalStateException("No private key provided");
		} else {
			return this.key;
		}
	}

	public void verifyDirectTrust(X509Certificate[] arg0)
			throws WSSecurityException {
		// A null chain is rejected here before delegating, because verifyTrust reads certs.length.
		if (arg0 == null) {
			throw new WSSecurityException(
					WSSecurityException.ErrorCode.FAILED_AUTHENTICATION);
		}
		// Revocation off and no subject constraints, so the same stored-certificate equality check
		// decides trust.
		verifyTrust(arg0, false, null);
	}

	/*
	 * Trust is OK ONLY if the public key matches the one of a certificate stored into the object.
	 * Otherwise an exception is thrown
	 */
	public void verifyTrust(PublicKey arg0) throws WSSecurityException {
		// A null key skips both checks and ends in the FAILED_AUTHENTICATION throw below.
		if (arg0 != null) {
			if (certificate != null && arg0.equals(certificate.getPublicKey())) {
				return;
			}
			if (certificates != null) {
				for (int i = 0; i < certificates.length; i++) {
					X509Certificate tCert = certificates[i];
					// Null entries in the array are skipped rather than compared.
					if (tCert != null && arg0.equals(tCert.getPublicKey())) {
						return;
					}
				}
			}
		}
		log.debug("The public key is not trusted");
		throw new WSSecurityException(
				WSSecurityException.ErrorCode.FAILED_AUTHENTICATION);
	}

	/*
	 * Implementation of the FakeCrypto. Trust is OK ONLY if the certificate stored into the object is
	 * the same as the one received. Otherwise an exception is thrown
	 * 
	 */
	public void verifyTrust(X509Certificate[] certs,
			boolean enableRevocation, Collection<Pattern> subjectConstraints)
			throws WSSecurityException {
		log.debug("Entering verifyTrust");
		//Only one certificate is allowed at the moment
		if (certs.length != 1) {
			try {
				log.debug("Invalid count of certificates received");
				throw new Exception("invalid count of certificates received");
			} catch (Exception e) {
				throw new WSSecurityException(
						WSSecurityException.ErrorCode.INVALID_SECURITY_TOKEN,
						e);
			}
		}
		// A match against either stored source is enough; for example, with the single certificate
		// A and the array {B, C}, an incoming C fails the first check, is found at index 1, and no
		// exception is thrown.
		boolean found = false;
		if (certificate != null) {
			// Certificates are matched on their full encoded form.
			if (certs[0].equals(certificate)) {
				found = true;
			} else {
				log.debug("Using only one certificate in the fakecrypto");
				// Base64 of both signature values is logged so a mismatch can be compared by eye
				// in debug output.
				log.debug("Certificate requested is: "
						+ org.apache.xml.security.utils.Base64
								.encode(certs[0].getSignature()));
				log.debug("Certificate stored is: "
						+ org.apache.xml.security.utils.Base64
								.encode(certificate.getSignature()));
			}
		}
		if (certificates != null) {
			log.debug("Using multiple certificates");
			for (int i = 0; i < certificates.length; i++) {
				X509Certificate tCert = certificates[i];
				// The loop does not stop at a match, so every non-matching entry is still logged.
				if (tCert.equals(certs[0])) {
					found = true;
				} else {
					log.debug("Certificate requested is: "
							+ org.apache.xml.security.utils.Base64
									.encode(certs[0].getSignature()));
					log.debug("Certificate stored is: "
							+ org.apache.xml.security.utils.Base64
									.encode(tCert.getSignature()));
				}
			}
		}
		
		// Reached with found false when neither stored source matched or none was set.
		if (!found) {
			try {
				throw new Exception("The certificate is not trusted");
			} catch (Exception e) {
				throw new WSSecurityException(
						WSSecurityException.ErrorCode.FAILED_AUTHENTICATION, e);
			}
		}
	}
}
