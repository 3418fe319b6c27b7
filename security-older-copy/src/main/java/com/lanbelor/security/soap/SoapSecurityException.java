package com.lanbelor.security.soap;

/**
 * Checked exception for this package. The SAML token builder throws it when OpenSAML's marshaller
 * factory or marshaller is missing.
 */
public class SoapSecurityException extends Exception {

	private static final long serialVersionUID = -644874202895076595L;

	/**
     * Constructor.
     */
    public SoapSecurityException() {
        super();
    }

    /**
     * Constructor.
     * @param message message
     */
    public SoapSecurityException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * @param cause cause
     */
    public SoapSecurityException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor.
     * @param message message
     * @param cause cause
     */
    public SoapSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
