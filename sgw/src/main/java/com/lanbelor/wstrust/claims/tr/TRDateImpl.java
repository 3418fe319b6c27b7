/*
 * Implements TRDate on the library dateTime type, storing a DateTime value with no extra logic.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSDateTimeImpl;

public class TRDateImpl extends XSDateTimeImpl implements TRDate{

	protected TRDateImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
	}

}
