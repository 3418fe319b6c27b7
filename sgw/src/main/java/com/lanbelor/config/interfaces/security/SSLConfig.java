package com.lanbelor.config.interfaces.security;

import java.nio.ByteBuffer;
import java.security.cert.X509CRL;
import java.util.List;

/** the SSL settings of an endpoint */
public interface SSLConfig {

	/** e.g. TLSv1.2 */
	String tlsVersion();

	/** enabled cipher suites (empty: the defaults) */
	List<String> cipherSuites();

	/** the own key (JKS) or null */
	KeyStoreCfg keyStore();

	/** the trusted certificates (JKS) */
	TrustStore trustStore();

	/** the revocation list or null */
	CRL crl();

	interface KeyStoreCfg {
		ByteBuffer keyStoreBytes();
		String keyStorePwd();
	}

	interface TrustStore {
		ByteBuffer trustStoreBytes();
		String trustStorePwd();
	}

	interface CRL {
		X509CRL getCRL();
	}
}
