package com.lanbelor.exception;

/** prefixes put in front of exception texts to name the part that raised them */
public enum ExceptionPrefix {
	PIXV3Client;
}
