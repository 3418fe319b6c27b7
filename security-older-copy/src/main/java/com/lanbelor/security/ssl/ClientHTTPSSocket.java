/*
 * Keeps a process-wide registry of named HTTPS client setups, each built once from key managers,
 * trust managers, an optional CRL, a comma-separated cipher suite list and a protocol name.
 * Construction initialises an SSLContext and wraps it in an MSSLSocketFactory given the split
 * suite list. It then passes that factory and a SpiritHostnameVerifier built from the CRL to a
 * SpiritUrlStreamHandler. Callers register a setup with an init method, fetch it by name with
 * getSSLHandler, then call Connect to get URLs whose connections are opened by that handler.
 */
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

import org.apache.log4j.Logger;

/**
 * 
 * Class to instantiate a https urlstream handler ..
 * 
 * 
 */
public class ClientHTTPSSocket 
{
    
    static {
     // Runs once when the class loads and changes a JVM-wide property, so URL handler lookup for
     // all code in the process is affected.
     System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
    }
    private X509CRL                                crl509          =  null;
    private SSLContext sc            =  null;
    public volatile SSLSocketFactory ssf           =  null;
    private HostnameVerifier    hostnameverifier =  null;
    private URLStreamHandler  urlsh            =  null;
    /**
     * Shared by all instances and keyed by the names given to the init methods; every static
     * method that reads or writes it is static synchronized, so the check-then-put in the init
     * methods cannot race.
     */
    private static final ConcurrentHashMap<String, ClientHTTPSSocket>  map = new ConcurrentHashMap<String, ClientHTTPSSocket>();
    private Logger logger = Logger.getLogger(ClientHTTPSSocket.class);
    private String proxy = null;
    private int proxyport = 0;
    
    public void setProxy(String proxy, int port)
    {
      this.proxy = proxy;
      this.proxyport = port;
      // The handler update is locked on this, the same lock Connect holds, so a URL is never built
      // while the proxy is half set.
      synchronized (this)
      {
        SpiritUrlStreamHandler handler = (SpiritUrlStreamHandler) this.urlsh;
        handler.setProxy(this.proxy);
        handler.setProxyport(this.proxyport);
      }
    }
    
    public ClientHTTPSSocket(String name, KeyManager km[], TrustManager[] tm, X509CRL crl,  String ciphersuites, String protocol) throws Exception
    {
         this.crl509 = crl;
         // A null or empty protocol falls back to TLS; ciphersuites is not checked, so null makes
         // the split below throw NullPointerException, while "A,B" yields the two suites A and B.
         if ( (protocol == null) || (protocol.length() == 0) ) // default
           protocol = "TLS";
         this.logger.debug("Protocol is: " + protocol);
         sc = SSLContext.getInstance(protocol);
         synchronized(sc)
         {
        	 sc.init(km, tm, new SecureRandom()); 
         }
         this.ssf = new MSSLSocketFactory(sc, ciphersuites.split(",")); 
         logger.debug("create new MSSLSocketFactory using ciphersuites: " +ciphersuites);
         logger.debug("Protocol handler: " + System.getProperty("java.protocol.handler.pkgs", ""));
         hostnameverifier = new SpiritHostnameVerifier(crl509);
         synchronized (this)
         {
           SpiritUrlStreamHandler handler = new SpiritUrlStreamHandler(this.ssf, hostnameverifier); 
           if ( proxy != null )
           {
             handler.setProxy(this.proxy);
             handler.setProxyport(this.proxyport);
           }
           this.urlsh = handler;
         }
    }
    
    
   public static synchronized void initSSLHandler(String name, KeyManager km[], TrustManager[] tm, X509CRL crl,  String ciphersuites, String protocol) throws Exception         
   {
     {        
        if ( map.get(name) != null )
          throw new Exception("Name (" + name + ") already in use !");
         ClientHTTPSSocket spu = new ClientHTTPSSocket(name, km,tm,crl, ciphersuites, protocol);
        map.put(name, spu);
     }
   }
   
   
   /**
    * Unlike initSSLHandler, a known name returns quietly and all the new arguments are ignored.
    */
   public static synchronized void initSSLHandlerIfNotKnwon(String name, KeyManager km[], TrustManager[] tm, X509CRL crl,  String ciphersuites, String protocol) throws Exception         
   {
     {        
        if ( map.get(name) != null )
          return; // Already configured
         ClientHTTPSSocket spu = new ClientHTTPSSocket(name, km,tm,crl, ciphersuites, protocol);
        map.put(name, spu);
     }
   }
   
     
   public static synchronized void initSSLHandler(String name, KeyManager km[], TrustManager[] tm, X509CRL crl) throws Exception         
   {
     {        
        if ( map.get(name) != null )
          throw new Exception("Name (" + name + ") already in use !");
         // Suites and protocol come from the spirit.https.cipherSuites and spirit.https.protocol
         // system properties, defaulting to TLS_RSA_WITH_AES_128_CBC_SHA and TLS.
         ClientHTTPSSocket spu = new ClientHTTPSSocket(name, km,tm,crl,
                     System.getProperty("spirit.https.cipherSuites","TLS_RSA_WITH_AES_128_CBC_SHA"), 
           System.getProperty("spirit.https.protocol","TLS"));
        map.put(name, spu);
     }
   }
   
   public static synchronized void delete(String name)
   {
      map.remove(name);
   }
   
   /**
    * Throws SSLHandlerNotFoundException instead of returning null when the name was never
    * registered or was deleted.
    */
   public static synchronized ClientHTTPSSocket getSSLHandler(String name) throws Exception
   {
      ClientHTTPSSocket spu = map.get(name);
      if ( spu == null )
        throw new SSLHandlerNotFoundException("ClientHTTPSSocket with Name (" + name + ") not initialized (no keystore/truststore configured )!");
      else
        return spu;
   }
   
   
   public synchronized URL Connect(String url) throws Exception
   {
    // Passing urlsh makes the URL's openConnection go through the SpiritUrlStreamHandler instead
    // of the protocol's default handler.
    URL u = new URL(null, url , urlsh);
    return u;
   }
  
  public synchronized URL Connect(URL url) throws Exception
   {
    // Rebuilds an equal URL from its own string, with url as context, only so that it is bound to
    // urlsh.
    URL u = new URL(url, url.toString() , urlsh);
    return u;
   }
  
  public SSLSocketFactory getSSLSocketFactory()
  {
    return this.ssf;
  }
  
  public HostnameVerifier getHostnameVerifier()
  {
    return hostnameverifier;
  }
}
