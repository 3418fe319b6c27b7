package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

/**
 * Reuses XSStringUnmarshaller unchanged to read the element's text content.
 */
public class TRStatusUnmarshaller extends XSStringUnmarshaller
{

}
