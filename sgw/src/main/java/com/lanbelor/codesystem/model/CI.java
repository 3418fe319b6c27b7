/*
 * Defines the CodeItem kind of COB. Both constructors fix the COB type to COBType.CodeItem, and
 * the two getCPText overloads pass straight through to COB without adding any behaviour of their
 * own.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.HashMap;

/**
 * CodeItem (CI) implementation of a {@code CodeObject}.
 */
public class CI extends COB implements CodeItem {

    private static final long serialVersionUID = 8323969870406162558L;

    /**
     * Descriptor for the 'key' attribute with owner name "CodeItem". CL declares a counterpart
     * with the same help text under owner "CodeList", and both pass true as the fifth argument
     * where the CodeObject attribute descriptors pass false.
     */
    public static final AttrCfgStr ATTR_KEY = new AttrCfgStr("key", "CodeItem", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, false,
            "The attribute 'key' identifies indexed COBs like CodeList and CodeItem. Depending on the type of COB the key must be unique inside the entire CS or within the parent COB. If the key is used within a CodeProperty the key is a normal not indexed attribute. If no key attribute is provided some COBs are using other attributes to identify the COB - e.g the Link are using the link attribute if NO key attribute is found. If no attribute defined as key is found in the COB the element name of the COB is used as key.");

    public CI() {
        super(COBType.CodeItem);
    }

    /**
     * Builds an item from a parsed attribute map and the owning code system, handing both to the
     * COB constructor together with the CodeItem type.
     */
    public CI(HashMap<String, String> attributes, SpiritCodeSystem cs) {
        super(COBType.CodeItem, attributes, cs);
    }

    @Override
    public String getCPText(String key) throws CodeSystemException {
        return super.getCPText(key);
    }

    @Override
    public String getCPText(String key, String defaultValue) throws CodeSystemException {
        return super.getCPText(key, defaultValue);
    }

}
