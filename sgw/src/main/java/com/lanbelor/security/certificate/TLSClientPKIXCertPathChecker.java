package com.lanbelor.security.certificate;

import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.PKIXCertPathChecker;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TLSClientPKIXCertPathChecker extends PKIXCertPathChecker {

	private static final String EXT = "2.5.29.37";

	private static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";

	private static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";

	private static final String CLIENT_AUTH = "1.3.6.1.5.5.7.3.2";

	private static final Logger logger = LogManager.getLogger(TLSClientPKIXCertPathChecker.class);

	private static Set<String> supportedExtensions = Collections.singleton("2.5.29.37");

	@Override
	public void init(boolean forward) throws CertPathValidatorException {

	}

	/**
	 * True is safe to return because check() looks at each certificate alone and never relies on
	 * the order certificates arrive in.
	 */
	@Override
	public boolean isForwardCheckingSupported() {
		return true;
	}

	/**
	 * The validator asks for this set to learn which critical extension this checker claims;
	 * Collections.singleton makes it an immutable one-element set.
	 */
	@Override
	public Set<String> getSupportedExtensions() {
		return supportedExtensions;
	}

	@Override
	public void check(Certificate cert, Collection<String> unresolvedCritExts) throws CertPathValidatorException {

		// The cast assumes the validator only passes X.509 certificates; any other Certificate
		// type throws ClassCastException here.
		X509Certificate xcert = (X509Certificate) cert;
		logger.debug("Checking the following certificate for extension 2.5.29.37: " + xcert);

		//test for the extension here
		byte[] ext = xcert.getExtensionValue(EXT);

		//get the value
		if(ext == null) {

			logger.debug("Null value for the extension 2.5.29.37 returning without doing nothing");
			return;

		} else {

			logger.debug("Value for the extension " + new String(ext));

		}

		//test if the critical is set one
		if (xcert.getCriticalExtensionOIDs() != null && xcert.getCriticalExtensionOIDs().stream().filter(x -> {

			if (x.equals("2.5.29.37")) {
				return true;
			}

			return false;

		}).count() == 1) {

			logger.debug("The extension 2.5.29.37 is set to critical");

			List<String> usages;

			try {

				usages = xcert.getExtendedKeyUsage();

			} catch (CertificateParsingException e) {

				throw new CertPathValidatorException("Unable to parse the extension 2.5.29.37", e);

			}

			// For example, a list holding only the client-auth OID passes, while a list holding
			// only some unrelated OID throws. A null list, returned when the extension cannot be
			// read as usages, also throws.
			if (usages == null || !(usages.contains(CLIENT_AUTH) || usages.contains(SERVER_AUTH)
					|| usages.contains(ANY_EXTENDED_KEY_USAGE))) {

				throw new CertPathValidatorException("The extension 2.5.29.37 does not permit TLS authentication");

			}

		} else {

			logger.debug("The extension 2.5.29.37 is not critical");

		}

		//means ok, so removing the extension
		if (unresolvedCritExts != null) {

			unresolvedCritExts.remove(EXT);

		}

	}

}
