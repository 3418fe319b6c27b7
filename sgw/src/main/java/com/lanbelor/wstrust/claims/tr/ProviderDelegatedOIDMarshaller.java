/*
 * Writes the string value as element text, inherited unchanged.
 */
package com.lanbelor.wstrust.claims.tr;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

public class ProviderDelegatedOIDMarshaller extends XSStringMarshaller {

}
