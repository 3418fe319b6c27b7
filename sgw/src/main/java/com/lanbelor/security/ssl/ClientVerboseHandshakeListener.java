/*
 * Prints details of a completed TLS handshake to standard output: the negotiated cipher suite, any
 * local certificates, both principals, and the subject, issuer and full text of the peer's first
 * certificate.
 */
package com.lanbelor.security.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

public class ClientVerboseHandshakeListener implements HandshakeCompletedListener {
  @Override
  public void handshakeCompleted(HandshakeCompletedEvent event) {
    try {
      System.out.println("Ciphersuite for this connection: " + event.getCipherSuite());
      System.out.println("Local certificates: ");
      System.out.println("-------------------");
      Certificate[] localcerts = event.getLocalCertificates();
      // No local certificates are returned when none were sent
      if (localcerts != null) {
        for (int i = 0; i < localcerts.length; i++)	{
          System.out.println(localcerts[i]);
        }
      }
      System.out.println("Local principal: " + event.getLocalPrincipal());
      // getPeerPrincipal throws SSLPeerUnverifiedException for an unverified peer, so output then
      // stops here and continues in the catch below.
      System.out.println("Remote Principal: " + event.getPeerPrincipal());
      // Element 0 of the peer chain is the peer's own certificate, and later elements belong to
      // its issuers.
      X509Certificate cert = (X509Certificate)event.getPeerCertificates()[0];
      String peer = cert.getSubjectDN().getName();
      System.out.println("Name of the Subject DN: "+peer);
    
      System.out.println("Certificate issuer: " + cert.getIssuerDN());
      System.out.println("Here the remote certificate: ");
      System.out.println(cert);            
      
    } catch(SSLPeerUnverifiedException pue) {
      System.out.println(":C Peer unverified");
    }
  }
}
