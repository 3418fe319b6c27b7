/*
 * Opens a client TLS socket with the given keystore and truststore, performs the handshake, then
 * verifies the peer's hostname and checks its certificate over OCSP. Callers set the protocol and
 * timeouts first, because init reads them. Each init stores the new stores and CRL and clears the
 * cached SSLContext, so the context is rebuilt from them. If the handshake or verification fails,
 * the socket is closed and the error is rethrown. verifyPeer reads the socket from the last init,
 * so it works only after init has created one.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.ocsp.OCSPClient;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientSSLSocket {

	private String keyStorePassword;
	private KeyStore keyStore;
	private KeyStore trustStore;
	private SSLContext sslcontext;
	/**
	 * Set by init before the handshake because verifyPeer reads the session from it.
	 */
	private Socket createdSocket;
	private Logger logger;
	/**
	 * One protocol name, used both as the SSLContext algorithm and as the socket's only enabled
	 * protocol.
	 */
	private String protocol;
	private X509CRL crl;

	public ClientSSLSocket() {
		logger = LogManager.getLogger(ClientSSLSocket.class);
		logger.debug("Initializing the client SSL Socket");
	}

	/**
	 * A null password is passed to the factory as a null char array.
	 */
	private static KeyManager[] createKeyManagers(KeyStore keystore, String password) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException {
		if (keystore == null) {
			throw new IllegalArgumentException("Keystore may not be null");
		}
		KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory
				.getDefaultAlgorithm());
		kmfactory.init(keystore, password != null ? password.toCharArray() : null);
		return kmfactory.getKeyManagers();
	}
	
	private static TrustManager[] createTrustManagers(KeyStore keystore) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, NoSuchProviderException {
		if (keystore == null) {
			throw new IllegalArgumentException("Truststore may not be null");
		}
		TrustManagerFactory tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
		tmfactory.init(keystore);
		TrustManager[] trustmanagers = tmfactory.getTrustManagers();
		// Each X509TrustManager is wrapped in AuthSSLX509TrustManager; other trust managers are
		// returned unchanged.
		for (int i = 0; i < trustmanagers.length; i++) {
			if (trustmanagers[i] instanceof X509TrustManager) {
				trustmanagers[i] = new AuthSSLX509TrustManager((X509TrustManager) trustmanagers[i], null);
			}
		}
		return trustmanagers;
	}

	private SSLContext createSSLContext() {
		try {
			logger.debug("Initializing the SSL Context, with trustmanagers and key managers");
			KeyManager[] keymanagers = null;
			TrustManager[] trustmanagers = null;
			keymanagers = createKeyManagers(this.keyStore, this.keyStorePassword);
			trustmanagers = createTrustManagers(this.trustStore);
			
			// Without setProtocols the context falls back to "TLS", and init leaves the socket's
			// protocols at their defaults.
			String context = protocol;
			if (context == null) {
				logger.debug(" No suites (like TLSv1) available for this object. The object is not in a valid state.");
				logger.debug(" use default: TLS");
				context = "TLS";
			}
			logger.debug("Setting the context with " + context);
			SSLContext sslcontext = SSLContext.getInstance(context);
			// A null SecureRandom lets JSSE pick its default source of randomness.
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
	 * Built lazily; init clears the cache first so that each call uses the stores it was given.
	 */
	private SSLContext getSSLContext() {
		if (sslcontext == null) {
			sslcontext = this.createSSLContext();
		}
		return sslcontext;
	}
	public void setProtocols(String[] protocol) {
		// Only the first element is kept; an empty array throws ArrayIndexOutOfBoundsException.
		this.protocol = protocol[0];
	}

	/**
	 * -1 means unset and leaves the socket's default read timeout in place.
	 */
	private int readTimeout = -1;

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	private int connecTimeout = -1;

	public void setConnecTimeout(int connecTimeout) {
		this.connecTimeout = connecTimeout;
	}
	public Socket init(int port, String host, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore, X509CRL crlGiven) throws IOException {
		logger.debug("in initialization");
		if(keyStore == null)
			throw new IllegalStateException("The keystore must not be null");
		if(trustStore == null)
			throw new IllegalStateException("The truststore must not be null");
		this.keyStorePassword=keyStorePassword;
		this.keyStore = keyStore;
		this.trustStore = trustStore;
		// Clearing the context forces getSSLContext to rebuild it from the stores just assigned.
		sslcontext = null;
		crl=crlGiven;
		logger.debug("Added crl: "+crl);
		try {
			SSLSocketFactory socketFactory = this.getSSLContext().getSocketFactory();
			InetSocketAddress inet = new InetSocketAddress(host, port);
			SSLSocket socket = null;

			logger.info("readTimeout [" + readTimeout + "] connecTimeout [" + connecTimeout + "]");
			// With a connect timeout the socket is created unconnected, so the read timeout is set
			// before connect(inet, timeout). Without one, createSocket(host, port) connects at
			// once and the read timeout is applied afterwards.
			if (connecTimeout != -1) {
				logger.info("set connecTimeout [" + connecTimeout + "]");
				socket = (SSLSocket) socketFactory.createSocket();
				if (readTimeout != -1) {
					logger.info("set readTimeout [" + readTimeout + "]");
					socket.setSoTimeout(readTimeout);
				} else {
					logger.info("NOT set readTimeout [" + readTimeout + "]");
				}
				socket.connect(inet, connecTimeout);
			} else {
				logger.info("NOT set connecTimeout [" + connecTimeout + "]");
				socket = (SSLSocket) socketFactory.createSocket(host, port);
				if (readTimeout != -1) {
					logger.info("set readTimeout [" + readTimeout + "]");
					socket.setSoTimeout(readTimeout);
				} else {
					logger.info("NOT set readTimeout [" + readTimeout + "]");
				}
			}

			logger.debug("Created ClientSSLSocket to " + host + ": " + port);
			if (suites != null) {
				// Suites the socket does not support make setEnabledCipherSuites throw
				// IllegalArgumentException.
				socket.setEnabledCipherSuites(suites);
			}
			String[] enabledSuites = socket.getEnabledCipherSuites();
			for (int i=0; i<enabledSuites.length;i++)
				logger.debug("Enabled ciphersuites: " + enabledSuites[i]);
			
			if (protocol!=null)
				socket.setEnabledProtocols(new String[] {protocol});
			String[] enabledProto = socket.getEnabledProtocols(); 
			for (int i=0; i<enabledProto.length;i++)
				logger.debug("Enabled protocols: " + enabledProto[i]);
			// Stored before the handshake because verifyPeer reads the session from this field.
			createdSocket = socket;
			try {
				// The explicit handshake makes peer certificates available before returning.
				// Closing on any failure keeps a half-open socket from reaching the caller.
				socket.startHandshake();
				verifyPeer();
			} catch (Throwable t) {
				socket.close();
				throw t;
			}
			
			return socket;
		} catch (Throwable e) {
			logger.debug("Unable to establish a ClientSSLSocket: "+e.getMessage());
			logger.error(e.getMessage(), e);
			throw e;
		}
	}
	
	public Socket init(int port, String host, String[] suites, KeyStore keyStore, String keyStorePassword, KeyStore trustStore) throws IOException{
		// Same as the full init, with no CRL passed to the hostname verifier.
		return init(port, host, suites, keyStore, keyStorePassword, trustStore, null);
	}

	/**
	 * Splits the DN on commas and counts tokens starting with "CN=". Exactly one is accepted:
	 * "CN=a,OU=b" yields "a", while "CN=a,CN=b" or a DN without CN throws. Tokens with a leading
	 * space are not matched.
	 */
	private String getCN(String dn) {
		int token=0;
		StringTokenizer st;
		String myCn = "";
		st = new StringTokenizer(dn, ",");
		while (st.hasMoreTokens()) {
		    String tok = st.nextToken();
		    if (tok.startsWith("CN=")) {
		         token++;
		    	 myCn=tok.substring(tok.indexOf("CN=") + 3);
		    }
		}
		if (token!=1){
			throw new IllegalStateException("Just one CN is handled: CVE-2014-3577");
		}
		return myCn;
	}
	
	
	/**
	 * Hostname failures, whether a false result or any throwable, are routed to the catch. There
	 * the configuration decides whether to throw or only warn. The OCSP check of the leaf
	 * certificate runs afterwards in either case.
	 */
	public void verifyPeer() throws UnknownHostException, SSLPeerUnverifiedException{
		SSLSession sslsession = ((SSLSocket) createdSocket).getSession();
		String hostname = sslsession.getPeerHost();
		
		if (hostname == null || sslsession == null)
			throw new UnknownHostException("Unable to establish an SSL session. Have you imported the certificate?");
		logger.debug("Remote host is: "+hostname);
		try{
			SpiritHostnameVerifier shv = new SpiritHostnameVerifier(crl);

			// Thrown inside the try, so a false result is also subject to the isVerifyHostname
			// setting.
			if (!shv.verify(hostname , sslsession))
				throw new SSLPeerUnverifiedException("Unable to verify the remote host");
		} catch (Throwable e) {
			GenericSecurityConfiguration conf;
			conf = SecurityConfiguration.getInstance().getConfiguration();
			if (conf.isVerifyHostname()){
				String error = "Hostname Verification Failed for host " + hostname;
				logger.error(error, e);
				throw new IllegalStateException(error, e);
			}else {
				logger.warn("Exception during the remote host verification" + e.getMessage());
				logger.warn("Exception NOT THROWN, -Dspirit.hostnameVerification.forceCheck set to false");
			}
		}
		OCSPClient client = OCSPClient.getInstance();
		Certificate[] chain = sslsession.getPeerCertificates();
		// The issuer is the second chain element. For a one-certificate chain it is looked up in
		// the truststore and may be null.
		X509Certificate issuer = chain.length > 1 ? (X509Certificate) chain[1] : findIssuer((X509Certificate) chain[0]);
		// The OCSP client is a shared instance holding the certificate and issuer between the
		// setters and checkValidity. The lock keeps concurrent checks from overwriting each
		// other's values.
		synchronized (client) {
			client.setCertificateToCheck((X509Certificate) chain[0]);
			client.setIssuer(issuer);
			try {
				// An invalid status or any error becomes a RuntimeException, which makes init
				// close the socket.
				if (!client.checkValidity())
					throw new RuntimeException("Server certificate is invalid");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Scans the truststore for the first X509 certificate whose subject equals the given
	 * certificate's issuer DN. A KeyStoreException is logged and gives null.
	 */
	private X509Certificate findIssuer(X509Certificate cert) {
		try {
			Enumeration<String> aliases = trustStore.aliases();
			while (aliases.hasMoreElements()) {
				Certificate c = trustStore.getCertificate(aliases.nextElement());
				if (c instanceof X509Certificate && ((X509Certificate) c).getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
					return (X509Certificate) c;
			}
		} catch (KeyStoreException e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}
}
