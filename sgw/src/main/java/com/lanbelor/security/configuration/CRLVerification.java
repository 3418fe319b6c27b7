/*
 * Exposes two CRL settings: whether to verify, and whether a fetch failure is an error.
 */
package com.lanbelor.security.configuration;

public interface CRLVerification 
{
	public boolean isVerify();
	public boolean errorIfUnableToFetchCRL();
}
