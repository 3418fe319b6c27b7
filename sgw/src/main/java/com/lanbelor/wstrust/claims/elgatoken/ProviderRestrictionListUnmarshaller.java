/*
 * Rebuilds ProviderRestrictionList from XML by putting each child ProviderRestriction into the
 * parent's unknown-children list. The list's attributes and text are handled by the WS-Trust
 * unmarshaller base class.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;

public class ProviderRestrictionListUnmarshaller extends AbstractWSTrustObjectUnmarshaller
{

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.opensaml.xml.io.AbstractXMLObjectUnmarshaller#processChildElement(org.opensaml
	 * .xml.XMLObject, org.opensaml.xml.XMLObject)
	 */
	protected void processChildElement(XMLObject parentXMLObject, XMLObject childXMLObject) throws UnmarshallingException 
	{
		ProviderRestrictionList sType = (ProviderRestrictionList) parentXMLObject;
		// Children of any other type fail this check and are dropped without an error.
		if (childXMLObject instanceof ProviderRestriction) 
		{
			ProviderRestriction s = (ProviderRestriction) childXMLObject;
			// The child goes into the parent's live list, which sets its parent. The order it was
			// added in becomes its position in getOrderedChildren.
			sType.getUnknownXMLObjects().add(s);
		}
	}
}
