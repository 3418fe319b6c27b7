package com.lanbelor.wstrust.claims;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

/**
 * A thread-safe Marshaller for {@link ClaimValue} objects.
 */
public class ClaimValueMarshaller extends XSStringMarshaller {

}
