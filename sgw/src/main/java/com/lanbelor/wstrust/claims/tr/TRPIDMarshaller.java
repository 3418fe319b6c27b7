package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

/**
 * Reuses XSStringMarshaller unchanged to write the element's text content.
 */
public class TRPIDMarshaller extends XSStringMarshaller
{

}
