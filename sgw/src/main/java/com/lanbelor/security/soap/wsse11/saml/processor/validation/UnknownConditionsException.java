/*
 * SAMLConditionsException subtype whose four constructors hand message and cause straight to the
 * superclass; it adds no state beyond the serialization id and a logger named after the class.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnknownConditionsException extends SAMLConditionsException
{
	private static final long serialVersionUID=-5962027370968226619L;
	private final static Logger logger=LogManager.getLogger(UnknownConditionsException.class
			.getName());

	public UnknownConditionsException()
	{
		super();
	}

	public UnknownConditionsException(String message)
	{
		super(message);
	}

	public UnknownConditionsException(Throwable cause)
	{
		super(cause);
	}

	public UnknownConditionsException(String message,Throwable cause)
	{
		super(message,cause);
	}
	
}
