package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * This class provides a base class on which specific callbacks can be implemented. A callback
 * is what a method uses to notify a container some specific operation is completed. This usually
 * means event inheritance => Not in Java!!
 */

public abstract class SAMLCallbacks
{
	
}
