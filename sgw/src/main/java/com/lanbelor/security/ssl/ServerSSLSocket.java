/*
 * Builds a TLS server socket that requires client certificates, from a keystore and truststore the
 * caller supplies, and offers a check of a peer's certificate chain and host name after the
 * handshake. init stores the stores and password in fields and drops any cached SSLContext.
 * getSSLContext then lazily builds a new context through createSSLContext, which logs the
 * certificates in both stores and combines createKeyManagers with createTrustManagers.
 * setProtocols must be called before init if the chosen protocol is to shape both the context and
 * the socket's enabled protocols. verifyPeer runs on an established SSLSession: it throws when the
 * peer host cannot be resolved, when the converted chain is empty, or when the certificate path
 * cannot be built, but it only logs a host name mismatch.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateValidator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;
import javax.security.cert.CertificateEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ServerSSLSocket {

	/**
	 * Log4j reference
	 */
	private Logger logger = LogManager.getLogger(ServerSSLSocket.class);
	
	/**
	 * The current SSL context
	 */
	private SSLContext sslcontext;
	
	/**
	 * Keystore containing the server private keys
	 */
	private KeyStore keyStore;
	
	/**
	 * Truststore containing the certificates of all trusted certificate authorities
	 */
	private KeyStore trustStore;
	
	/**
	 * The password to the keystore
	 */
	private String keyStorePassword;
	
	/**
	 * The protocol that will be used
	 */
	private String protocol;
	
	/**
	 * Recorded by init and used only in its log message.
	 */
	private int port;
	
	/**
	 * Constructor
	 */
	public ServerSSLSocket() {
		logger.debug("Initializing the server SSL Socket");
	}
	
	
    /**
     * Create a list of KeyManagers used to authenticate towards the remote entity.
     * @param keystore The keystore
     * @param password Password to access the key
     */
    private static KeyManager[] createKeyManagers(final KeyStore keystore, final String password)
    	throws KeyStoreException, 
   	   	   	   NoSuchAlgorithmException, 
   	   	   	   UnrecoverableKeyException { 
    	
        // A null store is rejected at once with IllegalArgumentException instead of reaching the
        // factory.
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }	
        
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
        		KeyManagerFactory.getDefaultAlgorithm());
        // A null password is passed on as a null char array instead of failing on toCharArray.
        kmfactory.init(keystore, password != null ? password.toCharArray(): null);
        return kmfactory.getKeyManagers(); 
    }

   /**
    * Create the TrustManagers used to validate the remote entity.
	* @param keystore The trusted keystore
    * @return An array of TrustManagers
    * 
    */
    private static TrustManager[] createTrustManagers(final KeyStore keystore)
    	throws KeyStoreException, 
    		   NoSuchAlgorithmException, 
    		   CertificateException, 
    		   NoSuchProviderException { 
    	
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
        		TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(keystore);
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
      
        // Each X509TrustManager from the factory is replaced in place by an
        // AuthSSLX509TrustManager that wraps it, with null as the second argument. Trust managers
        // of any other type are returned unchanged.
        for (int i = 0; i < trustmanagers.length; i++) {
            if (trustmanagers[i] instanceof X509TrustManager) {
                trustmanagers[i] = new AuthSSLX509TrustManager(
                    (X509TrustManager)trustmanagers[i], null);
            }
        }     
        return trustmanagers; 
    }
    
    /**
     * Creates an SSL Context
     */
    private SSLContext createSSLContext() {
        // Any security failure is logged and rethrown as an unchecked RuntimeException, so callers
        // of getSSLContext see no checked exception from building the context.
        try {
    
        	logger.debug("Initializing the SSL Context, with trustmanagers and key managers");
        	
            KeyManager[] keymanagers = null;
            TrustManager[] trustmanagers = null;
 
            // List the private keys in the key store
            Enumeration <String> aliases = keyStore.aliases();
            // This loop only produces debug output, logging each certificate chain under each
            // alias. An alias with no chain, such as a plain trusted-certificate entry, logs the
            // message below instead.
            while (aliases.hasMoreElements()) {
	        	String alias = aliases.nextElement();
	        	Certificate [] certs = keyStore.getCertificateChain(alias);
	        	if (certs != null) {
	            	for( int c=0; c < certs.length; c++ ) {
	        			if( certs[c] instanceof X509Certificate ) {
	        				X509Certificate cert = (X509Certificate) certs[c];
	        	        	logger.debug("Client certificate chain in keystore " + (c+1) + ":");
	        	        	logger.debug("  Subject DN: " + cert.getSubjectDN());
	        	        	logger.debug("  Signature Algorithm: " + cert.getSigAlgName());
	        	        	logger.debug("  Valid from: " + cert.getNotBefore() );
	        	        	logger.debug("  Valid until: " + cert.getNotAfter());
	        	        	logger.debug("  Issuer: " + cert.getIssuerDN());
	        			}
	        		}
	        	} else {
	        		logger.debug("No certificate found!!!");
	        	}
            }

            // The keystore password set by init recovers the private keys here.
            keymanagers = createKeyManagers(keyStore, keyStorePassword);            
            
            // List the trusted certificates in the trust store
            Enumeration<String> truststorealiases = trustStore.aliases();
        	logger.debug("TrustStore certificates:");
            // Trust store entries are read with getCertificate, which also covers
            // trusted-certificate entries that have no chain. Entries that are not X.509 are
            // skipped without a message.
            while(truststorealiases.hasMoreElements()) {
            	String alias = truststorealiases.nextElement();
            	Certificate trustedcert = trustStore.getCertificate(alias);
            	if (trustedcert != null) {
            		if( trustedcert instanceof X509Certificate ) {
            			X509Certificate cert = (X509Certificate) trustedcert;
	                	logger.debug("  Subject DN: " + cert.getSubjectDN());
	                	logger.debug("  Signature Algorithm: " + cert.getSigAlgName());
	                	logger.debug("  Valid from: " + cert.getNotBefore() );
	                	logger.debug("  Valid until: " + cert.getNotAfter());
	                	logger.debug("  Issuer: " + cert.getIssuerDN());	    
	                }
            	}
             }           
            trustmanagers = createTrustManagers(trustStore);
 
            //no protocols provided
            String context = protocol;
            // protocol is set only by setProtocols; if that was not called before init, the
            // context falls back to plain TLS.
            if (context == null)
            {
                logger.debug(" No suites (like TLSv1) available for this object. The object is not in a valid state.");
                logger.debug(" use default: TLS");
                context = "TLS";
            }

            //create the SSL context
            SSLContext sslcontext = SSLContext.getInstance(context);
            // A null SecureRandom lets the provider choose its default source of randomness.
            sslcontext.init(keymanagers, trustmanagers, null);
            return sslcontext;
        } catch (NoSuchAlgorithmException e) {
        	logger.error(e.getMessage(), e);
            throw new RuntimeException("Unsupported algorithm exception: " + e.getMessage());
        } catch (KeyStoreException e) {
        	logger.error(e.getMessage(), e);
            throw new RuntimeException("Keystore exception: " + e.getMessage());
        } catch (GeneralSecurityException e) {
        	logger.error(e.getMessage(), e);
            throw new RuntimeException("Key management exception: " + e.getMessage());
        }
    }
    
    
    /**
     * Lazy cache: the context is built on the first call after init clears the field, then reused
     * until the next init.
     */
    private SSLContext getSSLContext() {
        if (this.sslcontext == null) {
            this.sslcontext = this.createSSLContext();
        }
        return this.sslcontext;
    } 
 
    /**
     * Set the SSL Protocol version: TLSv1, SSLv2, etc.
     * @param protocols the protocols to be used, only the first one is taken
     */
    public void setProtocols(String[] protocols)
    {
        // Only the first element is kept, and an empty array throws
        // ArrayIndexOutOfBoundsException. Calling this after init changes the enabled protocols of
        // later sockets, but the cached context keeps the old protocol until init runs again.
        this.protocol = protocols[0];
    }

    public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore)
    	throws IOException, 
    		   KeyStoreException, 
    		   NoSuchAlgorithmException,
    		   UnrecoverableKeyException,
    		   KeyManagementException
    {
    	// Delegates with a null CRL.
    	return init (port,suites,keyStore,keyStorePassword,trustStore, null);
    }
    
    public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore, X509CRL crl)
    	throws IOException, 
    		   KeyStoreException, 
    		   NoSuchAlgorithmException,
    		   UnrecoverableKeyException,
    		   KeyManagementException
    {
    	// Delegates with a null bind address, so the socket listens on every local address.
    	return init (port,suites,keyStore,keyStorePassword,trustStore,crl,null);
    }
      
    public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore, X509CRL crl, String bindAddress)
    	throws IOException, 
    		   KeyStoreException, 
    		   NoSuchAlgorithmException,
    		   UnrecoverableKeyException,
    		   KeyManagementException
    {
    	logger.debug("In initialization");
    	this.port=port;
    	
        logger.debug("ServerSSLSocket starting on port " + this.port);
        // Null stores are rejected with IllegalStateException before the stores and password
        // fields are replaced, so the earlier configuration stays in place; the port field,
        // however, has already been updated.
        if (keyStore == null)
        {
            throw new IllegalStateException("The keystore must not be null");
        }
        
        if (trustStore == null)
        {
            throw new IllegalStateException("The truststore must not be null");
        }
 
        // configure the local keystore and truststore
        this.keyStorePassword = keyStorePassword;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        // Clearing the cache makes getSSLContext build a fresh context from the stores just set.
        // Without this, a second init would reuse the earlier keys and trust managers.
        this.sslcontext = null;

        SSLServerSocketFactory ssf = getSSLContext().getServerSocketFactory();

        SSLServerSocket serverSocket = null;

        if (bindAddress != null) {
            logger.info("create socket and bind to address :" + bindAddress);        	
            serverSocket = (SSLServerSocket)ssf.createServerSocket(
            		port, 
            		200, 
            		InetAddress.getByAddress(InetAddress.getLocalHost().getHostName(),
            													InetAddress.getByName(bindAddress).getAddress()));
        }
        else
        {
            logger.info("create socket and bind to all addresses for host :" + InetAddress.getLocalHost().getHostName());
            // Uses the implementation's default backlog and the wildcard address.
            serverSocket = (SSLServerSocket)ssf.createServerSocket(port);
        }
        
        // Clients must present a certificate that the trust managers accept, or the handshake
        // fails.
        serverSocket.setNeedClientAuth(true);
        // setEnabledCipherSuites throws IllegalArgumentException for a null or unsupported suite
        // name. The socket is closed before the rethrow so the port is not left bound.
        try {
            serverSocket.setEnabledCipherSuites(suites);
        } catch (IllegalArgumentException e) {
            serverSocket.close();
            throw e;
        }

        //  First figure out what's happening with the suites
        for (int i = 0; i < serverSocket.getEnabledCipherSuites().length; i++) {
        	logger.debug(serverSocket.getEnabledCipherSuites()[i]);
        }

        // Limits the socket to the single protocol from setProtocols; otherwise the factory's
        // default protocols stay enabled.
        if (this.protocol != null)
        {
            serverSocket.setEnabledProtocols(new String [] {protocol});
        }

        String[] enabledProto = serverSocket.getEnabledProtocols();
        for (int i = 0; i < enabledProto.length; i++)
        {
        	logger.debug("Enabled protocols: " + enabledProto[i]);
        }
        
        return serverSocket;
    }

    /**
     * Extracts information about the peer from the certificate chain and makes some basic verifications
     * Also check if the remote host's peer in the certificate matches the one received
     * @param sslsession
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchAlgorithmException
     * @throws CertPathValidatorException
     * @throws CertificateEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws CRLException
     * @throws IOException
     */
    public void verifyPeer(SSLSession sslsession)
    					throws KeyStoreException, 
    						   CertificateException,
    						   InvalidAlgorithmParameterException,
    						   NoSuchAlgorithmException,
    						   CertPathValidatorException,
    						   CertificateEncodingException,
    						   InvalidKeyException, 
    						   NoSuchProviderException,
    						   SignatureException,
    						   CRLException,
    						   IOException {
    	
    	//Check if the remote host's CN in the cert matches the remote host name
    	String hostname = sslsession.getPeerHost();
    	logger.debug("Remote host is: " + hostname);
    	
    	//check if the hostname can be resolved
    	try {
    		// A host that does not resolve ends the check, and the rethrown exception names the
    		// host.
    		InetAddress addr = InetAddress.getByName(hostname);
    		logger.debug("InetAddress " + addr.getCanonicalHostName());
    	} catch (UnknownHostException uhe){
    		throw new UnknownHostException("Could not resolve SSL sessions server hostname: "+hostname);
    	}	
    	
    	X509Certificate[] certs = CertificateValidator.convert(sslsession.getPeerCertificates());
    	// A null or empty chain ends the check with SSLPeerUnverifiedException before any store or
    	// path is built.
    	if (certs == null || certs.length == 0) {
    		throw new SSLPeerUnverifiedException("No server certificates found!");
    	} else {
	
	        List<X509Certificate> certList = new LinkedList<X509Certificate>();
		    Provider bouncyCastle = new BouncyCastleProvider();
	
		    for( int i=0; i < certs.length; i++ ) {
		    	X509Certificate peerCert = certs[i];
	        	logger.debug("Found certificate in the peer chain");
	        	logger.debug("   Subject is: " + peerCert.getSubjectDN());
	        	logger.debug("   Issuer  is: " + peerCert.getIssuerDN());
		    	certList.add(peerCert);
		    }
	
	        // The store and factory below look up the provider by the name "BC", so it must be
	        // registered first. Adding a provider already registered under that name leaves the
	        // list unchanged.
	        Security.addProvider(bouncyCastle);
          	Provider [] providers = Security.getProviders();
        	for( int i=0; i < providers.length; i++ ) {
	        	logger.debug("Available provider : " + providers[i]);
        	}        	

            try {
	        	//Create a collection store
	        	CollectionCertStoreParameters params = new CollectionCertStoreParameters(certList);
	        	// The Collection store holds only the certificates the peer presented, in the
	        	// order it sent them.
	        	CertStore store = CertStore.getInstance("Collection", params, "BC");
	
	        	//Create a certificate selector
	        	X509CertSelector selector = new X509CertSelector();
	        	// Selects entries whose subject equals that of the first certificate in the chain;
	        	// the loop below only logs the matches.
	        	selector.setSubject (new X500Principal(certs[0].getSubjectDN().getName()).getEncoded());
	
	        	Iterator<?> certsIt = store.getCertificates(selector).iterator();
	        	while (certsIt.hasNext()) {
	        		X509Certificate cert = (X509Certificate) certsIt.next();
	        		logger.debug("Principal of the certificate in the CertStore: " + cert.getSubjectX500Principal());
	        	}
	
	        	//Certificate factory creates a path from the peer certificates
	        	CertificateFactory fact = CertificateFactory.getInstance("X.509", "BC");
	        	// generateCertPath builds the path from the list in the order given, without
	        	// checking signatures.
	        	CertPath certPath = fact.generateCertPath(certList);
	        	
	            List<? extends Certificate> pathCerts = certPath.getCertificates();
	            X509Certificate [] orderedCerts = new X509Certificate[pathCerts.size()];
	            for( int i=0; i < pathCerts.size(); i++ ) {
	            	X509Certificate pathCert = (X509Certificate) pathCerts.get(i);
	        		logger.debug("Subject DN of the certificate in the CertPath (should be ordinated): " + pathCert.getSubjectDN().getName());
	        		orderedCerts[i] = pathCert;		        	
	            }

        	} catch (Exception e) {
	        	logger.error("", e);
	        	// Any failure while building the store or path invalidates the session, so it
	        	// cannot be resumed, and is reported as a CRLException carrying the original
	        	// message.
	        	sslsession.invalidate();
	        	throw new CRLException("Invalidated the session: " + e.getMessage());
	        }
	
		    // The expected host comes from the CN of the first certificate in the chain.
		    String dn = certs[0].getSubjectDN().getName();
		    
		    String cn = getCN(dn);
		    logger.debug("Remote host from CN is: " + cn);
	    	// The comparison is exact but ignores case. A mismatch, or a missing CN for which
	    	// getCN returns null, is only logged as an error, and the method returns normally.
	    	if (hostname.equalsIgnoreCase(cn))
	    	{
	    		logger.debug("HOSTNAME MATCHES");
	    	}
	    	else
	    	{
		    	logger.error("The hostname is not valid: expected '" + hostname
		    					+ "', received '" + cn + "'");
	    	}		
    	}
    }
    /**
     * Gets CN of the x509 cert by scanning the DN up to the first unescaped comma
     * @param dn
     * @return
     */
    private String getCN(String dn)
    {
    	int i = 0;
        i = dn.indexOf("CN=");
        if (i == -1) {
            return null;
        }
        //get the remaining DN without CN=
        dn = dn.substring(i+3);
        char[] dncs = dn.toCharArray();
        for (i = 0; i < dncs.length; i++) {
            // Stops at the first comma not preceded by a backslash; a comma at index 0 never stops
            // the scan. For "web\,a,O=Org", the escaped comma at index 4 is passed over and the
            // loop breaks at index 6, giving "web\,a" with the backslash kept. If there is no such
            // comma, i ends at the length and the whole rest is returned.
            if (dncs[i] == ','&& i > 0 && dncs[i - 1]!='\\') {
                break;
            }
        }
        return dn.substring(0, i);
    }

}
