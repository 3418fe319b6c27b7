/*
 * Declares one accessor returning a configured trust store's X.509 certificates.
 */
package com.lanbelor.config.interfaces.security;

import java.security.cert.X509Certificate;
import java.util.List;

/** a configured trust store */
public interface TrustStoreCfg {

	List<X509Certificate> trustedCertificates();
}
