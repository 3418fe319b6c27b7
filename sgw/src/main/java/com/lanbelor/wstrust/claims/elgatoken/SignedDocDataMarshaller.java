package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.schema.impl.XSStringMarshaller;

/**
 * A thread-safe Marshaller for {@link SignedDocData} objects.
 */
public class SignedDocDataMarshaller extends XSStringMarshaller {

}
