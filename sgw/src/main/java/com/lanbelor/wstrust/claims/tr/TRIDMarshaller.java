/*
 * Reuses XSStringMarshaller unchanged to write the element's text content.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

public class TRIDMarshaller extends XSStringMarshaller
{

}
