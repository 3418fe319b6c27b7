/*
 * Validator that accepts any credential by returning null, without reading the credential or
 * request data and without throwing.
 */
package com.lanbelor.security.soap.wsse11;

import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.validate.Credential;
import org.apache.wss4j.dom.validate.Validator;

public class NilSAMLAssertionValidator implements Validator {

	public Credential validate(Credential cred, RequestData data)
			throws WSSecurityException {
		return null;
	}

}
