/*
 * An SSLSocketFactory that delegates socket creation and then restricts each new socket to a
 * configured cipher-suite list. It is built either from an SSLConfig, which loads JKS key and
 * trust stores from bytes into a context of the configured TLS version, or around an existing
 * factory, as ClientHTTPSSocket does. withOcspCheck wraps trust managers so that after the normal
 * chain check the server's leaf certificate is checked over OCSP during the handshake. A failed
 * check therefore aborts the connection. Both this class's own context and ClientHTTPSSocket's
 * context use those wrapped trust managers.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.security.certificate.ocsp.OCSPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class CustomSSLSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;
    /**
     * Null or empty leaves each socket with the delegate's default suites.
     */
    private String[] cipherSuites;

    public CustomSSLSocketFactory(SSLConfig configuration) throws SSLException {
        this.delegate = createSSLSocketFactory(configuration);
        this.cipherSuites = configuration.cipherSuites().toArray(new String[configuration.cipherSuites().size()]);
    }

    public CustomSSLSocketFactory(SSLSocketFactory delegate, String[] cipherSuites) throws SSLException {
        this.delegate = delegate;
        this.cipherSuites = cipherSuites;
    }

    /**
     * These report the delegate's suites, not the configured restriction.
     */
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an existing socket; the suite restriction applies here as well.
     */
    public Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        SSLSocket ret = (SSLSocket)delegate.createSocket(s, host, port, autoClose);
        setSocketAttributes(ret);
        return ret;
    }

    public Socket createSocket(final String host, final int port) throws IOException {
        SSLSocket ret = (SSLSocket)delegate.createSocket(host, port);
        setSocketAttributes(ret);
        return ret;
    }

    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        SSLSocket ret = (SSLSocket)delegate.createSocket(host, port, localHost, localPort);
        setSocketAttributes(ret);
        return ret;
    }

    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        SSLSocket ret = (SSLSocket)delegate.createSocket(host, port);
        setSocketAttributes(ret);
        return ret;
    }

    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort)
        throws IOException {
        SSLSocket ret = (SSLSocket)delegate.createSocket(address, port, localAddress, localPort);
        setSocketAttributes(ret);
        return ret;
    }

    /**
     * Affects only sockets created after the call.
     */
    public void setCipherSuites(final String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    private void setSocketAttributes(final SSLSocket s) throws IOException {
        if (s != null) {
            // Skipping an empty array keeps the delegate's defaults instead of enabling no suites.
            if (cipherSuites != null && cipherSuites.length > 0) {
                s.setEnabledCipherSuites(cipherSuites);
            }
        }
    }

    /**
     * The trust managers with the OCSP check of the server certificate after their own checks. It runs in the
     * handshake, so an invalid certificate stops the connection (a HandshakeCompletedListener runs on a thread
     * of its own and cannot).
     */
    static TrustManager[] withOcspCheck(TrustManager[] tms) {
        // A null array stays null, which SSLContext.init treats as a request for the default trust
        // managers.
        if (tms == null)
            return null;
        // The clone leaves the caller's array unchanged while its X509 entries are replaced in the
        // copy.
        TrustManager[] ret = tms.clone();
        for (int i = 0; i < ret.length; i++) {
            if (!(ret[i] instanceof X509TrustManager))
                continue;
            // Kept in a local so that the anonymous class can delegate to the original manager.
            X509TrustManager tm = (X509TrustManager) ret[i];
            ret[i] = new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    tm.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // The chain must pass the normal trust check before OCSP is consulted.
                    tm.checkServerTrusted(chain, authType);
                    OCSPClient client = OCSPClient.getInstance();
                    // The shared OCSP client holds per-check state between the setters and
                    // checkValidity, so the lock keeps concurrent handshakes apart.
                    synchronized (client) {
                        client.setCertificateToCheck(chain[0]);
                        // With a one-certificate chain the issuer is null; no truststore lookup is
                        // done here.
                        client.setIssuer(chain.length > 1 ? chain[1] : null);
                        try {
                            if (!client.checkValidity())
                                throw new CertificateException("Server certificate is invalid");
                        } catch (CertificateException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new CertificateException(e);
                        }
                    }
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return tm.getAcceptedIssuers();
                }
            };
        }
        return ret;
    }

    private SSLSocketFactory createSSLSocketFactory(SSLConfig configuration) throws SSLException {
        try{
            // The configured TLS version names the SSLContext protocol.
            SSLContext sslCtx = SSLContext.getInstance(configuration.tlsVersion());
            KeyManager[] km = null;

            // The keystore is optional; without it km stays null and is passed to init as such.
            if (configuration.keyStore() != null) {
                KeyManagerFactory kmfactory = KeyManagerFactory.getInstance(KeyManagerFactory
                        .getDefaultAlgorithm());
                KeyStore ks = KeyStore.getInstance("JKS");
                ks.load(new ByteArrayInputStream(configuration.keyStore().keyStoreBytes().array()), configuration.keyStore().keyStorePwd().toCharArray());
                kmfactory.init(ks, configuration.keyStore().keyStorePwd() != null ? configuration.keyStore()
                        .keyStorePwd().toCharArray() : null);
                km = kmfactory.getKeyManagers();
            }

            TrustManagerFactory tmFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ts = KeyStore.getInstance("JKS");
            // The truststore is always loaded, as JKS, from the configured bytes and password.
            ts.load(new ByteArrayInputStream(configuration.trustStore().trustStoreBytes().array()), configuration.trustStore().trustStorePwd().toCharArray());
            tmFactory.init(ts);
            TrustManager[] tm = withOcspCheck(tmFactory.getTrustManagers());
            sslCtx.init(km, tm, new SecureRandom());
            return sslCtx.getSocketFactory();
        }catch(Exception e){
            // Any failure while loading stores or building the context is reported as SSLException
            // with the original cause.
            throw new SSLException("An Exception occurred when trying to create an SSLSocketFactory", e);
        }
    }
}
