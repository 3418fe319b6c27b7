package com.lanbelor.xds.parser.obj;

/**
 * a parent object and the association that makes it the parent
 */
public class XdsParent<T> {

    private final T parent;
    private final XdsAssoc assoc;

    public XdsParent(T parent, XdsAssoc assoc) {
        this.parent = parent;
        this.assoc = assoc;
    }
}
