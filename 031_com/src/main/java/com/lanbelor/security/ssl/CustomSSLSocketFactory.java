package com.lanbelor.security.ssl;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.security.certificate.ocsp.OCSPClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class CustomSSLSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;
    private String[] cipherSuites;

    public CustomSSLSocketFactory(SSLConfig configuration) throws SSLException {
        this.delegate = createSSLSocketFactory(configuration);
        this.cipherSuites = configuration.cipherSuites().toArray(new String[configuration.cipherSuites().size()]);
    }

    public CustomSSLSocketFactory(SSLSocketFactory delegate, String[] cipherSuites) throws SSLException {
        this.delegate = delegate;
        this.cipherSuites = cipherSuites;
    }

    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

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

    public void setCipherSuites(final String[] cipherSuites) {
        this.cipherSuites = cipherSuites;
    }

    private void setSocketAttributes(final SSLSocket s) throws IOException {
        if (s != null) {
            if (cipherSuites != null && cipherSuites.length > 0) {
                s.setEnabledCipherSuites(cipherSuites);
            }
            s.addHandshakeCompletedListener(event -> {
                OCSPClient client = OCSPClient.getInstance();
                try {
                    client.setCertificateToCheck((X509Certificate) event.getPeerCertificates()[0]);
                    client.setIssuer((X509Certificate) event.getPeerCertificates()[1]);
                } catch (SSLPeerUnverifiedException e1){
                    throw new RuntimeException("Unable to retrieve peer Certificates", e1);
                }
                try {
                    if (!client.checkValidity())
                        throw new RuntimeException("Server certificate is invalid");
                } catch (Exception e){
                    throw new RuntimeException(e);
                }
            });
        }
    }

    private SSLSocketFactory createSSLSocketFactory(SSLConfig configuration) throws SSLException {
        try{
            SSLContext sslCtx = SSLContext.getInstance(configuration.tlsVersion());
            KeyManager[] km = null;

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
            ts.load(new ByteArrayInputStream(configuration.trustStore().trustStoreBytes().array()), configuration.trustStore().trustStorePwd().toCharArray());
            tmFactory.init(ts);
            TrustManager[] tm = tmFactory.getTrustManagers();
            sslCtx.init(km, tm, new SecureRandom());
            return sslCtx.getSocketFactory();
        }catch(Exception e){
            throw new SSLException("An Exception occurred when trying to create an SSLSocketFactory", e);
        }
    }
}
