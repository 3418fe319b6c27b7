package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.schema.impl.XSStringImpl;

/**
 * Concrete implementation of {@link StateID}.
 */
public class StateIDImpl extends XSStringImpl implements StateID {

	  /**
     * Constructor. 
     * 
     * @param namespaceURI
     * @param elementLocalName
     * @param namespacePrefix
     */
	protected StateIDImpl(String namespaceURI, String elementLocalName,
			String namespacePrefix) {
		// Holds only the inherited string value and adds no state of its own.
		super(namespaceURI, elementLocalName, namespacePrefix);

	}

}
