package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.ocsp.OCSPClient;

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
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CRLException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateEncodingException;

import org.apache.log4j.Logger;

/**
 * Creates a "context" for the SSL protocol from the given keystore and truststore. Afterwards, it initializes the
 * server socket.
 */
public class ServerSSLSocket
{
	private int					port;
	private String				keyStorePassword;
	private KeyStore			keyStore;
	private KeyStore			trustStore;
	private SSLContext			sslcontext;
	private Logger				l		= Logger.getLogger(ServerSSLSocket.class);

	private String				protocol;
	private X509CRL				crl;

	/**
	 * Constructor
	 */
	public ServerSSLSocket()
	{
		l.debug("Initializing the server SSL Socket");
	}

	private static KeyManager[] createKeyManagers(final KeyStore keystore, final String password) throws KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException
	{
		if (keystore == null)
		{
			throw new IllegalArgumentException("Keystore may not be null");
		}
		KeyManagerFactory kmfactory = KeyManagerFactory.
		getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmfactory.init(keystore, password != null ? password.toCharArray() : null);
		return kmfactory.getKeyManagers();
	}

	private TrustManager[] createTrustManagers(final KeyStore keystore) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, NoSuchProviderException
	{
		if (keystore == null)
		{
			throw new IllegalArgumentException("Keystore may not be null");
		}
		TrustManagerFactory tmfactory = TrustManagerFactory.
		getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmfactory.init(keystore);
		TrustManager[] trustmanagers = tmfactory.getTrustManagers();
		for (int i = 0; i < trustmanagers.length; i++)
		{
			if (trustmanagers[i] instanceof X509TrustManager)
			{
				trustmanagers[i] = new AuthSSLX509TrustManager((X509TrustManager) trustmanagers[i], crl == null ? null : new X509CRL[] { crl });
			}
		}
		return trustmanagers;
	}

	/**
	 * Initializes the SSL context.
	 */
	private SSLContext createSSLContext()
	{
		try
		{
			l.debug("Initializing the SSL Context, with trustmanagers and key managers");
			KeyManager[] keymanagers = null;
			TrustManager[] trustmanagers = null;

			Enumeration<String> aliases = keyStore.aliases();
			while (aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();
				Certificate[] certs = keyStore.getCertificateChain(alias);
				if (certs != null)
				{
					for (int c = 0; c < certs.length; c++)
					{
						if (certs[c] instanceof X509Certificate)
						{
							X509Certificate cert = (X509Certificate) certs[c];
							l.debug("Client certificate chain in keystore " + (c + 1) + ":");
							l.debug("  Subject DN: " + cert.getSubjectDN());
							l.debug("  Signature Algorithm: " + cert.getSigAlgName());
							l.debug("  Valid from: " + cert.getNotBefore());
							l.debug("  Valid until: " + cert.getNotAfter());
							l.debug("  Issuer: " + cert.getIssuerDN());
						}
					}
				}
				else
				{
					l.debug("No certificate found!!!");
				}
			}

			keymanagers = createKeyManagers(keyStore, keyStorePassword);

			// going for the trust store
			Enumeration<String> truststorealiases = trustStore.aliases();

			l.debug("TrustStore certificates:");
			while (truststorealiases.hasMoreElements())
			{
				String alias = truststorealiases.nextElement();
				Certificate trustedcert = trustStore.getCertificate(alias);
				if (trustedcert != null && trustedcert instanceof X509Certificate)
				{
					X509Certificate cert = (X509Certificate) trustedcert;

					l.debug("  Subject DN: " + cert.getSubjectDN());
					l.debug("  Signature Algorithm: " + cert.getSigAlgName());
					l.debug("  Valid from: " + cert.getNotBefore());
					l.debug("  Valid until: " + cert.getNotAfter());
					l.debug("  Issuer: " + cert.getIssuerDN());
				}
			}

			trustmanagers = createTrustManagers(trustStore);

			String contextProtocol = protocol;
			if (contextProtocol == null)
			{
				l.
						debug(" No suites (like TLSv1) available for this object. The object is not in a valid state.");
				l.debug(" use default: TLS");
				contextProtocol = "TLS";
			}
			SSLContext sslcontext = SSLContext.getInstance(contextProtocol);
			sslcontext.init(keymanagers, trustmanagers, null);
			return sslcontext;
		}
		catch (NoSuchAlgorithmException e)
		{
			l.error(e.getMessage(), e);
			throw new RuntimeException("Unsupported algorithm exception: " + e.getMessage());
		}
		catch (KeyStoreException e)
		{
			l.error(e.getMessage(), e);
			throw new RuntimeException("Keystore exception: " + e.getMessage());
		}

		catch (GeneralSecurityException e)
		{
			l.error(e.getMessage(), e);
			throw new RuntimeException("Key management exception: " + e.getMessage());
		}
	}

	private SSLContext getSSLContext()
	{
		if (null == sslcontext)
		{
			sslcontext = createSSLContext();
		}
		return sslcontext;
	}

	/**
	 * Sets the protocol enabled (like SSLv3); only the first entry of the array is used
	 * 
	 * @param protocols
	 *            the protocols array to be set
	 */
	public void setProtocols(String[] protocols)
	{
		protocol = protocols[0];
	}

