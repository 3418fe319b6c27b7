/*
 * Checks that every data reference from signature processing points at one expected XPath, and
 * fails on the first mismatch.
 */
package com.lanbelor.security.soap.wsse11;

import java.util.ArrayList;

import org.apache.wss4j.dom.WSDataRef;
import org.w3c.dom.Document;

public class SoapMessageURIResolver {

	
	/**
	 * XPaths must match expectedXpath exactly; the soap document is never read, and an empty list
	 * passes.
	 */
	public synchronized static void checkPartSigned(ArrayList<WSDataRef> uris,Document soap,String expectedXpath) throws RewriteAttackDetectedException {
		int size = uris.size();
		for (int i = 0; i < size; i++) {
			WSDataRef data = uris.get(i);
			String actual = data.getXpath();
			if (!actual.equals(expectedXpath)) {
				throw new RewriteAttackDetectedException("The expected signature was: "+expectedXpath+" but found in "+actual);
			}
		}
	}

	
}
