package com.lanbelor.security.configuration;

import com.lanbelor.config.interfaces.security.TrustStoreCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered under "TrustStore" by COBClassModelGenericSecurity: the certificates of the key store
 * file given by the attribute "file" (JKS or PKCS12, optional attribute "password"). The file is
 * read on each call.
 */
public class TrustStoreConfigurationImpl extends SusiResourceImpl implements TrustStoreCfg {

	private static final long serialVersionUID = 1L;

	@Override
	public List<X509Certificate> trustedCertificates() {
		String pwd = getAttrVal("password");
		try (InputStream in = new FileInputStream(getAttrVal("file"))) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, pwd != null ? pwd.toCharArray() : null);
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			for (String alias : Collections.list(ks.aliases())) {
				Certificate c = ks.getCertificate(alias);
				if (c instanceof X509Certificate)
					certs.add((X509Certificate) c);
			}
			return certs;
		} catch (Exception e) {
			throw new IllegalStateException("Unable to read the trust store " + getAttrVal("file") + ": " + e.getMessage(), e);
		}
	}
}
