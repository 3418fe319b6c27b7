package com.lanbelor.security.signature.xml.dsg;

import java.net.URI;

/**
 * Utility class to refer to an object which needs to be digitally signed
 *
 */
public class SignableObject {
	public  URI documentUniqueID;
	public  byte[] documentHash;
	public  boolean isXml;
	public  String transformAlgorithm[];
}
