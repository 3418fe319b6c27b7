/*
 * Lets PKIX certificate path validation accept certificates that carry the extension whose OID is
 * held in EXT, including when that extension is marked critical. The checker keeps no state, so
 * init does nothing. Each certificate is handled on its own in check, which logs whether the
 * extension is present and critical and then removes it from the unresolved critical set.
 */
package com.lanbelor.security.certificate;

import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.apache.log4j.Logger;

public class MicrosoftExcentionsTLSClientPKIXCertPathChecker extends PKIXCertPathChecker{
	
	private static final String EXT = "1.3.6.1.4.1.311.21.10";
	private static final Logger logger = Logger.getLogger(MicrosoftExcentionsTLSClientPKIXCertPathChecker.class);

	private static Set<String> supportedExtensions = Collections.singleton(EXT);
	
	@Override
	public void init(boolean forward) throws CertPathValidatorException {
		
	}

	@Override
	public boolean isForwardCheckingSupported() {
		return true;
	}

	@Override
	public Set<String> getSupportedExtensions() {
		return supportedExtensions;
	}

	@Override
	public void check(Certificate cert, Collection<String> unresolvedCritExts) throws CertPathValidatorException {
		
		X509Certificate xcert = (X509Certificate) cert;
		
		logger.debug("Checking the following certificate for extension " + EXT + ": " + xcert);
		
		// If the extension is absent it cannot be among the critical ones either, so there is
		// nothing to remove.
		byte[] ext = xcert.getExtensionValue( EXT );
	
		if(ext == null) {
			
			logger.debug("Null value for the extension " + EXT  + " returning without doing nothing");
			return;
		}
		
		logger.debug("Value for the extension " + new String(ext));
		
		// null when the certificate has no critical extensions at all
		Set<String> criticalExtensionOIDs = xcert.getCriticalExtensionOIDs();
		
		if(criticalExtensionOIDs != null && criticalExtensionOIDs.stream().filter( x -> {
			
			if(x.equals(EXT)) {
				
				return true;
			}
			
			return false;
			
		}).count() == 1) {
		
			logger.debug("The extension " + EXT + " is set to critical");
		} else {

			logger.debug("The extension " + EXT + " is not critical");
		}
		
		// Removing the OID tells the validator that this critical extension was processed; any OID
		// left in the set makes validation fail.
		if(unresolvedCritExts != null) {

			unresolvedCritExts.remove(EXT);
		}
	}

}
