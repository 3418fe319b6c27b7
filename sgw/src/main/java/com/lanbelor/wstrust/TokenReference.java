/*
 * Holds a token's reference string and token type string. RequestSecurityToken copies these into a
 * wsse Reference's URI and ValueType when the object is a renew, cancel or validate target.
 */
package com.lanbelor.wstrust;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class TokenReference {

    private static final Logger logger = Logger.getLogger(TokenReference.class.getName());
    private String ref;
    private String tt;
    private LinkedList<String> usages;


    public void setReference(String string) {
        this.ref = string;
    }

    public String getReference() {
        return ref;
    }

    public void setTokenType(String string) {
        this.tt = string;
    }

    public String getTokenType() {
        return tt;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes to that list show
     * through getUsages.
     */
    public void setUsages(LinkedList<String> usage) {
        this.usages = usage;
    }

    public LinkedList<String> getUsages() {
        return usages;
    }
}
