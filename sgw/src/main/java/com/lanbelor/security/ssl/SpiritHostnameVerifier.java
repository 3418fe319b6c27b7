package com.lanbelor.security.ssl;

import com.lanbelor.security.certificate.CertificateValidator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * This handles the Host name verification and Certificate Verification
 */
public class SpiritHostnameVerifier implements HostnameVerifier {

  Logger logger = Logger.getLogger(SpiritHostnameVerifier.class);
  
  private X509CRL crl509;
  
  /**
   * Constructor for a SpiritHostnameVerifier that will also verify against a CRL
   * 
   * @param crl509
   */
  public SpiritHostnameVerifier(X509CRL crl509) {
    this.crl509 = crl509;
  }
  
  /**
   * This is an additional check for certificate revocation.
   * 
   * This verifies against a local crl. Validation failures are logged; a certificate
   * of the peer chain that is listed in the crl is reported as revoked.
   * 
   * @param sslsession
   * @param urlHostName
   * @return true if a certificate of the peer chain is listed in the crl
   * @throws SSLPeerUnverifiedException 
   */
  private boolean _checkCertRevoked(SSLSession sslsession, String urlHostName) throws SSLPeerUnverifiedException {
    
    java.security.cert.X509Certificate[] certs = CertificateValidator.convert(sslsession.getPeerCertificates());
    
    Provider bouncyCastle = new BouncyCastleProvider();
    Security.addProvider(bouncyCastle);
    Provider[] providers = Security.getProviders();
    for(int i=0; i<providers.length; i++) {
      logger.debug("Available provider : " + providers[i]);
    }
      
    // Builds a cert store and cert path from the peer chain and logs their contents
    try {
      
      List<java.security.cert.X509Certificate> certList = new LinkedList<java.security.cert.X509Certificate>();
      
      for(int i=0; i<certs.length; i++) {
                  
        java.security.cert.X509Certificate c = certs[i];
        
        logger.debug("Found server certificate: "+c);
        
        certList.add(c);
      
      }
      
      CollectionCertStoreParameters params = new CollectionCertStoreParameters(certList);
      CertStore store = CertStore.getInstance("Collection", params, "BC");

      X509CertSelector selector = new X509CertSelector();
      selector.setSubject(new X500Principal(certs[0].getSubjectDN().getName()).getEncoded());
          
      Iterator<?> certsIt = store.getCertificates(selector).iterator();
      while(certsIt.hasNext()) {
          
        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) certsIt.next();
        this.logger.debug("Principal of the certificate in the CertStore: " + cert.getSubjectX500Principal());
      
      }

      CertificateFactory fact = CertificateFactory.getInstance("X.509","BC");
      CertPath certPath = fact.generateCertPath(certList);
          
      List<? extends Certificate> pathCerts = certPath.getCertificates();
      java.security.cert.X509Certificate[] pathCertArray = new java.security.cert.X509Certificate[pathCerts.size()];
      for(int i=0; i<pathCerts.size(); i++) {
          
        java.security.cert.X509Certificate c = (java.security.cert.X509Certificate) pathCerts.get(i);
        this.logger.debug("Subject DN of the certificate in the CertPath (should be ordinated): " + c.getSubjectDN().getName());
        pathCertArray[i] = c;
      
      }

    } catch (Exception e) {
      logger.error(e.getMessage());
    }
    
    try {
      CertificateValidator validator = new CertificateValidator();
      validator.setCertificates(certs);
      
      if(this.crl509!=null) {
      
        logger.debug("Adding CRL validation");
        
        validator.setCrl(this.crl509);
      
      }
      
      validator.validate(true);
      
      logger.debug("Certificate valid");
    
    } catch(Exception e) { // catches explicitly the cases where the certificate is not valid (based on CRL)
      logger.error("Unable to validate the established session: " + e.getMessage());
      logger.error(e.getMessage());
    }

    boolean revoked = false;
    if(this.crl509!=null) {
      for(int i=0; i<certs.length; i++) {
        try {
          if(this.crl509.isRevoked(certs[i])) {
            logger.error("Certificate revoked: " + certs[i].getSubjectDN().getName());
            revoked = true;
          }
        } catch(Exception e) {
          logger.error(e.getMessage());
        }
      }
    }

    return revoked;

  }
  
  /**
   * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
   */
  @Override
  public boolean verify(String urlHostName, SSLSession sslsession) {

    String hostname = sslsession.getPeerHost();

    if (hostname == null || sslsession == null) {
      return false;
    }

    logger.debug("Remote host is: " + hostname);

    X509Certificate[] certs;

    InetAddress addr = null;

    // Checking what the current hostname address resolves to
    try {
      addr = InetAddress.getByName(hostname);

      logger.debug("InetAddress " + addr.getCanonicalHostName());
    } catch (UnknownHostException uhe) {
      logger.error("Could not resolve SSL sessions server hostname: " + hostname);
      return false;
    }

    try {
      certs = CertificateValidator.convert(sslsession.getPeerCertificates());
    } catch (SSLPeerUnverifiedException e) {
      e.printStackTrace();
      return false;
    }

    if (certs == null || certs.length == 0) {
      return false;
    }

    // retrieve the principal belonging to the owner of this certificate
    String dn = certs[0].getSubjectDN().getName();

    // get the Common Name from the Principal
    String cn = this.getCN(dn);

    logger.debug("Remote host from CN is: " + cn);

    if (_matchesHost(hostname, cn) || _matchesSubjectAltName(hostname, certs[0])) {
      logger.debug("Hostname Matches");
      
      try {
        if (this._checkCertRevoked(sslsession, urlHostName)) {
          return false;
        }
      } catch (SSLPeerUnverifiedException e) {
        e.printStackTrace();
        return false;
      }
      
      return true;
    }

    logger.error("HTTPS hostname invalid: expected '" + hostname + "', received '" + cn + "'");

    return false;
 
  }

  private boolean _matchesHost(String hostname, String name) {
    if (name == null) {
      return false;
    }
    if (name.startsWith("*.")) {
      int dot = hostname.indexOf('.');
      return dot > 0 && name.indexOf('.', 2) != -1 && hostname.substring(dot).equalsIgnoreCase(name.substring(1));
    }
    return hostname.equalsIgnoreCase(name);
  }

  private boolean _matchesSubjectAltName(String hostname, X509Certificate cert) {
    try {
      Collection<List<?>> sans = cert.getSubjectAlternativeNames();
      if (sans != null) {
        for (List<?> san : sans) {
          Object type = san.get(0);
          if ((Integer.valueOf(2).equals(type) || Integer.valueOf(7).equals(type)) && _matchesHost(hostname, (String) san.get(1))) {
            return true;
          }
        }
      }
    } catch (CertificateParsingException e) {
      logger.error(e.getMessage());
    }
    return false;
  }

  /**
   * Extracts the Common Name (CN) from the principal
   * 
   * @param dn
   * @return the CN value, or null if the DN has no CN
   */
  private String getCN(String dn) {

    int i = 0;
    i = dn.indexOf("CN=");
    if (i == -1) {
      return null;
    }
    // get the remaining DN without CN=
    dn = dn.substring(i + 3);
    char[] dnChars = dn.toCharArray();
    for (i = 0; i < dnChars.length; i++) {
      if (dnChars[i] == ',') {
        if (i > 0) {
          // check for "\,"
          if (dnChars[i - 1] != '\\') {
            break;
          }
        } else {
          break;
        }
      }
    }

    String oFin = dn.substring(0, i);

    return oFin;
  }

}
