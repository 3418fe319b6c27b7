/*
 * Writes the TRDate DateTime value as xs:dateTime element text, inherited unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSDateTimeMarshaller;

public class TRDateMarshaller extends XSDateTimeMarshaller {

}
