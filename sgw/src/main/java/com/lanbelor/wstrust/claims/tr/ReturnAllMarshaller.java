/*
 * Writes the ReturnAll boolean value as element text, inherited unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSBooleanMarshaller;

public class ReturnAllMarshaller extends XSBooleanMarshaller {

}
