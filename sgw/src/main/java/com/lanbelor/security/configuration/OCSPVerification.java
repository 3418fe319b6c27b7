/*
 * Exposes a single switch that tells whether OCSP checking should be performed.
 */
package com.lanbelor.security.configuration;

public interface OCSPVerification 
{
	public boolean isVerify();
}
