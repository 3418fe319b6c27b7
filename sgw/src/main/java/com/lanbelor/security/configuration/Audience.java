/*
 * Supplies a single audience URI for audience restriction checks.
 */
package com.lanbelor.security.configuration;

import java.net.URI;

public interface Audience {

	URI getURI();

}
