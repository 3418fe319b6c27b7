package com.lanbelor.security.ssl;

import java.net.URL;
import java.net.URLStreamHandler;
import java.security.SecureRandom;
import java.security.cert.X509CRL;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** 
 * this class implements a HTTPSSocket factory. With this class you can
 * create a new URLConnection for an HTTPClient. Security is handled by this
 * class. Before you can use this class, you must make an instance with this
 * class and initialize it with the certificate and keystore.
 */
    
 public class ClientHTTPSSocket {

    static {
        System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
    }
    private X509CRL crl509 = null;
    
    private SSLContext sc = null;

    public volatile SSLSocketFactory ssf = null;

    private HostnameVerifier hostnameverifier = null;

    private URLStreamHandler urlsh = null;
    
    private static final ConcurrentHashMap<String, ClientHTTPSSocket> map = new ConcurrentHashMap<String, ClientHTTPSSocket>();
  //log4j
    private Logger logger = LogManager.getLogger(ClientHTTPSSocket.class);
    private String proxy = null;
    private int proxyport = 0;
    private static final boolean HOSTNAME_VERIFICATION_ENABLED = Boolean.parseBoolean(System.getProperty("com.lanbelor.ssl.hostnameverification.enabled", "TRUE"));
    public void setProxy(String proxy, int port) {
        this.proxy = proxy;
        this.proxyport = port;
        synchronized (this) {
            if (urlsh instanceof SpiritUrlStreamHandler) {
                ((SpiritUrlStreamHandler) urlsh).setProxyHost(proxy);
                ((SpiritUrlStreamHandler) urlsh).setProxyPort(port);
            }
        }
    }
    public ClientHTTPSSocket(String name, KeyManager km[],
            TrustManager[] tm, X509CRL crl, String ciphersuites, String protocol) throws Exception {
        this.crl509 = crl;
        
        if ( protocol == null || protocol.length() == 0) protocol = "TLS";
        logger.debug("Protocol is: " + protocol);
        this.sc = SSLContext.getInstance(protocol);

        synchronized (sc) {
            sc.init(km, CustomSSLSocketFactory.withOcspCheck(tm), new SecureRandom());
        }
    
        logger.debug("Ciphersuites: " + ciphersuites);
        logger.debug("Protocol handler: " + System.getProperty("java.protocol.handler.pkgs", ""));
        synchronized (this) {
            this.ssf =  new CustomSSLSocketFactory(sc.getSocketFactory(),ciphersuites != null? ciphersuites.split(","): null);
        }
        
        if (HOSTNAME_VERIFICATION_ENABLED) this.hostnameverifier =  new SpiritHostnameVerifier(crl509);
        else this.hostnameverifier = NoopHostnameVerifier.INSTANCE;
        synchronized (this) {
        	SpiritUrlStreamHandler handler = new SpiritUrlStreamHandler(ssf, hostnameverifier);
        	if (proxy != null) {
        	    handler.setProxyHost(proxy);
        	    handler.setProxyPort(proxyport);
        	}
            this.urlsh = handler;
        }
    }

    /**
     * this method initializes the SSL handlers.
     * @param km
     * @param tm
     * @throws Exception
     * @see javax.net.ssl.KeyManager
     * @see javax.net.ssl.TrustManager
     */
    public static synchronized void initSSLHandler(String name, KeyManager km[],
            TrustManager[] tm,X509CRL crl, String ciphersuites, String protocol) throws Exception {
        
        if (map.get(name) != null) {
            throw new Exception( "Name (" + name + ") already in use !");
        }
        ClientHTTPSSocket spu = new ClientHTTPSSocket(name,km, tm,crl, ciphersuites, protocol);
        map.put(name, spu);
    }

    /**
     * this method initializes the SSL handlers.
     * @param km
     * @param tm
     * @throws Exception
     * @see javax.net.ssl.KeyManager
     * @see javax.net.ssl.TrustManager
     */
    public static synchronized void initSSLHandler(String name, KeyManager km[],
            TrustManager[] tm, X509CRL crl) throws Exception {
        
        if (map.get(name) != null) {
            throw new Exception( "Name (" + name + ") already in use !");
        }
        ClientHTTPSSocket spu = new ClientHTTPSSocket(name,km, tm,crl,"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS");
        map.put(name, spu);
    }


    /**
     * 
     * @param name
     */
    public static synchronized void delete(String name) {
        map.remove(name);
    }
 
    /**
    * retrieves the ClientHTTPSSocket
     * @param name
     * @return the handler registered under the name
     * @throws Exception
     */
    public static synchronized ClientHTTPSSocket getSSLHandler(String name) throws Exception {
        ClientHTTPSSocket spu;
        spu = map.get(name);
        if (spu == null) {
            throw new SSLHandlerNotFoundException("ClientHTTPSSocket with Name ("+name+") not initialized (no keystore/truststore configured )!");
        }
        return spu;
    }

    /**
     * this method creates a new URL for the given URL, bound to
     * the initialized certificate and store.
     * @param url
     * @throws java.lang.Exception
     * @return 
     */
    public synchronized URL Connect(String url) throws Exception {
        return new URL(null, url, urlsh);
    }

    /**
     * this method creates a new URL for the given URL, bound to
     * the initialized certificate and store.
     * @param url
     * @throws java.lang.Exception
     * @return 
     */
    public synchronized URL Connect(URL url) throws Exception {
        return new URL(url, url.toString(), urlsh);
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return this.ssf;
    }
    
    public HostnameVerifier getHostnameVerifier() {
        return this.hostnameverifier;
    }
}
