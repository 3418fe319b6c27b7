/*
 * Reads a ProviderOID's element text into its value, inherited unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

public class ProviderOIDUnmarshaller extends XSStringUnmarshaller{

}
