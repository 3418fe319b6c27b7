package com.lanbelor.security.ssl;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TrustChainBuilder {

	private Set<X509Certificate> trustedRootCerts = new HashSet<X509Certificate>();
	private Set<X509Certificate> intermediateCerts = new HashSet<X509Certificate>();	
	private Logger logger = LogManager.getLogger(TrustChainBuilder.class);
	
	
	/**
	 * This constructor will be used to initialize the builder of trust chains
	 * Sorts the certificates of the truststore into trusted ROOT and intermediate certificates
	 * @param ts
	 * @throws KeyStoreException
	 * @throws TrustChainBuilderException 
	 */
	public TrustChainBuilder(KeyStore ts) throws KeyStoreException, TrustChainBuilderException {
		
		logger.debug("Creating a new TrustChainBuilder");
		// Get all ROOT and intermediate certificates in the trusted keystore
        Enumeration<String> aliases = ts.aliases();
    	while (aliases.hasMoreElements()) {
    		
        	String alias = aliases.nextElement();
        	Certificate [] myChain = ts.getCertificateChain(alias);
        	
        	if (myChain != null) {
    	    	for( int j=0; j < myChain.length; j++ ) {
	    			
	    			X509Certificate chainCert = (X509Certificate) myChain[j];

	    			try {
		    			if (isSelfSigned(chainCert) ) {
		    				trustedRootCerts.add(chainCert);
		    				logger.debug("Found a root certificate " + chainCert.getSubjectDN());
		    			} else {
		    				intermediateCerts.add(chainCert);
		    				logger.debug("Found a intermediate certificate " + chainCert.getSubjectDN());
		    			}
	    			} catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
	    				throw new TrustChainBuilderException("Unable to build the trust chain: " + e);
	    			}

    	    	}
        	}
    		
        	X509Certificate cert = (X509Certificate) ts.getCertificate(alias);	    		
            
    		try {
    			if (isSelfSigned(cert) ) {
    				trustedRootCerts.add(cert);
    				logger.debug("Found a root certificate " + cert.getSubjectDN());
    			} else {
    				intermediateCerts.add(cert);
    				logger.debug("Found a intermediate certificate " + cert.getSubjectDN());
    			}

			} catch (CertificateException | NoSuchAlgorithmException | NoSuchProviderException e) {
				throw new TrustChainBuilderException("Unable to build the trust chain: " + e);
			}

    	}
	}
	

	/**
	 * Builds a certificate path from the stored intermediate and root certificates,
	 * leaving out the given certificate
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	private List<? extends Certificate> buildChain(X509Certificate cert) throws Exception {    	

        LinkedList<X509Certificate> certList = new LinkedList<X509Certificate>();  		
        
        //the given cert is only the target of the path, it will not be part of the returned chain
        
        certList.addAll(intermediateCerts);
        certList.addAll(trustedRootCerts);

    	certList.remove(cert);
    	certList.add(cert);
    	Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
    	for (X509Certificate root : trustedRootCerts) {
    		anchors.add(new TrustAnchor(root, null));
    	}
    	X509CertSelector selector = new X509CertSelector();
    	selector.setSubject (new X500Principal(cert.getSubjectDN().getName()).getEncoded());
    	selector.setCertificate(cert);
    	PKIXBuilderParameters params = new PKIXBuilderParameters(anchors, selector);
    	params.setRevocationEnabled(false);
    	params.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList)));
    	PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) CertPathBuilder.getInstance("PKIX").build(params);
    	LinkedList<X509Certificate> chainCerts = new LinkedList<X509Certificate>();
    	for (Certificate pathCert : result.getCertPath().getCertificates()) {
    		chainCerts.add((X509Certificate) pathCert);
    	}
    	chainCerts.remove(cert);
    	chainCerts.add(result.getTrustAnchor().getTrustedCert());
    	CertificateFactory fact = CertificateFactory.getInstance("X.509");
    	CertPath certPath = fact.generateCertPath(chainCerts);
    	return certPath.getCertificates();
	}

	/**
	 * This method will return the chain of certificates anchored on ROOT CAs
	 * 
	 * The client cert should not be sent
	 * 
	 * @param cert
	 * @return
	 * @throws Exception
	 */
	public X509Certificate [] getIssuerFor(X509Certificate cert) throws Exception {
    	
		//A self-signed certificate is its own chain
		if (isSelfSigned(cert)) {
			return new X509Certificate [] {cert};
		}
		
		try {
			List<? extends Certificate> chain = buildChain(cert);
			return chain.toArray(new X509Certificate[chain.size()]);
		} catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException | CertPathBuilderException | TrustChainBuilderException e) {
			throw new TrustChainBuilderException("Unable to build the path ", e);
		}
		
	}
	
	
	public boolean checkIfItHasAChain(X509Certificate cert) throws Exception {
    	
		X509Certificate [] issuers = null;
		try {
			List<? extends Certificate> chain = buildChain(cert);
			issuers = chain.toArray(new X509Certificate[chain.size()]);
		} catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException | CertPathBuilderException | TrustChainBuilderException e) {
			return false;
		}
		
		//the chain must not be empty
		if (issuers == null || issuers.length == 0) {
			return false;
		} else {
			return true;
		}
		
	}
	
	
	/**
	 * Method will check if the cert is self-signed (therefore a root CA)
	 * 
	 * @param cert
	 * @return
	 * @throws CertificateException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	public static boolean isSelfSigned(X509Certificate cert) 
			throws  CertificateException, 
					NoSuchAlgorithmException,
					NoSuchProviderException {
	  try {
		// Try to verify certificate signature with its own public key
	    PublicKey key = cert.getPublicKey();
	    cert.verify(key);
		return true;
	  } catch (SignatureException sigEx) {
		// Invalid signature --> not self-signed	    
		  return false;
	  } catch (InvalidKeyException keyEx) {
		// Invalid key --> not self-signed
		  return false;
	  }
	}
}
