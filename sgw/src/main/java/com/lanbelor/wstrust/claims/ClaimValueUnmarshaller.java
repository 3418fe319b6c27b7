package com.lanbelor.wstrust.claims;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

/**
 * A thread safe Unmarshaller for {@link ClaimValue} objects.
 */
public class ClaimValueUnmarshaller extends XSStringUnmarshaller {

}
