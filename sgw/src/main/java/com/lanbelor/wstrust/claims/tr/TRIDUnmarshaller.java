/*
 * Reuses XSStringUnmarshaller unchanged to read the element's text content.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class TRIDUnmarshaller extends XSStringUnmarshaller
{

}
