/*
 * Provides one shared instance that turns key or trust material given as bytes into JSSE key and
 * trust managers and keeps an X509CRL for callers. Its deprecated setupSSL overloads install a
 * process-wide default SSL socket factory and, optionally, a default hostname verifier for
 * HttpsURLConnection.
 */
package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateReader;

import java.security.SecureRandom;
import java.security.cert.X509CRL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * 
 *  Please Refactor 
 * 
 * 
 */
public class HttpsSocketSetup
{

    private CertificateReader certificate_reader = new CertificateReader();
    private X509CRL crl;


    /**
     * Captured when the class loads, so the wrapper built in setupSSL delegates to the default in
     * place at that time and never to a wrapper installed by an earlier setupSSL call.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private static final HttpsSocketSetup instance = new HttpsSocketSetup();

    public static HttpsSocketSetup getInstance()
    {
        return instance;
    }

    public KeyManager[] getPrivateKeyManager(byte[] private_certificate, char[] password) throws Exception
    {
        System.out.println("Private Security Setting");

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The password both opens the store read by CertificateReader and unlocks its private
        // keys.
        kmf.init(certificate_reader.readUnknownCertificate(private_certificate, password), password);
        return kmf.getKeyManagers();
    }

    public TrustManager[] getTrustedKeyManager(byte[] trusted_certificate, char[] password) throws Exception
    {
        System.out.println("Trusted Security Setting");

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Here the password only opens the store, since TrustManagerFactory.init takes no
        // password.
        tmf.init(certificate_reader.readUnknownCertificate(trusted_certificate, password));
        return tmf.getTrustManagers();
    }

    public void setCrl(X509CRL crl)
    {
        this.crl = crl;
    }
    
    /**
     * Does no setup and always returns true.
     */
    public boolean setupSSL()
    {
       return true;
    }

    public X509CRL getCrl()
    {
        return crl;
    }

    @Deprecated
    public boolean setupSSL(KeyManager[] key_manager, TrustManager[] truststore_manager) throws Exception
    {
        return setupSSL(key_manager, truststore_manager, true);
    }

    @Deprecated
    public boolean setupSSL(KeyManager[] key_manager, TrustManager[] truststore_manager, boolean overwrite_hostname_verifier) throws Exception
    {
        System.out.println("Setup SSL Socket");
       
        // Copied to the https.cipherSuites system property only when set; otherwise that property
        // is left as it was.
        String cipherSuites = System.getProperty("spirit.https.cipherSuites");
        if (cipherSuites != null)
        {
            System.setProperty("https.cipherSuites", cipherSuites);
        }
        SSLContext sc = SSLContext.getInstance(System.getProperty("spirit.https.protocol","TLS"));
        // Writes the provider's properties as XML to standard output before the context is
        // initialised.
        sc.getProvider().storeToXML(System.out,"CIAO");
        sc.init(key_manager, truststore_manager, new SecureRandom());
       
        System.out.println("TOBI Changed ciphersuites");
        // Changes the default for every HttpsURLConnection created afterwards in the JVM, not only
        // for this caller.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

        String ciphers[] = sc.getSocketFactory().getDefaultCipherSuites(); 
        for (int i = 0; i < ciphers.length; i++) 
        {
          System.out.println( "CipherSuites: "+ciphers[i] );
        }
        if (overwrite_hostname_verifier)
        {
            // Prints a warning on every call and returns whatever the captured platform verifier
            // decides, so verification results are the platform's.
            HostnameVerifier hv = new HostnameVerifier()
            {

                public boolean verify(String urlHostName, SSLSession session)
                {

                    System.out.println("Warning: URL host '" + urlHostName + "' is different to SSLSession host '" + session.getPeerHost() + "'.");
                    return platformHostnameVerifier.verify(urlHostName, session);
                }

            };
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        }
        return true;
    }

}
