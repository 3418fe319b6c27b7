/*
 * Mutable holder for a policy id string and its returnHistory flag. It does no validation: the id
 * may be null, and returnHistory defaults to false until it is set.
 */
package com.lanbelor.wstrust.claims.tr;

public class PolicyIdContainer {

    private String id;
    private boolean returnHistory;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public boolean isReturnHistory() {
        return returnHistory;
    }

    public void setReturnHistory(boolean returnHistory) {
        this.returnHistory = returnHistory;
    }


    public String toString() {
        return "PolicySetIdContainer [id=" + id + ", returnHirstory=" + returnHistory + "]";
    }

}
