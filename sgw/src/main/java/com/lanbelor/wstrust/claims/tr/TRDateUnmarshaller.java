/*
 * Parses TRDate element text into a DateTime value, inherited unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSDateTimeUnmarshaller;

public class TRDateUnmarshaller extends XSDateTimeUnmarshaller{

}
