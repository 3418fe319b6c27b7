/*
 * Checks one X.509 certificate, and optionally its chain, against a set of rules that the caller
 * turns on one by one. The caller chains flag-setting methods, supplies the certificate or chain
 * through setCertificate, then calls validateAll. validateAll applies each enabled rule to the
 * first certificate in a fixed order: validity dates, key usage bits, basic constraints, extended
 * key usage purposes, version, signature algorithm and Netscape cert type. Last, it runs PKIX path
 * validation of the whole array against the trust anchors. The first failing rule ends the call
 * with an exception. Static helpers load CRLs, and other methods decode an extension into text or
 * match a hostname against the certificate's names.
 */
package com.lanbelor.security.certificate;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.util.ObjectIdentifier;
import sun.security.x509.NetscapeCertTypeExtension;
import sun.security.x509.X509CertImpl;

public class CertificateValidator2 {
	
	
	/**
	 * Only certs[0] goes through the single-certificate rules; the whole array, target first, is
	 * the path handed to PKIX validation.
	 */
	private X509Certificate[] certs;
	private boolean checkExpired = false;
	private boolean checkKeyUsage = false;
	
	/**
	 * Key usage bits read from certs[0] by the last validateAll that had checkForKeyUsage set;
	 * they start false and keep their values between calls.
	 */
	private boolean digitalSignature = false;
	private boolean nonRepudiation 	 = false;
	private boolean keyEncipherment = false;
	private boolean dataEncipherment = false;
	private boolean keyAgreement = false;
	private boolean keyCertSign = false;
	private boolean cRLSign = false;
	private boolean encipherOnly = false;
	private boolean decipherOnly = false;
	private boolean checkBasicConstraints= false;
	/**
	 * Requests a CA check, which passes only when checkBasicConstraints() is also on, because
	 * hasBasicConstraints is set nowhere else.
	 */
	private boolean isCa = false;
	/**
	 * Path length limit copied from getBasicConstraints when the certificate is a CA;
	 * Integer.MAX_VALUE there means no limit.
	 */
	private int maxPathLen = 0;
	private boolean checkExtendedKeyUsage = false;
	private boolean checkServerAuthn = false;
	private boolean checkClientAuthn = false;
	private boolean checkCodeSigning = false;
	private boolean checkEmailProtection = false;
	private boolean checkIpSecEndSystem = false;
	private boolean checkIPSecTunnel = false;
	private boolean checkTimestamping = false;
	private boolean checkOCSPSigning = false;
	private boolean checkIpSecUserC = false;
	private boolean checkVersion = false;
	private boolean checkSigAlg = false;
	private String sigAlgWanted = null;
	private boolean checkNetscape = false;
	
	/**
	 * Attribute names looked up one by one in the Netscape cert type extension; every one must be
	 * set for validation to pass.
	 */
	private String[] wantedNetscapeExt; 
	
	/**
	 * Requested key usage bits; each one is compared against the matching read-back field above,
	 * so it needs checkForKeyUsage() to be on as well.
	 */
	private boolean checkIfCanDoDigitalSignature=false;
	private boolean isNonRepudiation =false;
	private boolean isKeyEncipherment = false;
	private boolean isDataEncipherment = false;
	private boolean isKeyAgreement = false;
	private boolean isKeyCertSigning = false;
	private boolean iscRLSign = false;
	private boolean isEncipherOnly = false;
	private boolean isDecipherOnly = false;
	private X509CRL[] revocation_list;
	private boolean isRevocation = false;
	private boolean isCheckPKIX = false;
	/**
	 * Built by setTrustAnchors and required by checkPKIX; PKIXParameters rejects a null or empty
	 * set.
	 */
	private Set<TrustAnchor> trustAnchors;
	
	
	/**
	 * Extended key usage purpose OIDs in dotted form, compared as strings against
	 * getExtendedKeyUsage().
	 */
	private final static String SERVER_AUTHN = "1.3.6.1.5.5.7.3.1";
	private final static String CLIENT_AUTHN = "1.3.6.1.5.5.7.3.2";
	private final static String CODE_SIGNING = "1.3.6.1.5.5.7.3.3";
	private final static String EMAIL_PROTEC = "1.3.6.1.5.5.7.3.4";
	private final static String IPSEC_END_SI = "1.3.6.1.5.5.7.3.5";
	private final static String IPSEC_TUNNEL = "1.3.6.1.5.5.7.3.6";
	private final static String IPSEC_USER_C = "1.3.6.1.5.5.7.3.7";
	private final static String TIMESTAMPING = "1.3.6.1.5.5.7.3.8";
	private final static String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
	private final static String NETSCAPE_EXT_OID = "2.16.840.1.113730.1.1";
	
