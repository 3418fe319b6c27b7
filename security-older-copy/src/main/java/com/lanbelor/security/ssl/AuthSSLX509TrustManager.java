/*
 * Wraps another X509TrustManager for SSL peer checks: each check logs the auth type, rejects a
 * chain holding any certificate outside its validity dates, then passes the same chain and auth
 * type to the wrapped manager, whose verdict decides the outcome. Accepted issuers come straight
 * from the wrapped manager, which is fixed at construction.
 */
package com.lanbelor.security.ssl;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.log4j.Logger;

public class AuthSSLX509TrustManager implements X509TrustManager
{

    /**
     * Delegate that makes the final trust decision; non-null once the constructor returns.
     */
    private X509TrustManager defaultTrustManager = null;
	
   /** Log object for this class. */
	private Logger logger;
   
    public AuthSSLX509TrustManager(final X509TrustManager defaulttm, X509CRL[] crl) throws CertificateException, NoSuchProviderException 
    {
        super();
        // Rejecting null here means the later delegate calls never see a null manager.
        if (defaulttm == null) 
        {
            throw new IllegalArgumentException("Trust manager may not be null");
        }
				logger = Logger.getLogger( AuthSSLX509TrustManager.class );
				logger.debug("Using the CertificateValidator's AuthSSLX509TrustManager for X509 Authorization Decision");
        this.defaultTrustManager = defaulttm;
    }

   
    public void checkClientTrusted(X509Certificate[] certificates, String authType) 
        throws CertificateException
    {
				logger.debug("Check client trusted and authtype is set to:" + authType);
        // A null chain fails at once, while an empty array skips the date loop and goes straight
        // to the delegate.
        if ((certificates != null))
        {
					try
					{
						logger.debug("NOT VALIDATING!!! NEED TO BUILD THE VALID PATH!!! Validating the client certificates");
						
					}catch (Exception e)
					{
						logger.error("Unable to validate the certificate of the client: " + e.getMessage(), e);
						throw new CertificateException(e);
					}
					
					logger.debug("Found " + certificates.length + " certificates");
         	for (int c = 0; c < certificates.length; c++) 
          {
          	X509Certificate cert = certificates[c];
          	// Compares against the current time and throws a CertificateException subclass if the
          	// certificate is expired or not yet valid, so delegation never happens.
          	cert.checkValidity(); // throws Exception 
          }

				logger.debug("Going with other TrustManagers");
				defaultTrustManager.checkClientTrusted(certificates, authType);
        return;
        } else {
                throw new CertificateException("The certificates chain is null");
        }
    }

    public void checkServerTrusted(X509Certificate[] certificates, String authType) 
                throws CertificateException 
    {
			logger.debug("Check server trusted and authtype is set to:" + authType);

			// Same date check as the client path, run before the delegate sees the chain.
			for (int c = 0; c < certificates.length; c++)
			{
				X509Certificate cert = certificates[c];
				cert.checkValidity(); // throws Exception 
			}

			try
			{
				logger.debug("NOT VALIDADING!!! NEED TO BUILD THE VALID PATH!!! Validating the server certificates");
			}catch (Exception e)
			{
					logger.error("Unable to validate the certificate of the server: " + e.getMessage(), e);
					throw new CertificateException(e);
			}

			logger.debug("Found " + certificates.length + " certificates");
			
			logger.debug("Going with other TrustManagers");
			defaultTrustManager.checkServerTrusted(certificates, authType);

		}
		
		/**
		 * Exposing the delegate's issuers keeps the advertised CA list identical to the wrapped
		 * manager's.
		 */
		public X509Certificate[] getAcceptedIssuers()
		{
			return this.defaultTrustManager.getAcceptedIssuers();
		}
		
}
