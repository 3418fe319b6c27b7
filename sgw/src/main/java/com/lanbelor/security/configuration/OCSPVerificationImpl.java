package com.lanbelor.security.configuration;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Registered under "OCSPVerification" by COBClassModelGenericSecurity. The attribute "verify"
 * (default false) switches the OCSP check on.
 */
public class OCSPVerificationImpl extends SusiResourceImpl implements OCSPVerification 
{
	private static final long serialVersionUID = -756130490505611485L;

	@Override
	public boolean isVerify() {
		return getAttrValBool("verify", false);
	}
}
