/*
 * Reads the CRL settings once, from the resource attributes "verify" and
 * "errorIfUnableToFetchCRL", in afterInitCS and returns the cached values afterwards.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

public class CRLVerificationImpl extends SusiResourceImpl implements CRLVerification
{
	private static final long serialVersionUID = 5847516405368564544L;
	private boolean isVerify;
	private boolean errorIfUnableToFetchCRL;
	
    /**
     * Until this runs, both getters return false, the Java default for the fields.
     */
    public void afterInitCS()throws CodeSystemException
    {
    	isVerify = getAttrValBool("verify");
    	errorIfUnableToFetchCRL = getAttrValBool("errorIfUnableToFetchCRL");
    }

	@Override
	public boolean isVerify() {
		return isVerify;
	}

	@Override
	public boolean errorIfUnableToFetchCRL() {
		return errorIfUnableToFetchCRL;
	}
}
