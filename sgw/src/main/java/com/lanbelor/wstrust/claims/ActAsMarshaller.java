package com.lanbelor.wstrust.claims;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectMarshaller;

/**
 * A thread-safe Marshaller for {@link ActAs} objects; its only content is its child.
 */
public class ActAsMarshaller extends AbstractWSTrustObjectMarshaller {

}
