/*
 * Signals that an assertion ID was already recorded in the replay cache for the same issuer;
 * handlers catching SAMLConditionsException catch it too.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class RequestIsAReplayException extends SAMLConditionsException 
{
	private static final long serialVersionUID = -4912403588247743587L;

	public RequestIsAReplayException() 
	{
		super();
	}

	public RequestIsAReplayException(String message) 
	{
		super(message);
	}

	public RequestIsAReplayException(Throwable cause) 
	{
		super(cause);
	}

	public RequestIsAReplayException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
