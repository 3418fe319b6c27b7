package com.lanbelor.wstrust;

/**
 * A validate target of this type makes RequestSecurityToken emit a ConsentRetrieve.
 */
public interface ConsentRetrieveAdapter {

    String getPatientId();

    String getSignedDocId();
}
