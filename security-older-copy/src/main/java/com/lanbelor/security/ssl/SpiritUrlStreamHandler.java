/*
 * Opens URL connections, optionally through an HTTP proxy, and for https URLs installs the given
 * socket factory and hostname verifier before returning the connection. The proxy host and port
 * are read on each openConnection call, so setter changes affect only later connections. A
 * non-null host turns the proxy on, and the port stays 0 if never set. An https connection of any
 * class other than the JDK's internal HttpsURLConnectionImpl is rejected with IOException.
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

import sun.net.www.protocol.https.HttpsURLConnectionImpl;

public class SpiritUrlStreamHandler extends URLStreamHandler
{
	Logger l = Logger.getLogger(SpiritUrlStreamHandler.class);
	
	private String proxy;
	private int proxyport;
	private SSLSocketFactory ssf;
	private HostnameVerifier hostnameverifier;
	
	public SpiritUrlStreamHandler(SSLSocketFactory ssf, HostnameVerifier hostnameverifier)
	{
		this.ssf = ssf;
		this.hostnameverifier = hostnameverifier;
	}
	
	public void setProxy(String proxy)
	{
		this.proxy = proxy;
	}
	
	public void setProxyport(int proxyport)
	{
		this.proxyport = proxyport;
	}
	
	@Override
	protected java.net.URLConnection openConnection(URL u) throws IOException 
	{
		l.debug("openConnection:" + u);

		Proxy proxyDetails = null;
		if(proxy != null)
		{
			l.debug("Setting up a proxy");

			// InetSocketAddress resolves the host name here; an unknown host gives an unresolved
			// address, while a port outside 0 to 65535 throws IllegalArgumentException.
			proxyDetails = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy, proxyport));
		}
			
		URLConnection conn = null;
		
		
		// The new URL is built from the string with no handler argument, so its handler is looked
		// up by protocol rather than being this one.
		if(proxyDetails == null)
			conn = new URL(u.toString()).openConnection();
		else
			conn = new URL(u.toString()).openConnection(proxyDetails);
		
		
		// Plain http connections are returned without a socket factory or verifier.
		if (u.getProtocol().equalsIgnoreCase("https"))
		{
			if (conn instanceof HttpsURLConnectionImpl)
			{
				l.debug("Connection is: " + conn);
				l.debug("SET SSL CONTEXT:" + conn);
				((HttpsURLConnectionImpl) conn).setSSLSocketFactory(ssf);
				((HttpsURLConnectionImpl) conn).setHostnameVerifier(hostnameverifier);
			}
			else
			{
				l.error("Using another implementation, rather than sun.net.www.protocol.https.HttpsURLConnectionImpl: " + conn.getClass().getName());
				// openConnection does not connect, so nothing is open when this is thrown.
				throw new IOException("Can't establish a valid SSL Context. Class is: " + conn.getClass().getName() + "conn: " + conn);
			}
		}

		return conn;
	}

	
}
