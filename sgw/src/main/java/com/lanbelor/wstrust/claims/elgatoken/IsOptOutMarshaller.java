/*
 * Writes IsOptOut elements by reusing XSBooleanMarshaller unchanged.
 */
package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.schema.impl.XSBooleanMarshaller;

public class IsOptOutMarshaller extends XSBooleanMarshaller
{
}
