package com.lanbelor.wstrust.claims.elgatoken;

import org.opensaml.xml.schema.impl.XSStringUnmarshaller;

/**
 * A thread safe Unmarshaller for {@link SignedDocData} objects.
 */
public class SignedDocDataUnmarshaller extends XSStringUnmarshaller {

}
