/*
 * Exposes the class name and display name of a client implementation.
 */
package com.lanbelor.security.configuration;

public interface SAMLV2XACMLV2Configuration {

    String getClientImplementationClassname();
    String getClientImplementationDisplay_name();


}
