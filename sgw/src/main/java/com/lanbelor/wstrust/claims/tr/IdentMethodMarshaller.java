/*
 * Writes IdentMethod text content, reusing the inherited string marshaller unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

public class IdentMethodMarshaller extends XSStringMarshaller {

}
