/*
 * Reads X.509 certificates, RSA private keys and key stores from streams, byte arrays, files or
 * paths. The certificate and key readers are static, while the key store readers are instance
 * methods that all end in the private read(type, in, password). File overloads open a stream,
 * delegate to the stream overload and close it in finally. Byte-array overloads wrap the data in a
 * ByteArrayInputStream.
 */
package com.lanbelor.generalpurpose.cert;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Reads certificates (DER or PEM), PKCS#8 DER private keys (RSA) and key stores.
 */
public class CertificateReaderImpl
{
	public static X509Certificate readX509(InputStream in) throws IOException, CertificateException, NoSuchProviderException
	{
		// The standard X.509 factory accepts DER or PEM input; this overload leaves the stream
		// open for the caller.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(in);
	}

	public static X509Certificate readX509(File f) throws IOException, GeneralSecurityException
	{
		InputStream in = new FileInputStream(f);
		try
		{
			return readX509(in);
		}
		finally
		{
			// Runs even when parsing throws, so the file handle is released on every path.
			in.close();
		}
	}

	public static X509Certificate readX509(String path) throws IOException, GeneralSecurityException
	{
		return readX509(new File(path));
	}

	public static PrivateKey readPrivateKey(File f) throws IOException, GeneralSecurityException
	{
		// Expects raw PKCS#8 DER bytes of an RSA key. A PEM text file or a key of another
		// algorithm makes generatePrivate throw.
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(f.toPath())));
	}

	public static PrivateKey readPrivateKey(String path) throws IOException, GeneralSecurityException
	{
		return readPrivateKey(new File(path));
	}

	public KeyStore readPKCS12(InputStream in, char[] password) throws IOException, GeneralSecurityException
	{
		return read("PKCS12", in, password);
	}

	public KeyStore readPKCS12(byte[] data, char[] password) throws IOException, GeneralSecurityException
	{
		return readPKCS12(new ByteArrayInputStream(data), password);
	}

	public KeyStore readPKCS12(File f, char[] password) throws IOException, GeneralSecurityException
	{
		InputStream in = new FileInputStream(f);
		try
		{
			return readPKCS12(in, password);
		}
		finally
		{
			in.close();
		}
	}

	public KeyStore readPKCS12(String path, char[] password) throws IOException, GeneralSecurityException
	{
		return readPKCS12(new File(path), password);
	}

	public KeyStore readJKS(InputStream in, char[] password) throws IOException, GeneralSecurityException
	{
		return read("JKS", in, password);
	}

	public KeyStore readJKS(byte[] data, char[] password) throws IOException, GeneralSecurityException
	{
		return readJKS(new ByteArrayInputStream(data), password);
	}

	/**
	 * Tries JKS, then PKCS12; CertificateException if the data is neither.
	 */
	public KeyStore readUnknownCertificate(byte[] data, char[] password) throws IOException, GeneralSecurityException
	{
		for (String type : new String[] { "JKS", "PKCS12" })
		{
			try
			{
				// A fresh stream over the same bytes is made for each type, because a failed load
				// may have consumed part of the previous stream. Exceptions of a failed type are
				// dropped.
				return read(type, new ByteArrayInputStream(data), password);
			}
			catch (IOException | GeneralSecurityException e)
			{
				// next type
			}
		}
		// Reached only when both JKS and PKCS12 failed; the cause of either failure is not kept.
		throw new CertificateException("unknown key store type");
	}

	public KeyStore readUnknownCertificate(InputStream in, char[] password) throws IOException, GeneralSecurityException
	{
		// Buffers the whole stream in memory so that each key store type can be tried from the
		// start; the stream is not closed here.
		return readUnknownCertificate(in.readAllBytes(), password);
	}

	private static KeyStore read(String type, InputStream in, char[] password) throws IOException, GeneralSecurityException
	{
		KeyStore ks = KeyStore.getInstance(type);
		ks.load(in, password);
		return ks;
	}
}
