package com.lanbelor.security.soap;

import org.apache.wss4j.dom.WSDocInfo;
import org.w3c.dom.Document;

/**
 * WSDocInfo built from the given document.
 */
public class WSDocInfo_SPIRIT extends WSDocInfo {

	/**
	 * Adds nothing to WSDocInfo and only passes the document to its constructor.
	 */
	public WSDocInfo_SPIRIT(Document doc) {
		super(doc);
	}
	
	

}
