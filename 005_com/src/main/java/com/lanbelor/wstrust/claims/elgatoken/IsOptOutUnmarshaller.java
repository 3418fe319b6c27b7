package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.schema.impl.XSBooleanUnmarshaller;

public class IsOptOutUnmarshaller extends XSBooleanUnmarshaller
{
    protected void processElementContent(XMLObject xmlObject, String elementContent) {
        IsOptOut rcd = (IsOptOut)xmlObject;
        XSBooleanValue xsbv = new XSBooleanValue();
        // Boolean.valueOf gives true only for "true" in any letter case; "1", padded text or null
        // content give false, never null.
        xsbv.setValue(Boolean.valueOf(elementContent));
        rcd.setValue(xsbv);
    }
}
