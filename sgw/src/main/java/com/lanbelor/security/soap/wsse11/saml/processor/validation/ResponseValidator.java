/*
 * Declares an empty class with no fields or methods.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

public class ResponseValidator 
{
	 
}
