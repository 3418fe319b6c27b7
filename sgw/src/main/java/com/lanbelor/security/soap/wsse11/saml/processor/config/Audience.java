/*
 * Exposes one configured audience restriction entry as a parsed URI value.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import java.net.URI;

public interface Audience {

	URI getURI();
}
