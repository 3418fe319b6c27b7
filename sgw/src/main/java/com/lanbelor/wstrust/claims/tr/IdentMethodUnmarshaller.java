/*
 * Unmarshals an IdentMethod by storing the element's text through setValue. The cast fails for any
 * object that is not an IdentMethod.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class IdentMethodUnmarshaller extends XSStringUnmarshaller {

	@Override
	protected void processElementContent(XMLObject xmlObject, String elementContent) {		
		IdentMethod im = (IdentMethod) xmlObject;
		im.setValue(elementContent);		
	}

}