	/**
	 * Same of init(port, suites, keyStore, keyStorePassword, trustStore, null) @see #init(int, String[], KeyStore, String,
	 * KeyStore, X509CRL)
	 */
	public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword,
			KeyStore trustStore) throws IOException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyManagementException
	{
		return init(port, suites, keyStore, keyStorePassword, trustStore, null);
	}

	/**
	 * Same of init(port, suites, keyStore, keyStorePassword, trustStore, crl, null) @see #init(int, String[], KeyStore, String,
	 * KeyStore, X509CRL, String)
	 */
	public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword,
			KeyStore trustStore, X509CRL crl) throws IOException, KeyStoreException, NoSuchAlgorithmException,
			UnrecoverableKeyException, KeyManagementException
	{
		return init(port, suites, keyStore, keyStorePassword, trustStore, crl, null);
	}

	/**
	 * Initialize the built server socket accordingly to the keystores, passwords and the CRL (if available)
	 * 
	 * @throws IOException
	 *             if the socket cannot be created
	 * @throws UnrecoverableKeyException
	 *             if there is a problem on keystore
	 * @throws NoSuchAlgorithmException
	 *             if algorithm is not valid
	 * @throws KeyStoreException
	 *             if there is a problem on keystore
	 * @throws KeyManagementException
	 *             if there is a problem on keystore
	 * @param port
	 *            the port of the server
	 * @param suites
	 *            the cipher suites to be enabled
	 * @param keyStore
	 *            the keystore
	 * @param keyStorePassword
	 *            the password to be used for giving access to the keystore
	 * @param trustStore
	 *            the keystore containing the trusted certificates
	 * @param crl
	 *            the CRL passed, of the certificates
	 * @param bindAddress
	 *            the address to bind to, or null for all addresses
	 * @return the socket built on the server side
	 * @see #init(int, String[], KeyStore, String, KeyStore)
	 */
	public SSLServerSocket init(int port, String[] suites, KeyStore keyStore, String keyStorePassword,
			KeyStore trustStore, X509CRL crl, String bindAddress) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, UnrecoverableKeyException, KeyManagementException
	{
		l.debug("In initialization");

		this.port = port;
		l.debug("ServerSSLSocket starting on port " + this.port);

		if (keyStore == null)
		{
			throw new IllegalStateException("The keystore must not be null");
		}

		if (trustStore == null)
		{
			throw new IllegalStateException("The truststore must not be null");
		}

		this.keyStorePassword = keyStorePassword;

		this.keyStore = keyStore;

		this.trustStore = trustStore;

		this.crl = crl;

		this.sslcontext = null;

		SSLServerSocketFactory ssf = getSSLContext().getServerSocketFactory();
		SSLServerSocket serverSocket = null;
		if (bindAddress != null)
		{
			l.info("create socket and bind to address :" + bindAddress);
			serverSocket = (SSLServerSocket) ssf.createServerSocket(port, 200, InetAddress.getByAddress(InetAddress
					.getLocalHost().getHostName(), InetAddress.getByName(bindAddress).getAddress()));
		}
		else
		{
			l.info("create socket and bind to all addresses for host :" + InetAddress.getLocalHost().getHostName());
			serverSocket = (SSLServerSocket) ssf.createServerSocket(port);

		}
		try
		{
			serverSocket.setEnabledCipherSuites(suites);
		}
		catch (RuntimeException e)
		{
			serverSocket.close();
			throw e;
		}
		for (int i = 0; i < serverSocket.getEnabledCipherSuites().length; i++)
		{
			l.debug(serverSocket.getEnabledCipherSuites()[i]);
		}

		if (protocol != null)
		{
			serverSocket.setEnabledProtocols(new String[] { protocol });
		}

		String[] enabledProto = serverSocket.getEnabledProtocols();
		for (int i = 0; i < enabledProto.length; i++)
		{

			l.debug("Enabled protocols: " + enabledProto[i]);
		}

		return serverSocket;
	}

	public void verifyPeer(SSLSession sslsession) throws KeyStoreException, CertificateException,
			InvalidAlgorithmParameterException, NoSuchAlgorithmException, CertPathValidatorException,
			CertificateEncodingException, InvalidKeyException, NoSuchProviderException, SignatureException,
			CRLException, IOException
	{
		String hostname = sslsession.getPeerHost();

		if (hostname != null && sslsession != null)
		{
			l.debug("Remote host is: " + hostname);

			// A failed verification is only logged; an exception during the verification
			// is rethrown only when -Dspirit.hostnameVerification.forceCheck is true.
			try
			{
				SpiritHostnameVerifier shv = new SpiritHostnameVerifier(null);
				if (!shv.verify(hostname, sslsession))
				{
					l.error("Unable to verify the remote host");
				}
			}
			catch (Throwable e)
			{
				String back = System.getProperty("spirit.hostnameVerification.forceCheck");
				if (back == null || false == Boolean.valueOf(back))
				{
					l.error("Exception during the remote host verification" + e.getMessage(), e);
					l.warn("Exception NOT THROWN, -Dspirit.hostnameVerification.forceCheck set to false or unset");
				}
				else
				{
					String error = "Hostname Verification Failed for host " + hostname;
					l.error(error, e);
					throw new IllegalStateException(error, e);
				}
			}

			// Validation against OCSP
			OCSPClient client = OCSPClient.getInstance();
			if (sslsession.getPeerCertificateChain().length < 2)
			{
				throw new CertificateException("The peer certificate chain does not contain the issuer certificate");
			}
			synchronized (client)
			{
				client.setCertificateToCheck(sslsession.getPeerCertificateChain()[0]);
				client.setIssuer(sslsession.getPeerCertificateChain()[1]);

				try
				{
					if (!client.checkValidity())
						throw new RuntimeException("Server certificate is invalid");
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		}
		else
		{
			throw new UnknownHostException("Unable to establish an SSL session. Have you imported the certificate?");
		}
	}

}
