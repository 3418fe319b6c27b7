/*
 * Opens URL connections, optionally through a proxy, and for https URLs applies the SSL socket
 * factory and hostname verifier given at construction. The setters must run before openConnection
 * to take effect, and a proxy is used only once a host is set. Non-https URLs come back untouched;
 * an https connection of another type raises an IOException.
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  this handler open SSL connections, it will handle SSL context and standard http
 *
 */
public class SpiritUrlStreamHandler extends URLStreamHandler {

    Logger logger = LogManager.getLogger (SpiritUrlStreamHandler.class);
    private String proxyHost;
    private int proxyPort;
    private Proxy.Type proxyType;
    private SSLSocketFactory ssf;
    private HostnameVerifier hostnameverifier;
        
    public SpiritUrlStreamHandler(SSLSocketFactory ssf, HostnameVerifier hostnameverifier) {
    	this.ssf = ssf;
    	this.hostnameverifier = hostnameverifier;
    }

    
    public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	public void setProxyType(Proxy.Type proxyType) {
		this.proxyType = proxyType;
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {

        logger.debug ("openConnection:" + url);

        URLConnection conn = null;
        if (this.proxyHost != null) {
        	logger.debug ("Setting up a proxy: " + this.proxyHost + ":" + this.proxyPort);
            // An unset type falls back to HTTP, and an unset port stays 0, so host "proxy" alone
            // gives proxy:0.
            Proxy proxyDetails = new Proxy(proxyType != null ? proxyType : Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort));            
            // The URL is rebuilt from its text, so its handler is looked up again rather than
            // taken from the given URL.
            conn = new URL(url.toString()).openConnection(proxyDetails);            
        }
        else
        {
               conn = new URL(url.toString()).openConnection();
        }
            
        // The check ignores case: "HTTPS" gets the SSL settings, "http" returns the plain
        // connection.
        if (!url.getProtocol().equalsIgnoreCase("https")) {
        	return conn;
        }

        if (conn instanceof HttpsURLConnection) {
        	
	        logger.debug ("Connection is: " + conn);
	
	        // Both settings go on before the caller connects, since they only apply when the
	        // handshake runs.
	        logger.debug ("SET SSL CONTEXT:" + conn);
	        ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
	        ((HttpsURLConnection) conn).setHostnameVerifier(hostnameverifier);
	
	        return conn;
	        
        } else {

            logger.error("Using another implementation, rather than sun.net.www.protocol.https.HttpsURLConnectionImpl: " + conn.getClass().getName() );
        	// Failing here keeps an https connection from being returned without the given SSL
        	// settings.
        	throw new IOException("Can't establish a valid SSL Context. Class is: " + conn.getClass().getName() + "conn: " + conn);        
        	
        }

    }

}
