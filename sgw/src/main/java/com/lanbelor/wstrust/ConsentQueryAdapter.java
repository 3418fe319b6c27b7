package com.lanbelor.wstrust;

/**
 * A validate target of this type makes RequestSecurityToken emit a ConsentQuery.
 */
public interface ConsentQueryAdapter {

    String getPatientId_ForConsentQuery();

    boolean isReturnConsentData();

    boolean isReturnSignedDoc();
}
