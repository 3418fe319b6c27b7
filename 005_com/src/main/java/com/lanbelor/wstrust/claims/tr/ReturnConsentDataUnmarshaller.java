package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.schema.impl.XSBooleanUnmarshaller;

public class ReturnConsentDataUnmarshaller extends XSBooleanUnmarshaller{

	protected void processElementContent(XMLObject xmlObject, String elementContent) {
		
		ReturnConsentData rcd = (ReturnConsentData)xmlObject;
		
		XSBooleanValue xsbv = new XSBooleanValue();
		
		// True only for "true" in any letter case; "1", empty or null text becomes false.
		xsbv.setValue( Boolean.valueOf(elementContent));
		
		rcd.setValue(xsbv);
	}
}
