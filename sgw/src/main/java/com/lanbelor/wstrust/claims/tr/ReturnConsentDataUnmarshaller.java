package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.schema.impl.XSBooleanUnmarshaller;

public class ReturnConsentDataUnmarshaller extends XSBooleanUnmarshaller{

	protected void processElementContent(XMLObject xmlObject, String elementContent) {
		
		ReturnConsentData rcd = (ReturnConsentData)xmlObject;
		
		XSBooleanValue xsbv = new XSBooleanValue();
		
		// Trimmed content of "1" or "true" in any letter case gives true; anything else or null
		// content gives false, never null.
		xsbv.setValue( Boolean.valueOf(elementContent != null && ("1".equals(elementContent.trim()) || Boolean.parseBoolean(elementContent.trim()))));
		
		rcd.setValue(xsbv);
	}
}
