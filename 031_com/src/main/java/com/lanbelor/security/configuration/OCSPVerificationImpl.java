package com.lanbelor.security.configuration;

import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Registered under "OCSPVerification" by COBClassModelGenericSecurity. It reads no attributes from
 * the configuration.
 */
public class OCSPVerificationImpl extends SusiResourceImpl implements OCSPVerification 
{
	private static final long serialVersionUID = -756130490505611485L;

	@Override
	public boolean isVerify() {
		return false; //Not yet implemented
	}
}
