/*
 * Exercises client TLS connections end to end. Each test reads a keystore and a truststore from
 * disk as raw bytes and turns them into key and trust managers through the HttpsSocketSetup
 * singleton. It then registers an SSL handler under the static name "XDS" with one fixed cipher
 * suite and protocol version, opens the URL that handler's Connect returns, and drains the
 * response. Within one test the code deletes the named handler before initialising the same name
 * again with other settings. Any exception is printed and rethrown unchecked, so a failed
 * handshake or connection fails the test.
 */
package com.lanbelor.security.junit;

import com.lanbelor.security.ssl.ClientHTTPSSocket;
import com.lanbelor.security.ssl.HttpsSocketSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.Security;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.apache.log4j.BasicConfigurator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class TestHTTPSConnection {

	/**
	 * Sizes the array from File.length() cast to int and fills it with one read call; a missing
	 * file makes FileInputStream throw, which the callers turn into a test failure.
	 */
	private static byte[] readFile(String fname) throws Exception{
		
		File f = new File(fname);
		int len = (int) f.length();
		byte b[] = new byte[len];
		FileInputStream fin = new FileInputStream(f);
		fin.read(b);
		fin.close();
		return b;
		
	}
	
	@Test
	public void testMauro(){
		try {
			// Security.addProvider returns -1 and changes nothing when a provider of the same name
			// is already installed, so repeating this in every test leaves only one Bouncy Castle
			// entry.
			Security.addProvider(new BouncyCastleProvider());
			// Each BasicConfigurator.configure call adds another console appender to the root
			// logger, so running several of these tests in one JVM can print log lines more than
			// once.
			BasicConfigurator.configure();
			String dir="/opt/jboss-as-7.1.1.Final/certs/";
			byte[] keysb=readFile(dir+"/"+"keystore-CLE2014.jks");
			byte[] trustb=readFile(dir+"/"+"truststore-CLE2014.jks");
			// Both stores are opened with the same password; the key managers hold the private key
			// offered to the server and the trust managers decide which server certificates are
			// accepted.
			KeyManager[] km=HttpsSocketSetup.getInstance().getPrivateKeyManager(keysb, "KEYSTORE_PASSWORD".toCharArray());
			TrustManager[] tm=HttpsSocketSetup.getInstance().getTrustedKeyManager(trustb, "KEYSTORE_PASSWORD".toCharArray());
			
			// The last two arguments pin a single cipher suite and protocol version for this
			// handler, so the handshake can only negotiate that pair.
			ClientHTTPSSocket.initSSLHandler("XDS",km, tm, null, "TLS_RSA_WITH_AES_128_CBC_SHA", "TLSv1.2");
			// Reading until read returns -1 drains the whole response; only the size of each
			// chunk, at most the 1000-byte buffer, is printed.
			URL u=ClientHTTPSSocket.getSSLHandler("XDS").Connect("https://203.0.113.10:10011/");
			InputStream in=u.openConnection().getInputStream(); 
			byte[] b=new byte[1000];
			int len=-1; 
			while((len=in.read(b))!=-1){
				System.out.println("read bytes:"+len);
			}
			in.close();

			// The handler is deleted before being recreated under the same name with an AES-256
			// suite over TLSv1.1, so the second connection uses different parameters from the
			// first.
			ClientHTTPSSocket.delete("XDS");
			ClientHTTPSSocket.initSSLHandler("XDS",km, tm, null, "TLS_RSA_WITH_AES_256_CBC_SHA", "TLSv1.1");

			
			URL u2=ClientHTTPSSocket.getSSLHandler("XDS").Connect("https://localhost:8643/");
			InputStream in2=u2.openConnection().getInputStream(); 
			byte[] b2=new byte[1000];
			int len2=-1; 
			while((len2=in2.read(b2))!=-1){
				System.out.println("read bytes:"+len2);
			}
			in2.close();
			ClientHTTPSSocket.delete("XDS");
			// After another delete the first settings are restored, so the third connection
			// repeats the first one's suite and protocol on a rebuilt handler.
			ClientHTTPSSocket.initSSLHandler("XDS",km, tm, null, "TLS_RSA_WITH_AES_128_CBC_SHA", "TLSv1.2");

			
			URL u3=ClientHTTPSSocket.getSSLHandler("XDS").Connect("https://203.0.113.10:10011/");
			InputStream in3=u3.openConnection().getInputStream(); 
			byte[] b3=new byte[1000];
			int len3=-1; 
			while((len3=in3.read(b3))!=-1){
				System.out.println("read bytes:"+len3);
			}
			in3.close();

			
		}catch (Exception e) {
			// Failures are printed and rethrown, so the test fails when a handshake or connection
			// fails.
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}



	@Test
	public void test(){
		try {
			Security.addProvider(new BouncyCastleProvider());
			BasicConfigurator.configure();
			String dir="/opt/jboss-as-7.1.1.Final/spirit/configuration";
			byte[] keysb=readFile(dir+"/"+"keystore_EU2014.jks");
			byte[] trustb=readFile(dir+"/"+"truststore_EU2014.jks");
			KeyManager[] km=HttpsSocketSetup.getInstance().getPrivateKeyManager(keysb, "KEYSTORE_PASSWORD".toCharArray());
			TrustManager[] tm=HttpsSocketSetup.getInstance().getTrustedKeyManager(trustb, "KEYSTORE_PASSWORD".toCharArray());
			ClientHTTPSSocket.initSSLHandler("XDS",km, tm, null, "TLS_RSA_WITH_AES_128_CBC_SHA", "TLSv1");
			URL u=ClientHTTPSSocket.getSSLHandler("XDS").Connect("https://203.0.113.10:10011/");
			InputStream in=u.openConnection().getInputStream();
			byte[] b=new byte[1000];
			int len=-1; 
			while((len=in.read(b))!=-1){
				System.out.println("read bytes:"+len);
			}
			in.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	@Test
	public void test1(){
		try {
			Security.addProvider(new BouncyCastleProvider());
			BasicConfigurator.configure();
			String dir="/opt/jboss-as-7.1.1.Final/spirit/configuration";
			byte[] keysb=readFile("/opt/jboss-as-7.1.1.Final/certs/s1.keystore");
			byte[] trustb=readFile("/opt/jboss-as-7.1.1.Final/certs/truststore_ALL.jks");
			KeyManager[] km=HttpsSocketSetup.getInstance().getPrivateKeyManager(keysb, "KEYSTORE_PASSWORD".toCharArray());
			TrustManager[] tm=HttpsSocketSetup.getInstance().getTrustedKeyManager(trustb, "KEYSTORE_PASSWORD".toCharArray());
			// Selects a fixed-ECDH suite authenticated with RSA, which requires the server to hold
			// an elliptic-curve certificate signed with RSA.
			ClientHTTPSSocket.initSSLHandler("XDS",km, tm, null, "TLS_ECDH_RSA_WITH_AES_128_CBC_SHA", "TLSv1.2");			
			URL u=ClientHTTPSSocket.getSSLHandler("XDS").Connect("https://www.google.com:443");
			InputStream in=u.openConnection().getInputStream();
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] b=new byte[1000];
			int len=-1; 
			while((len=in.read(b))!=-1){
				System.out.println("read bytes:"+len);
				// Only the first len bytes of each read are copied, so leftover bytes from a
				// longer earlier read never reach the collected body.
				baos.write(b, 0, len);
			}
			// new String decodes the collected body with the platform default charset.
			System.out.println(new String(baos.toByteArray()));
			in.close();
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}


}
