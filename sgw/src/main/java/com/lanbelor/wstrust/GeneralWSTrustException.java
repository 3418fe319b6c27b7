package com.lanbelor.wstrust;

/**
 * Thrown when a WS-Trust message cannot be built.
 */
public class GeneralWSTrustException extends Exception {

    private static final long serialVersionUID = 1L;

    public GeneralWSTrustException(String message) {
        super(message);
    }

    public GeneralWSTrustException(String message, Throwable cause) {
        super(message, cause);
    }
}
