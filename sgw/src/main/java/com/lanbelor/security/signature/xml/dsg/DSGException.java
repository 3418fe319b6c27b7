package com.lanbelor.security.signature.xml.dsg;

/**
 * A custom Exception for the DSG signing and validation classes
 *
 */
public class DSGException extends Exception {

	private static final long serialVersionUID = 5786909107428528045L;

	public DSGException(){super();}
	
	public DSGException(String arg0) {
		super(arg0);
	}

	public DSGException(Throwable arg0) {
		super(arg0);
	}

	public DSGException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}
	
	

}
