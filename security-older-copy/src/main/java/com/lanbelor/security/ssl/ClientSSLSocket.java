/*
 * Opens a client TLS connection from a caller-supplied keystore and truststore and checks the
 * server after the handshake. init stores the stores and gets a cached SSLContext through
 * getSSLContext and createSSLContext. It then opens the socket, applies the cipher suites, the
 * single protocol and a read timeout, handshakes, and calls verifyPeer on the socket saved in
 * createdSocket. verifyPeer checks the host name with SpiritHostnameVerifier and the leaf
 * certificate with the shared OCSPClient, and any failure closes the socket. verifyPeerOLD is an
 * alternative check based on certificate dates and the subject CN.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.certificate.ocsp.OCSPClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;
import javax.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 
 * Client SSL Socket Thin Wrapper
 */

public class ClientSSLSocket
	extends Object
{

	private String           keyStorePassword; // The store password

	private KeyStore         keyStore; // The keystore
	private KeyStore         trustStore; // The truststore
	private SSLContext       sslcontext;
	/**
	 * Assigned before the handshake because verifyPeer takes no argument and reads the session
	 * from this field.
	 */
	private Socket           createdSocket; // the socket needed to verify peer
	private Logger           logger = Logger.getLogger(ClientSSLSocket.class);
	/**
	 * A single protocol name from setProtocols; null means the context uses TLS and the socket
	 * keeps its default protocols.
	 */
	private String           protocol;
	private X509CRL crl;
	
	public ClientSSLSocket()
	{
		logger.debug("Initializing the client SSL Socket");
	}
    
    /**
     * A null password reaches KeyManagerFactory.init as a null char array; the same password opens
     * the store and unlocks its private keys.
     */
    private static KeyManager[] createKeyManagers(final KeyStore keystore,
            String password)
            throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        if (keystore == null) {
            throw new IllegalArgumentException("Keystore may not be null");
        }
        KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm());
        kmfactory.init(keystore, password != null ? password.toCharArray(): null);
        return kmfactory.getKeyManagers(); 
    }

    /**
     * Each X509TrustManager from the default factory is replaced in place by an
     * AuthSSLX509TrustManager wrapping it, with null as the second argument; other trust manager
     * types are returned unchanged.
     */
    private static TrustManager[] createTrustManagers(final KeyStore keystore)
    throws KeyStoreException, NoSuchAlgorithmException, CertificateException, NoSuchProviderException 
    {
        if (keystore == null) {
            throw new IllegalArgumentException("Truststore may not be null");
        }
        TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(
            		TrustManagerFactory.getDefaultAlgorithm());
        tmfactory.init(keystore);
        TrustManager[] trustmanagers = tmfactory.getTrustManagers();
        for (int i = 0; i < trustmanagers.length; i++) 
        {
            if (trustmanagers[i] instanceof X509TrustManager) {
                trustmanagers[i] = new AuthSSLX509TrustManager(
                    (X509TrustManager)trustmanagers[i],null);
            }
        }
        return trustmanagers;
    }    
    
    /**
     * Errors become RuntimeException with the message kept; NoSuchAlgorithmException and
     * KeyStoreException are caught first because they are subclasses of GeneralSecurityException,
     * so certificate, provider and unrecoverable key errors land in the last branch.
     */
    private SSLContext createSSLContext() 
    {
        try {
            logger.debug("Initializing the SSL Context, with trustmanagers and key managers");
        	KeyManager[] keymanagers = null;
        	TrustManager[] trustmanagers = null;
        	
        	keymanagers = createKeyManagers(this.keyStore, this.keyStorePassword);
        	trustmanagers = createTrustManagers(this.trustStore);
            
        	String context = this.protocol;
        	if ( context == null ) 
        	{
        		logger.debug( " No suites (like TLSv1) available for this object. The object is not in a valid state.");
                logger.debug( " use default: TLS");
        		context = "TLS";
        	}
        	logger.debug("Setting the context with " + context);
            SSLContext sslcontext = SSLContext.getInstance(context);
            // A null SecureRandom lets the JSSE provider choose its default random source.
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
     * Both stores must be non-null; the fields are overwritten, but a context built by an earlier
     * call on this object is returned unchanged, so different stores take effect only on a new
     * instance.
     */
    public SSLContext getSSLContext(KeyStore keyStore, String keyStorePassword, KeyStore trustStore, X509CRL crlGiven) 
    {
      logger.debug( "in initialization" );
      
        if (keyStore == null) 
					throw new IllegalStateException("The keystore must not be null");
        
        if (trustStore == null) 
					throw new IllegalStateException("The truststore must not be null");
             
        this.keyStorePassword = keyStorePassword;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.crl = crlGiven;
        return getSSLContext();
    }      
    
    /**
     * Unsynchronised lazy cache: the first call builds the context from the current fields and
     * later calls on this object return that same context.
     */
    private SSLContext getSSLContext() 
    {
        if (this.sslcontext == null) 
        {
            this.sslcontext = createSSLContext();
        }
        return this.sslcontext;
    }      
    
    /**
     * Only element 0 is kept; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public void setProtocols(String[] protocol)
    {
    	this.protocol = protocol[0];
    }
    
    public Socket init(int port, String host, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore, X509CRL crlGiven, int sockTout) 
        throws IOException
    {
        logger.debug( "in initialization" );
        if (keyStore == null) {
            throw new IllegalStateException("The keystore must not be null");
        }
        if (trustStore == null) {
            throw new IllegalStateException("The truststore must not be null");
        }
        this.keyStorePassword = keyStorePassword;
        this.keyStore = keyStore;
        this.trustStore = trustStore;
        this.crl = crlGiven;
        
        logger.debug("Added crl: " + this.crl);
        
        try 
        {
	    	final SSLContext sslc = getSSLContext();
	    	final SSLSocketFactory socketFactory = sslc.getSocketFactory();
	    	// createSocket connects to host:port at once, so the timeout, suites and protocol
	    	// below apply to an already connected socket whose handshake starts only at
	    	// startHandshake.
	    	final SSLSocket socket = (SSLSocket) socketFactory.createSocket( host, port);
	    	boolean connected = false;
	    	try
	    	{
	    	
	    	// A timeout of 0, as the six-argument init passes, means reads block without limit.
	    	socket.setSoTimeout(sockTout);
	    	
	    	logger.debug("Created ClientSSLSocket to " + host + ": " + port);
	    	
    		if (suites != null) 
    				socket.setEnabledCipherSuites(suites);
            
            String enabledSuites[] = socket.getEnabledCipherSuites(); 
            for (int i = 0; i < enabledSuites.length; i++) 
            {
              logger.debug( "Enabled ciphersuites: "+enabledSuites[i] );
            }
          
            // Restricts the socket to exactly the one protocol from setProtocols.
            if ( protocol != null )
            	socket.setEnabledProtocols(new String[] {protocol});
            
            String enabledProto[] = socket.getEnabledProtocols(); 
            for (int i = 0; i < enabledProto.length; i++) 
            {
              logger.debug( "Enabled protocols: "+ enabledProto[i] );
            }
            
            // verifyPeer throws on a failed check, so connected stays false and the finally block
            // closes the socket for I/O errors, hostname failures and OCSP RuntimeExceptions
            // alike.
            this.createdSocket = socket;
            socket.startHandshake();
            verifyPeer();
            connected = true;
	    	}
	    	finally
	    	{
	    		if ( !connected )
	    		{
	    			// A close failure is only logged so that the original exception keeps
	    			// propagating.
	    			try { socket.close(); } catch (IOException ce) { logger.debug("Unable to close the ClientSSLSocket: " + ce.getMessage()); }
	    		}
	    	}
            
            return socket; 

	  	} 
        catch (IOException e) 
        {
            // Only IOException is logged here; RuntimeExceptions from createSSLContext or
            // verifyPeer propagate without this log line.
            logger.debug("Unable to establish a ClientSSLSocket (I/O Exception): " + e.getMessage());
            throw e;
        }
        
    }
    
    public Socket init(int port, String host, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore) 
    throws IOException
    {
		return init(port, host, suites, keyStore, keyStorePassword, trustStore, null, 0);
    }
    
    public Socket init(int port, String host, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore, int sockTout) 
    throws IOException
    {
		return init(port, host, suites, keyStore, keyStorePassword, trustStore, null, sockTout);
    }
    
    /**
     * Splits the DN on commas without trimming and keeps the text after the last token starting
     * with CN=. Example: "CN=host.example,O=Org" has one match and returns host.example, while
     * zero or two matches throw IllegalStateException. A token such as " CN=a" with a leading
     * space is not counted.
     */
    private String getCN(String dn)
    {
    	int token = 0;
    	String myCn = "";
    	
    	StringTokenizer st = new StringTokenizer(dn,",");
    	while ( st.hasMoreTokens() )
    	{
    		String tok = st.nextToken();
    		if ( tok.startsWith("CN=") )
    		{
    			token++;
    			myCn = tok.substring(tok.indexOf("CN=")+3);
    		}
    	}
			if ( token != 1 )
				throw new IllegalStateException("Just one CN is handled: CVE-2014-3577");
			
			return myCn;
    }
    
    public void verifyPeer() 
    throws UnknownHostException, SSLPeerUnverifiedException
    {
      SSLSession sslsession = ((SSLSocket) this.createdSocket).getSession();
      String hostname = sslsession.getPeerHost();

      if ( hostname == null || sslsession == null )
      	throw new UnknownHostException("Unable to establish an SSL session. Have you imported the certificate?");
    
      logger.debug("Remote host is: " + hostname);
    	
      // Starts as true, so when the verifier throws and the exception is only logged below, the
      // check on verified still passes.
      boolean verified = true;
		 	try 
    	{
		    SpiritHostnameVerifier shv = new SpiritHostnameVerifier(null);
		    verified = shv.verify(hostname, sslsession);
 			}
    	catch (Throwable e)
    	{
    		String back = System.getProperty("spirit.hostnameVerification.forceCheck");
    		
		    // Unset or "true" in any case rethrows; any other value, which Boolean.valueOf reads
		    // as false, only logs and continues.
		    if ( back == null || false != Boolean.valueOf(back).booleanValue() )
		    {
		 			String error = "Hostname Verification Failed for host " + hostname;
		 			logger.error(error, e);
		 			throw new IllegalStateException(error,e);
		    }
		    else
		    {
		    	logger.error("Exception during the remote host verification" + e.getMessage(), e);
		    	logger.warn("Exception NOT THROWN, -Dspirit.hostnameVerification.forceCheck set to false");
		    }	 	 				 			
   		}
    	
    	if ( !verified )
    	{
    		logger.error("Unable to verify the remote host");
    		throw new SSLPeerUnverifiedException("Hostname Verification Failed for host " + hostname);
    	}
    	
    	OCSPClient client = OCSPClient.getInstance();
    	
    	// The OCSP client is one shared instance that holds the certificate and issuer between
    	// calls, so setting both and checking happen under its lock to keep other threads from
    	// swapping the certificate in between.
    	synchronized (client)
    	{
    		client.setCertificateToCheck( sslsession.getPeerCertificateChain()[0]  );
    		X509Certificate[] chain = sslsession.getPeerCertificateChain();
    		// For a single-certificate chain the leaf is passed as its own issuer.
    		client.setIssuer( chain.length > 1 ? chain[1] : chain[0] );
    	
    		try
    		{
    			// The "invalid" RuntimeException is itself caught below and wrapped again, so
    			// callers always get a RuntimeException whose cause carries the reason.
    			if ( !client.checkValidity() )	throw new RuntimeException("Server certificate is invalid");
    		
    		}catch (Exception e)
    		{
    			throw new RuntimeException(e);
    		}
    	}
    }
    
    /**
     * Checks the validity dates of every chain certificate and compares the leaf CN with the
     * session host; expired or not-yet-valid certificates throw SSLPeerUnverifiedException, while
     * a CN mismatch is only logged as a warning.
     */
    public void verifyPeerOLD() 
    throws UnknownHostException, SSLPeerUnverifiedException
    {
      SSLSession sslsession = ((SSLSocket) this.createdSocket).getSession();
      String hostname = sslsession.getPeerHost();

      if ( hostname == null || sslsession == null )
      	throw new UnknownHostException("Unable to establish an SSL session. Have you imported the certificate?");
    
      logger.debug("Remote host is: " + hostname);
        
      try {
          // Only confirms that the host name resolves; the address itself is just logged.
          InetAddress addr = InetAddress.getByName(hostname);
          logger.debug("InetAddress " + addr.getCanonicalHostName() );
      } 
      catch (UnknownHostException uhe) 
      {
        throw new UnknownHostException("Could not resolve SSL sessions server hostname: " + hostname);
      }
      
      X509Certificate[] certs = (sslsession.getPeerCertificateChain());
        
      if (certs == null || certs.length == 0) 
      {
      	throw new SSLPeerUnverifiedException("No server certificates found!"); 
      }
      
      List<java.security.cert.X509Certificate>  li = new LinkedList<java.security.cert.X509Certificate>();
      
      for (int i = 0; i < certs.length; i++) 
      {
      	java.security.cert.X509Certificate c = CertificateValidator.convert( certs[i] );
      	logger.debug("Found server certificate: " + c);
      	li.add(c);
        
        try {
            c.checkValidity(); // throws Exception 
        } 
        catch (CertificateExpiredException e) 
        {
        	throw new SSLPeerUnverifiedException(e.getMessage()); 
        } 
        catch (CertificateNotYetValidException e) 
        {
        	throw new SSLPeerUnverifiedException(e.getMessage());
        }
        
        
      }
      
      Provider bc = new BouncyCastleProvider();
      // Security.addProvider does not add a provider whose name is already installed, so repeated
      // calls leave the provider list unchanged.
      Security.addProvider(bc);
      
      Provider[] p = Security.getProviders();
      for ( int i = 0; i < p.length; i++ )
      {
      	logger.debug("Available provider : " + p[i]);
      }
      
      // Builds a CertStore and CertPath only to log subjects; any exception here is logged and
      // ignored, so this block never fails the verification.
      try
      {
				 CollectionCertStoreParameters params = new CollectionCertStoreParameters(li);
				 CertStore store = CertStore.getInstance("Collection", params, "BC");
				 X509CertSelector selector = new X509CertSelector();
				 
				 selector.setSubject( new X500Principal(certs[0].getSubjectDN().getName()).getEncoded() );
				 Iterator<?> certsIt = store.getCertificates(selector).iterator();
				 
				 while ( certsIt.hasNext() )
				 {
				 	java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate)certsIt.next();
				 	logger.debug("Principal of the certificate in the CertStore: " + cert.getSubjectX500Principal());
				 }
				 
				 CertificateFactory fact = CertificateFactory.getInstance("X.509","BC");
				 CertPath certPath = fact.generateCertPath(li);
				 
				 List<? extends Certificate> li1 = certPath.getCertificates();
				 java.security.cert.X509Certificate[] b = new java.security.cert.X509Certificate[li1.size()];
				 for ( int i = 0; i < li1.size(); i++ )
				 {
				 		java.security.cert.X509Certificate c = (java.security.cert.X509Certificate)li1.get(i);
				 		logger.debug("Subject DN of the certificate in the CertPath (should be ordinated): " + c.getSubjectDN().getName());
				 		b[i] = c;
				 }
      }
      catch (Exception e)
      {
      	logger.error("", e);
      }
      
      String dn = certs[0].getSubjectDN().getName();
      
   	  // getCN throws IllegalStateException unless the subject has exactly one CN token.
   	  String cn = getCN(dn);
   	  
      logger.debug("Remote host from CN is: " + cn);
      
      
      if (hostname.equalsIgnoreCase(cn)) {
            logger.debug("Hostname Matches");
      } else 
      {
            logger.warn("HTTPS hostname invalid: expected '" + hostname + "', received '" + cn + "'");
      }
            
    }
}
