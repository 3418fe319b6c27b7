/*
 * Restricts every socket made from an SSLContext's socket factory to one fixed set of cipher
 * suites. Each of the five createSocket overloads passes its arguments unchanged to the delegate,
 * casts the result to SSLSocket and sets the cipher list before returning it, so callers never see
 * an unrestricted socket. Cipher-suite queries go straight to the delegate.
 */
package com.lanbelor.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory that delegates to the factory of a given SSL context and
 * enables only the configured ciphers on every created socket.
 */
public final class MSSLSocketFactory extends SSLSocketFactory 
{

	/**
	 * The enabled ciphers
	 */
	private final String[] ciphers;

	/**
	 * Delegated socket factory;
	 */
	private final SSLSocketFactory usedFac;

	/**
	 * The array reference is stored without copying, so later changes to the caller's array reach
	 * sockets created afterwards.
	 */
	MSSLSocketFactory(SSLContext sc, String[] ciphers) 
	{
		usedFac = sc.getSocketFactory();
		this.ciphers = ciphers;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException 
	{
		// The cast assumes the delegate only returns SSLSocket instances; any other class fails
		// here with ClassCastException.
		SSLSocket ss = (SSLSocket) usedFac.createSocket(s, host, port,
				autoClose);
		// JSSE throws IllegalArgumentException if any name in the array is not supported, so one
		// bad entry makes every creation call fail.
		ss.setEnabledCipherSuites(ciphers);
		return ss;
	}

	@Override
	public Socket createSocket(InetAddress address, int port,
			InetAddress localAddress, int localPort) throws IOException 
	{
		SSLSocket ss = (SSLSocket) usedFac.createSocket(address, port,
				localAddress, localPort);
		ss.setEnabledCipherSuites(ciphers);
		return ss;
	}

	@Override
	public Socket createSocket(String host, int port,
			InetAddress localHost, int localPort) throws IOException
	{
		SSLSocket ss = (SSLSocket) usedFac.createSocket(host, port, localHost, localPort);
		ss.setEnabledCipherSuites(ciphers);
		return ss;
	}

	@Override
	public Socket createSocket(InetAddress host, int port)
			throws IOException 
	{

		SSLSocket ss = (SSLSocket) usedFac.createSocket(host, port);
		ss.setEnabledCipherSuites(ciphers);
		return ss;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException 
	{
		SSLSocket ss = (SSLSocket) usedFac.createSocket(host, port);
		ss.setEnabledCipherSuites(ciphers);
		return ss;
	}

	/**
	 * Returns the stored array itself, so changes by the caller alter the ciphers of later
	 * sockets.
	 */
	public String[] ciphers() {
		return ciphers;
	}

	/**
	 * Reports the delegate's defaults, which can differ from the restricted list actually enabled
	 * on created sockets.
	 */
	@Override
	public String[] getDefaultCipherSuites() 
	{
		return usedFac.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() 
	{
		return usedFac.getSupportedCipherSuites();
	}
	
}
