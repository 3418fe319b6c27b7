/*
 * Defines the CodeList kind of COB, which CS also extends through the package-private type
 * constructor. Every child lookup (getCI, getCL, getCPs and both getCPText overloads) first runs
 * _checkLoaded. A list whose loaded flag is false is therefore requested from COB by its own key
 * before the inherited lookup runs. The loaded and touched accessors simply forward to COB.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * CodeList (CL) implementation of a {@code CodeObject}. Access methods make sure the list is loaded before delegating.
 */
public class CL extends COB implements CodeList, Serializable {

    private static final long serialVersionUID = -1169211392995099307L;

    public static final AttrCfgStr ATTR_KEY = new AttrCfgStr("key", "CodeList", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, false,
            "The attribute 'key' identifies indexed COBs like CodeList and CodeItem. Depending on the type of COB the key must be unique inside the entire CS or within the parent COB. If the key is used within a CodeProperty the key is a normal not indexed attribute. If no key attribute is provided some COBs are using other attributes to identify the COB - e.g the Link are using the link attribute if NO key attribute is found. If no attribute defined as key is found in the COB the element name of the COB is used as key.");

    public CL() {
        super(COBType.CodeList);
    }

    /**
     * Lets a subclass choose another COB type while keeping the load-on-access lookups; CS passes
     * COBType.CodeSystem here.
     */
    CL(COBType type) {
        super(type);
    }

    @Override
    public boolean isLoaded() {
        return super.isLoaded();
    }

    @Override
    public void setLoaded(boolean loaded) {
        super.setLoaded(loaded);
    }

    @Override
    public boolean isTouched() {
        return super.isTouched();
    }

    @Override
    public void setTouched(boolean loaded) {
        super.setTouched(loaded);
    }

    /**
     * If this COB is not loaded yet, it is requested by its own key so that it gets loaded.
     */
    private void _checkLoaded() throws CodeSystemException {
        if (!isLoaded()) {
            // Calls super.getCL rather than this.getCL because the override below calls
            // _checkLoaded again, so while the flag stays false that path would recurse without
            // end.
            super.getCL(getKey());
        }
    }

    /**
     * All five lookups follow the same check-then-delegate order. A new lookup added here needs
     * the _checkLoaded call first to behave like the others.
     */
    @Override
    public CodeItem getCI(String key) throws CodeSystemException {
        _checkLoaded();
        return super.getCI(key);
    }

    @Override
    public String getCPText(String key) throws CodeSystemException {
        _checkLoaded();
        return super.getCPText(key);
    }

    @Override
    public String getCPText(String key, String defaultValue) throws CodeSystemException {
        _checkLoaded();
        return super.getCPText(key, defaultValue);
    }

    @Override
    public ArrayList<CodeProperty> getCPs(String key) throws CodeSystemException {
        _checkLoaded();
        return super.getCPs(key);
    }

    @Override
    public CodeList getCL(String key) throws CodeSystemException {
        _checkLoaded();
        return super.getCL(key);
    }
}
