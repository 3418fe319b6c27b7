package com.lanbelor.security.ssl;

public class AuthSSLInitializationError extends Error
{  
	private static final long serialVersionUID = 7185809218572613649L;

	/** 
     * Creates a new AuthSSLInitializationError.
     */
    public AuthSSLInitializationError() {
        super();
    }
    
    /** 
     * Creates a new AuthSSLInitializationError
     * with the specified detail message.
     * 
     * @param message The exception detail message 
     */
    public AuthSSLInitializationError(String message) {
        super(message);
    }

}