	/**
	 * Extension OIDs for CRL distribution points and authority information access, looked up
	 * during the revocation step.
	 */
	public static final String CRLDP_OID = "2.5.29.31";
	public static final String AIA_OID =   "1.3.6.1.5.5.7.1.1";
	
	
	
	
	/**
	 * Each check method only sets a request flag and returns this so calls can be chained; no
	 * method sets these flags back to false, so one instance keeps every rule it was given.
	 */
	public CertificateValidator2 checkisDecipherOnly() {
		this.isDecipherOnly = true;
		return this;
	}
	
	
	
	/**
	 * Holds a meaningful value only after validateAll ran with checkBasicConstraints on a CA
	 * certificate; otherwise it stays 0 or keeps an earlier value.
	 */
	public int getMaxPathLen() {
		return maxPathLen;
	}
	
	public CertificateValidator2 checkisEncipherOnly() {
		this.isEncipherOnly = true;
		return this;
	}
	
	public CertificateValidator2 checkcRLSign() {
		this.iscRLSign  = true;
		return this;	
	}
	
	public CertificateValidator2 checkisKeyCertSigning() {
		this.isKeyCertSigning = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIfIsKeyAgreement() {
		this.isKeyAgreement = true;
		return this;
	}
	
	public CertificateValidator2 checkIsdataEncipherment() {
		this.isDataEncipherment = true;
		return this;
	}
	
	
	
	public CertificateValidator2 chekIsKeyEncipherment() {
		this.isKeyEncipherment = true;
		return this;
	}
	
	
	
	public CertificateValidator2 checkIfnonRepudiation() {
		this.isNonRepudiation = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIfCanDoDigitalSignature_() {
		this.checkIfCanDoDigitalSignature = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIfIsCa() {
		this.isCa = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIpSecUserClient() {
		this.checkIpSecUserC = true;
		return this;
	}
	
	/**
	 * The array is kept as given, not copied; later changes by the caller show up in the next
	 * validateAll.
	 */
	public CertificateValidator2 checkNetscapeExtension(String[] ext) {
		this.checkNetscape = true;
		this.wantedNetscapeExt = ext;
		return this;
	}
	
	/**
	 * The OID must be the dotted string form, because validateAll compares it with getSigAlgOID()
	 * using equals.
	 */
	public CertificateValidator2 checkSigAlgOid(String oid) {
		this.checkSigAlg = true;
		this.sigAlgWanted = oid;
		return this;
	}
	
	public CertificateValidator2 checkVersion() {
		this.checkVersion = true;
		return this;
	}
	
	public CertificateValidator2 checkOCSPSigning() {
		checkOCSPSigning = true;
		return this;
	}
	
	public CertificateValidator2 checkTimeStamping() {
		this.checkTimestamping = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIPSecTunnel() {
		this.checkIPSecTunnel = true;
		return this;
	}
	
	public CertificateValidator2 checkIPSecEndSystem() {
		this.checkIpSecEndSystem = true;
		return this;
	}
	
	public CertificateValidator2 checkEmailProtection() {
		this.checkEmailProtection = true;
		return this;
	}
	
	public CertificateValidator2 checkIsCodeSigning() {
		this.checkCodeSigning = true;
		return this;
	}
	
	
	public CertificateValidator2 checkIsServerCertificate() {
		this.checkServerAuthn = true;
		return this;
	}
	
	public CertificateValidator2 checkIsClientCertificate() {
		this.checkClientAuthn = true;
		return this;
	}
	
	
	public CertificateValidator2 checkBasicConstraints() {
		this.checkBasicConstraints = true;
		
		return this;
	}
	
	public CertificateValidator2 checkIfCertificateIsExpired() {
		this.checkExpired = true;
		return this;
	}
	
	public CertificateValidator2 checkForKeyUsage() {
		this.checkKeyUsage = true;
		return this;
	}
	
	public CertificateValidator2 checkForExtendedKeyUsage() {
		this.checkExtendedKeyUsage = true;
		return this;
	}
	
	
	
	/**
	 * Replaces any earlier chain with a one-element array, so PKIX validation then sees a path of
	 * this certificate alone.
	 */
	public void setCertificate(X509Certificate cert) {
		
		if(cert == null) {
			throw new IllegalArgumentException("Null certificate was passed");
		}
			
		
		certs = new X509Certificate[] {cert};
	}
	
	/**
	 * Element 0 must be the certificate to check, followed by its issuers toward the trust anchor,
	 * since that order becomes the CertPath.
	 */
	public void setCertificate(X509Certificate[] certs) {
		if(certs == null) {
			throw new IllegalArgumentException("Null certificate chain was passed");
		}
		this.certs = certs;
	}
	
	
	/**
	 * Every certificate in the key store becomes a trust anchor, and the given certificate becomes
	 * the only one to validate; a key store that is not loaded makes aliases() throw
	 * KeyStoreException, which is rethrown as IllegalArgumentException.
	 */
	public void setCertificate(KeyStore truststore, X509Certificate cert) {
		
			try {
				LinkedList<X509Certificate> li = new LinkedList<X509Certificate>();
				Enumeration<String> enu = truststore.aliases();
				while(enu.hasMoreElements()) {
					Certificate temp_cert = truststore.getCertificate(enu.nextElement());
					if(!(temp_cert instanceof X509Certificate)) {
						throw new IllegalArgumentException("This implementation works only with X509");
					}
					
					li.add((X509Certificate) temp_cert);
				}
				setTrustAnchors(li.toArray(new X509Certificate[li.size()]));
				certs = new X509Certificate[] {cert};
			} catch (KeyStoreException e) {
				throw new IllegalArgumentException(e);
			}
		
	}	
	
	
	/**
	 * Runs every enabled rule in a fixed order and returns normally only when all pass; the first
	 * failure throws and skips the rest.
	 */
	public void validateAll() throws NoKeyUsageException, CertificateValidatorException, IOException, CertificateException, CertPathValidatorException {
		
		if(certs == null) {
			throw new IllegalStateException("No certificates where set. Please use the setCertificates()");
		}
		
		// Everything up to the PKIX step inspects this one certificate only.
		X509Certificate cert_to_validate = certs[0];
		
		if(checkExpired) {
			// Throws CertificateExpiredException or CertificateNotYetValidException, both
			// CertificateException, when now is outside the notBefore–notAfter range.
			cert_to_validate.checkValidity(new Date());
		}
		
		if(checkKeyUsage) {
			boolean[] ku = cert_to_validate.getKeyUsage();
			if(ku == null ) {
				throw new CertificateValidatorException("KeyUsage is null");
			}
			
			// Clearing first keeps bits from an earlier certificate from surviving into this run.
			digitalSignature = nonRepudiation = keyEncipherment = dataEncipherment = keyAgreement = keyCertSign = cRLSign = encipherOnly = decipherOnly = false;
			
			// Indexes follow the KeyUsage bit order: 0 digitalSignature, 1 nonRepudiation, 2
			// keyEncipherment, 3 dataEncipherment, 4 keyAgreement, 5 keyCertSign, 6 cRLSign, 7
			// encipherOnly, 8 decipherOnly.
			if(ku[0]) {
				this.digitalSignature = true;
			}
			
			if(ku[1]) {
				this.nonRepudiation = true;
			}
			
			if(ku[2]) {
				this.keyEncipherment = true;
			}
			
			if(ku[3]) {
				this.dataEncipherment = true;
			}
			if(ku[4]) {
				this.keyAgreement = true;
			}
			
			if(ku[5]) {
				this.keyCertSign = true;
			} 
			
			if(ku[6]) {
				this.cRLSign=true;
			}
			
			if(ku[7]) {
				this.encipherOnly = true;
			}
			if(ku[8]) {
				this.decipherOnly = true;
			}

		}
		
		
		// Each of these rules fails when its bit was requested but not read as set; for example
		// checkIfCanDoDigitalSignature_() with ku[0] false throws here.
		if(checkIfCanDoDigitalSignature && !digitalSignature) {
			throw new CertificateValidatorException("Certificate is not for digital signature");
		}
		
		
		if(isNonRepudiation && !nonRepudiation) {
			throw new CertificateValidatorException("Certificate is not for non repudiation");
		}
		
	
		if(isKeyEncipherment && !keyEncipherment) {
			throw new CertificateValidatorException("Certificate is not for key Encipherment");
		}
		
		
		if(isDataEncipherment && !dataEncipherment) {
			throw new CertificateValidatorException("Certificate is not for data Encipherment");
		}
		
		if(isKeyAgreement && !keyAgreement) {
			throw new CertificateValidatorException("Certificate is not for key agreement");
		}
		
		
		if(isKeyCertSigning && !keyCertSign) {
			throw new CertificateValidatorException("Certificate is not for cert signing");
		}
		
		if(iscRLSign && !cRLSign) {
			throw new CertificateValidatorException("Certificate is not for CRL Signing");
		}
		
		
		if(isEncipherOnly && !encipherOnly) {
			throw new CertificateValidatorException("Certificate is not for encipherment only");
		}
		
		
		if(isDecipherOnly && !decipherOnly) {
			throw new CertificateValidatorException("Certificate is not for decipherment only");
		}
		
		
		boolean hasBasicConstraints = false;
		if(checkBasicConstraints) {
			// getBasicConstraints returns -1 for a non-CA and the pathLen value otherwise; for
			// example pathLen 0 gives a CA whose path allows no further intermediate certificates.
			int pathLen = cert_to_validate.getBasicConstraints();
			
			if(pathLen == -1) {
				hasBasicConstraints = false;
			} else {
				hasBasicConstraints = true;
				maxPathLen = pathLen;
				
			
			}
		}
		
		if(isCa && !hasBasicConstraints) {
			throw new CertificateValidatorException("The certificate is not a CA");
		}
	
		
		if(checkExtendedKeyUsage) {
			
			// A null list means the certificate has no extended key usage extension, which fails
			// with NoKeyUsageException even when no purpose was requested.
			List<String> extku = cert_to_validate.getExtendedKeyUsage();
			if(extku == null) {
				throw new NoKeyUsageException("Check of the extended key usage is set, but no field available");
			}
			
			// Each requested purpose must appear by its exact OID; purposes that were not
			// requested are not checked.
			if(checkServerAuthn && !extku.contains(SERVER_AUTHN)) {
				throw new CertificateValidatorException("Check Server Authn was true, but no extensions available");
				
			}
			
			if(checkClientAuthn && !extku.contains(CLIENT_AUTHN)) {
				throw new CertificateValidatorException("Check Client Authn was true, but no extensions available");
			}
			
			
			if(checkCodeSigning && !extku.contains(CODE_SIGNING)) {
				throw new CertificateValidatorException("checkCodeSigning was true, but no extensions available");
			}
			
			
			
			if(checkEmailProtection && !extku.contains(EMAIL_PROTEC)) {
				throw new CertificateValidatorException("checkEmailProtection was true, but no extensions available");
			}
			
			
			
			if(checkIpSecEndSystem && !extku.contains(IPSEC_END_SI)) {
				throw new CertificateValidatorException("checkIpSecEndSystem was true, but no extensions available");
			}
			
			
			if(checkIpSecUserC && !extku.contains(IPSEC_USER_C)) {
				throw new CertificateValidatorException("checkIpSecUserC was true, but no extensions available");
			}
			

			if(checkIPSecTunnel && !extku.contains(IPSEC_TUNNEL)) {
				throw new CertificateValidatorException("checkIPSecTunnel was true, but no extensions available");
			}	
			 
			
			if(checkTimestamping && !extku.contains(TIMESTAMPING)) {
				throw new CertificateValidatorException("checkTimestamping was true, but no extensions available");
			}
			
			if(checkOCSPSigning &&  !extku.contains(OCSP_SIGNING)) {
				throw new CertificateValidatorException("checkOCSPSigning was true, but no extensions available");
			}
		
			
			
			
		}
		
		// getVersion returns 3 for a v3 certificate, so v1 and v2 certificates fail here.
		if(checkVersion && cert_to_validate.getVersion() != 3) {
			throw new CertificateValidatorException("Certificate was version: " + cert_to_validate.getVersion());
		} 
		
		
		
		if(checkSigAlg) {
			// Compared only when checkSigAlgOid was called.
			String sigAlg = cert_to_validate.getSigAlgOID();
			
			if(this.sigAlgWanted == null) {
				throw new CertificateValidatorException("Null value was passed to the sigAlg");
			}
			
			if(!this.sigAlgWanted.equals(sigAlg)) {
				throw new CertificateValidatorException("The algorithm of the certificate" + sigAlg+" does not match with the desired one: " + ""+sigAlgWanted);
			}	
		}
		
		
		
		if(checkNetscape) {
			
			
			NetscapeCertTypeExtension ext;
			// With the JDK's own implementation, the extension is fetched already decoded;
			// getExtension returns null when it is absent, which is caught below.
			if(cert_to_validate instanceof X509CertImpl) {
				X509CertImpl certImpl = (X509CertImpl) cert_to_validate;
				ObjectIdentifier oid = NetscapeCertTypeExtension.NetscapeCertType_Id;
				ext = (NetscapeCertTypeExtension) certImpl.getExtension(oid);
				
			} else {
				// For other implementations the raw bytes are an OCTET STRING wrapping the
				// extension's BIT STRING, so it is unwrapped twice before being handed to
				// NetscapeCertTypeExtension.
				byte[] extVal = cert_to_validate.getExtensionValue(NETSCAPE_EXT_OID);
				if(extVal == null) {
					throw new CertificateValidatorException("Netscape cert type extension was not found");
				}
				DerInputStream derIn = new DerInputStream(extVal); 
			    byte[] encoded = derIn.getOctetString();
			    encoded = new DerValue(encoded).getUnalignedBitString().toByteArray(); 
				 ext = new NetscapeCertTypeExtension(encoded);

			}
			if(ext == null) {
				throw new CertificateValidatorException("Netscape cert type extension was not found");
			}
			
			// Every listed attribute must be set, and an empty array passes.
			for(int i=0; i<this.wantedNetscapeExt.length; i++) {
				if( !ext.get(this.wantedNetscapeExt[i])) {
					throw new CertificateValidatorException("Extension " + this.wantedNetscapeExt[i] + " was not found");
				}
			}
			
				
		}
		
		if(isCheckPKIX) {
			try {
				checkPKIX();
			} catch (Throwable e) {
				// Any failure inside checkPKIX, including missing trust anchors or a revocation
				// error, reaches the caller as CertPathValidatorException with the cause attached.
				throw new CertPathValidatorException("Unable to validate PKIX: " + e.getMessage(), e);
			}
		}
		
	}
	
	
	/**
	 * Enables path validation of the whole certs array, which needs trust anchors set first.
	 */
	public CertificateValidator2 doCheckCertificatePath() {
		this.isCheckPKIX =true;
		return this;
	}
	
	/**
	 * Every entry that listFiles returns is read as a CRL, so the directory should hold only CRL
	 * files.
	 */
	public static X509CRL[] readCRLFiles(File crlDir) throws CertificateValidatorException, IOException {
		
		return readCRLFiles(crlDir.listFiles());
		
	}
	
	
	public static X509CRL[] readCRLFiles(File[] files) throws CertificateValidatorException, IOException {
		
		// All files are opened before any is parsed, and the result keeps the input order.
		InputStream[] ins = new InputStream[files.length];
		
		
		try {
			for(int j=0; j<files.length; j++) {
				ins[j] = new FileInputStream(files[j]);
			}
			return readCRLFiles(ins);
		} finally {
			// Closes every stream that was opened, even when an open or a parse failed partway
			// through; entries never opened stay null and are skipped.
			for(int j=0; j<ins.length; j++) {
				if(ins[j] != null) {
					ins[j].close();
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * Each stream must hold exactly one CRL, and crls[i] comes from files[i]; the streams are read
	 * but not closed here, so the caller owns them.
	 */
	public static X509CRL[] readCRLFiles(InputStream[] files) throws CertificateValidatorException {
		
		
		
		CertificateFactory cfac;
		
		
		try {
			 // Uses the provider registered under the name "BC", so Bouncy Castle must be added to
			 // java.security.Security beforehand or this fails and is rethrown.
			 cfac = CertificateFactory.getInstance("X.509", "BC");
		} catch(Exception e) {
			CertificateValidatorException cve = new CertificateValidatorException("Unable to create the X.509 certificate factory: " + e.getMessage());
			cve.initCause(e);
			throw cve;
		}
		
		
		  int size = files.length;
		  X509CRL[] crls =  new X509CRL[size];
			
			for(int i=0;  i<size; i++) {
				
				BufferedInputStream bis = new BufferedInputStream(files[i]);
						
				 CRL crlFileGenerated;
				try {
					crlFileGenerated = cfac.generateCRL(bis);
				} catch (CRLException e) {
					throw new CertificateValidatorException(e);
				}
				if(!(crlFileGenerated instanceof X509CRL)) {
					throw new CertificateValidatorException("This implementation works only with X509CRL");
				}
				
				// A parse failure on any stream aborts the whole read, so no partial array is
				// returned.
				crls[i] = (X509CRL) crlFileGenerated;
					
			}
			
			return crls;
	}
	
	
	
	
	/**
	 * Stores the array without copying it.
	 */
	public CertificateValidator2 setCRLS(X509CRL[] crls) {
		this.revocation_list =crls;
		return this;
	}
	
	
	public CertificateValidator2 checkRevocation() {
		isRevocation = true;
		return this;
	}
	
	    
	      
		
		
	
		/**
		 * Builds a CertPath from certs in array order and validates it with PKIX against
		 * trustAnchors; revocation is then handled per certificate when checkRevocation() was set.
		 */
		private void checkPKIX() throws Throwable {
			
			
			  
		     
		     
		     CertificateFactory cf = CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
			 // Arrays.asList keeps the order, so certs[0] is the target and the last element
			 // should be issued by a trust anchor.
			 CertPath cp = cf.generateCertPath(Arrays.asList(certs));
		    
	         
	                
	                CertPathValidator cpv = CertPathValidator.getInstance("PKIX", new BouncyCastleProvider());
	                
	               PKIXParameters params = new PKIXParameters(this.trustAnchors); 
	               
	               // The built-in PKIX revocation check is disabled; without it, validation would
	               // need CRLs or OCSP for every certificate in the path and fail without them.
	               params.setRevocationEnabled(false); 
	               
	              
	               
	              try {
	            	  
	               cpv.validate(cp, params);
	              }catch(Throwable e) {
	            	  e.printStackTrace();
	            	  throw new CertPathValidatorException(e);
	              }
	              
	              // Runs only after the path itself has validated, on each certificate including
	              // the target.
	              if(isRevocation) {
	            	  for(int i=0;  i<certs.length; i++) {
	            		  checkRevoke(certs[i]);
	            	  }
	              }
	                
	        }
		
		
		private void checkRevoke(X509Certificate cert) {
			
			if(cert.getExtensionValue(AIA_OID) != null) {
				 cert.getExtensionValue(AIA_OID);
			}
			
                  
			if(cert.getExtensionValue(CRLDP_OID) != null) {
				System.out.println(cert.getExtensionValue(CRLDP_OID));	  
			}
			
			throw new IllegalStateException("To implement revocations");
		
		}

	
    /**
     * Each certificate becomes an anchor with no name constraints, and any earlier set is
     * replaced.
     */
    public void setTrustAnchors(X509Certificate[] x509Certificates)
    {
        trustAnchors = new HashSet<TrustAnchor>();
        for (int i = 0; i < x509Certificates.length; i++)
        {
            trustAnchors.add(new TrustAnchor(x509Certificates[i], null));
        }
    }
	
	


	/**
	 * Parses only the first ASN.1 object in data and ignores any bytes after it.
	 */
	public static ASN1Primitive toDERObject(byte[] data) throws IOException {
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		ASN1InputStream asn1In = new ASN1InputStream (inStream);
		return asn1In.readObject();
		}
	
	
	
	
	/**
	 * Turns a DER value into text by recursion. Only an OCTET STRING or a tagged object is
	 * unwrapped at this level; the UTF8String, SEQUENCE and IA5String branches apply to the octet
	 * string's content, and any other type gives the empty string.
	 */
	private String parseDerObject(ASN1Primitive derObject) throws IOException {
		
		String decoded = "";
		
		if (derObject instanceof DEROctetString) {
			DEROctetString derOctetString = (DEROctetString)derObject;
			   derObject = toDERObject(derOctetString.getOctets());
			   if (derObject instanceof DERUTF8String) {
			    DERUTF8String s = DERUTF8String.getInstance(derObject);
			    decoded = s.getString();
			   } else if(derObject instanceof DERSequence) {
				   // The text of each sequence element is appended with a leading space; for
				   // example elements giving "a" and "b" produce " a b".
				   DERSequence s = (DERSequence) derObject;
				   Enumeration<ASN1Encodable> en = s.getObjects();
				   
				   while(en.hasMoreElements()) {
					 ASN1Encodable e = en.nextElement();
					 
					 
					 
					 decoded += " " + this.parseDerObject(e.toASN1Primitive());
				   }
			   } else if(derObject instanceof DERIA5String) {
				   DERIA5String ia5String = (DERIA5String) derObject;
				   decoded = ia5String.getString();
			   }
			  }
			  else if (derObject instanceof DERTaggedObject) {
			   // A tagged object yields the result of its inner object, with the tag dropped.
			   DERTaggedObject to = (DERTaggedObject) derObject;
			  return parseDerObject(to.getObject());
			  }
		
		return decoded;
	}
	
	
	
	
	
	

	/**
	 * Returns null when the extension is absent and an empty string when its content is of a type
	 * that parseDerObject does not decode.
	 */
	public String getExtensionValue(X509Certificate cert, String oid) throws IOException
	{
		String decoded = null;
		// The bytes are the DER OCTET STRING wrapping the extension value, so parseDerObject
		// starts in its octet-string branch.
		byte[] extensionValue = cert.getExtensionValue(oid);

		if (extensionValue != null)
		{

			ASN1Primitive derObject = toDERObject(extensionValue);
			
			decoded = this.parseDerObject(derObject);
		}
		return decoded;
	}
	
	
	/**
	 * Matches a hostname against dNSName and iPAddress subject alternative names, and falls back
	 * to the subject CN only when there is no dNSName; throws CertificateParsingException when the
	 * SAN extension cannot be decoded.
	 */
	public boolean checkHostname(String hostname, X509Certificate cert) throws CertificateParsingException {
		
		
		
		
		/**
		 *  If no certificate or no hostname was passed
		 */
		if(cert == null) {
			throw new IllegalArgumentException("No certificate has been passed");
		} 
		
		if(hostname == null) {
			throw new IllegalArgumentException("The hostname is null");
		}
		
		Principal subject = cert.getSubjectDN();
		
		// getCN returns null when the DN has no "CN=", and the CN fallback below then simply does
		// not match.
		String cn = getCN(subject.getName());
		
		
		boolean found = false;
		boolean hasDnsName = false;
	
		// Each entry is a list of an Integer GeneralName tag and a value; the value is a String
		// for the DNS and IP tags, which makes the casts below valid.
		Collection<List<?>> sans = cert.getSubjectAlternativeNames();
		if(sans != null) {
			
			Iterator<List<?>> iter = sans.iterator();
			while(iter.hasNext()) {
				List next = iter.next();
				
				int type = (Integer) next.get(0);
				String dnsname;
				String ipname;
				switch(type) {
					case SUBALTNAME_DNSNAME:
							hasDnsName = true;
							dnsname = (String) next.get(1);
							if(dnsname != null && dnsname.equalsIgnoreCase(hostname)) {
								found = true;
							}
						break;
				
					case SUBALTNAME_IPADDRESS:
						// The IP address is compared as its string form, so a hostname must use
						// the same textual notation to match.
						ipname = (String) next.get(1);
						if(ipname != null && ipname.equals(hostname)) {
							found = true;
						}
						break;
				}
						
						
					
			} 
		}
		
		// the common name is only used when no DNS name is present
		if(!found && !hasDnsName && hostname.equalsIgnoreCase(cn)) { // works fine if cn is null
			// For example, a SAN dNSName "a.example" with CN "b.example" makes "b.example" fail,
			// because hasDnsName is true.
			found = true;
		}
		
		

		
		
		return found;
			
	}
	
	/**
	 * Returns the value of the first "CN=" in the DN string, up to the first comma not preceded by
	 * a backslash; escapes are kept as written.
	 */
	private String getCN(String dn) {
		int i = 0;
		i = dn.indexOf("CN=");
		if (i == -1) {
		    return null;
		}
		// get past `CN='
		dn = dn.substring(i + 3);
		char[] dncs = dn.toCharArray();
		for (i = 0; i < dncs.length; i++) {
		    if (dncs[i] == ',' && (i > 0) && (dncs[i - 1] != '\\')) {
			break;
		    }
		}
		
		// When no unescaped comma is found, i equals the length and the whole rest of the string
		// is returned.
		return dn.substring(0, i);
	    }

	/**
	 * GeneralName tag numbers as they appear in the first element of each
	 * getSubjectAlternativeNames entry; checkHostname branches on the DNS and IP ones.
	 */
	private static final int SUBALTNAME_OTHERNAME = 0;
	private static final int SUBALTNAME_RFC822NAME = 1;
	private static final int SUBALTNAME_DNSNAME = 2;
	private static final int SUBALTNAME_X400ADDRESS = 3;
	private static final int SUBALTNAME_DIRECTORYNAME = 4;
	private static final int SUBALTNAME_EDIPARTYNAME = 5;
	private static final int SUBALTNAME_URI = 6;
	private static final int SUBALTNAME_IPADDRESS = 7;
	private static final int SUBALTNAME_REGISTREDID = 8;
	
	
	
}
