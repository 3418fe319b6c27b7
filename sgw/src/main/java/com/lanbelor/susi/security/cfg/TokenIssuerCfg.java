package com.lanbelor.susi.security.cfg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**<pre>
 * issues assertions locally (see TokenIssuerUtil), signed with a key of a key store:
 *  issuer            the Issuer of the assertions (mandatory)
 *  subject           the subject NameID (or a value resolver child with key 'subject')
 *  keyStore          the key store file (JKS, .p12/.pfx: PKCS12) (mandatory)
 *  keyStorePassword  its password, keyAlias the alias of the key (default: the first key), keyPassword (default keyStorePassword)
 *  lifeTime          the validity of an assertion (default "5.min", see SUtil.toMillis)
 *  audience          an audience restriction (optional)
 * </pre>
 */
public class TokenIssuerCfg extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private transient PrivateKey key;
	private transient X509Certificate cert;
	private long lifeTime;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		getAttrValNotNull("issuer");
		getAttrValNotNull("keyStore");
		try {
			lifeTime = SUtil.toMillis(getAttrVal("lifeTime", "5.min"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to parse lifeTime of " + buildCfgHierarchyInfo(), e);
		}
	}

	public long lifeTime() {
		return lifeTime;
	}

	public PrivateKey key() throws Exception {
		load();
		return key;
	}

	public X509Certificate certificate() throws Exception {
		load();
		return cert;
	}

	private synchronized void load() throws Exception {
		if (key != null) return;
		String file = getAttrVal("keyStore");
		char[] pwd = getAttrVal("keyStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance(file.endsWith(".p12") || file.endsWith(".pfx") ? "PKCS12" : "JKS");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pwd);
		}
		String alias = getAttrVal("keyAlias", null);
		if (alias == null)
			for (String a : java.util.Collections.list(ks.aliases()))
				if (ks.isKeyEntry(a)) {
					alias = a;
					break;
				}
		String keyPwd = getAttrVal("keyPassword", null);
		cert = (X509Certificate) ks.getCertificate(alias);
		key = (PrivateKey) ks.getKey(alias, keyPwd == null ? pwd : keyPwd.toCharArray());
	}
}
