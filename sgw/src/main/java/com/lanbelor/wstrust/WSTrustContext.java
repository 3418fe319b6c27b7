/*
 * Mutable holder for the values of one WS-Trust request: token, request and act-as URIs, claims, a
 * dialect string, created and expires times, renew, cancel and validate targets and an assertion.
 * Every field starts as null, and the fields that have a setter change only through it, so a
 * caller fills in just the parts its request needs and reads the rest back as null. The renew,
 * cancel and validate targets are typed as Object, so the code that reads them decides their
 * element form. The claims object is held by reference, not copied, so claims added to it after
 * setClaims still show through getClaims.
 */
package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.util.List;

import org.joda.time.DateTime;
import org.opensaml.xml.XMLObject;

/**
 * The values of one WS-Trust RequestSecurityToken; {@link RequestSecurityToken} turns the ones that
 * are set into elements.
 */
public class WSTrustContext {

    private URI context;
    private URI tokenType;
    private URI requestType;
    private List<URI> appliesToList;
    private ElgaClaims claims;
    private String dialect;
    private DateTime created;
    private DateTime expires;
    private URI actAsWSSEReference;
    /**
     * Any object can be stored here, so a reader must cast it to the type it expects.
     */
    private Object renewTarget;
    private Object cancelTarget;
    private Object validateTarget;
    private XMLObject assertion;

    public URI getContext() {
        return context;
    }

    public URI getTokenType() {
        return tokenType;
    }

    public void setTokenType(URI tokenType) {
        this.tokenType = tokenType;
    }

    public URI getRequestType() {
        return requestType;
    }

    public void setRequestType(URI requestType) {
        this.requestType = requestType;
    }

    public List<URI> getAppliesToList() {
        return appliesToList;
    }

    public ElgaClaims getClaims() {
        return claims;
    }

    public void setClaims(ElgaClaims claims) {
        this.claims = claims;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public DateTime getCreated() {
        return created;
    }

    public void setCreated(DateTime created) {
        this.created = created;
    }

    public DateTime getExpires() {
        return expires;
    }

    public void setExpires(DateTime expires) {
        this.expires = expires;
    }

    public URI getActAsWSSEReference() {
        return actAsWSSEReference;
    }

    public void setActAsWSSEReference(URI actAsWSSEReference) {
        this.actAsWSSEReference = actAsWSSEReference;
    }

    public Object getRenewTarget() {
        return renewTarget;
    }

    public void setRenewTarget(Object renewTarget) {
        this.renewTarget = renewTarget;
    }

    public Object getCancelTarget() {
        return cancelTarget;
    }

    public void setCancelTarget(Object cancelTarget) {
        this.cancelTarget = cancelTarget;
    }

    public Object getValidateTarget() {
        return validateTarget;
    }

    public void setValidateTarget(Object validateTarget) {
        this.validateTarget = validateTarget;
    }

    public XMLObject getAssertion() {
        return assertion;
    }
}
