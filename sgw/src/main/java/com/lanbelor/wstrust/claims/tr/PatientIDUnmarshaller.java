/*
 * Reads PatientID text content, reusing the inherited string unmarshaller unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class PatientIDUnmarshaller extends XSStringUnmarshaller {

}
