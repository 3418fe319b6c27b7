/*
 * Decides TLS trust for client and server certificate chains by putting local checks in front of a
 * wrapped X509TrustManager. Each check method first runs a new CertificateValidator over the chain
 * and rethrows its checked exceptions as CertificateException. It then calls checkValidity on
 * every certificate against the current time. Only after that does it defer to the wrapped
 * manager, so a chain must pass all three stages. The wrapped manager is the only shared state,
 * and it also supplies the accepted issuers.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateValidator;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthSSLX509TrustManager implements X509TrustManager {
/**
 * Holds the delegate that makes the final trust decision; it is set once in the constructor and is
 * never null after that.
 */
private X509TrustManager defaultTrustManager = null;
    private Logger logger;

    /**
     * Creates a new form for an instance of AuthSSLX509TrustManager
     * @param defaultTrustManager
     * @throws CertificateException
     * @throws NoSuchProviderException
     */
    public AuthSSLX509TrustManager(final X509TrustManager defaultTrustManager,X509CRL[] crls)
    throws CertificateException, NoSuchProviderException {
        super();
        // Rejecting null here lets the check methods and getAcceptedIssuers call the delegate
        // without testing it again.
        if (defaultTrustManager == null) {
            throw new IllegalArgumentException("Trust manager may not be null");
        }
        logger = LogManager.getLogger(AuthSSLX509TrustManager.class);
        logger.debug("Using the CertificateValidator's AuthSSLX509TrustManager for X509 Authorization Decision");
        this.defaultTrustManager = defaultTrustManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkClientTrusted(X509Certificate[] certificates, String authType)
    throws CertificateException {
        logger.debug("Check client trusted and authtype is set to:" + authType);
        CertificateValidator validator;
        try {
        	// A new validator is built on every call, so no validation state carries over between
        	// handshakes. Each exception caught below is rethrown as CertificateException, the
        	// only checked exception this method may declare, so any validator failure aborts the
        	// handshake.
        	validator = new CertificateValidator();
        	validator.setCertificates(certificates);
	        validator.validate(true);
		} catch (InvalidKeyException e3) {
			throw new CertificateException(e3);
		} catch (KeyStoreException e3) {
			throw new CertificateException(e3);
		} catch (NoSuchAlgorithmException e3) {
			throw new CertificateException(e3);
		} catch (NoSuchProviderException e3) {
			throw new CertificateException(e3);
		} catch (SignatureException e3) {
			throw new CertificateException(e3);
		} catch (InvalidAlgorithmParameterException e) {
			throw new CertificateException(e);
		} catch (CertPathValidatorException e) {
			throw new CertificateException(e);
		} catch (IOException e) {
			throw new CertificateException(e);
		}
        
        logger.debug("Certificate valid");
        // A null chain is rejected here with a CertificateException and never reaches the
        // delegate.
        if (certificates != null) {
            
            try {
                logger.debug("NOT VALIDATING!!! NEED TO BUILD THE VALID PATH!!! Validating the client certificates");
            } catch (Exception e4) {
            	logger.error("Unable to validate the certificate of the client: " + e4.getMessage(), e4);
                throw new CertificateException(e4);
            }
            logger.debug("Found " + certificates.length + " certificates");
            // checkValidity compares each certificate's dates with the current time and throws
            // CertificateExpiredException or CertificateNotYetValidException, both subtypes of
            // CertificateException. The first certificate that is out of date ends the check.
            for (int c=0; c < certificates.length; c++) {
                X509Certificate cert = certificates[c];
                cert.checkValidity();
            }
            logger.debug("Going with other TrustManagers");
            // This is reached only after both local checks pass, and the delegate can still reject
            // the chain.
            defaultTrustManager.checkClientTrusted(certificates, authType);
        } else {
           throw new CertificateException("The certificates chain is null");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkServerTrusted(X509Certificate[] certificates, String authType)
    throws CertificateException {
		logger.debug("Check server trusted and authtype is set to:" + authType);
		CertificateValidator validator;
		try {
			validator = new CertificateValidator();
			validator.setCertificates(certificates);
			validator.validate(true);
		} catch (InvalidKeyException | KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
				| SignatureException | InvalidAlgorithmParameterException | CertPathValidatorException | IOException e3) {
			// Wraps the exceptions the same way as checkClientTrusted, written as one multi-catch.
			throw new CertificateException(e3);
		}
        
        logger.debug("Certificate valid");
        
        // Each certificate must be inside its validity dates, checked in array order, before the
        // delegate is consulted.
        for (int c=0; c < certificates.length; c++) {
            X509Certificate cert = certificates[c];
            cert.checkValidity();
        }
        try {
                logger.debug("NOT VALIDADING!!! NEED TO BUILD THE VALID PATH!!! Validating the server certificates");
            } catch (Exception e4) {
            	logger.error("Unable to validate the certificate of the server: " + e4.getMessage(), e4);
                throw new CertificateException(e4);
            }
            logger.debug("Found " + certificates.length + " certificates");
        
        logger.debug("Going with other TrustManagers");
        defaultTrustManager.checkServerTrusted(certificates, authType);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Accepted issuers come only from the wrapped manager.
        return defaultTrustManager.getAcceptedIssuers();
    }
}
