package com.lanbelor.security.soap.wsse11;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Implements an empty callback handler for when only the 
 * default behaviour is expected, and no redefinition is required.
 * 
 */
public class DoNothingCallback implements CallbackHandler {

	/**
	 * Handle and do nothing.
	 */
	@Override
	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		
	}
}
