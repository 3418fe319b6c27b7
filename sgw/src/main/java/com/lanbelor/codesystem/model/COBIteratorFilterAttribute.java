package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public class COBIteratorFilterAttribute extends COBIteratorFilter {

    private String attributeName;
    private String attributeValue;
    private String keyValue = null;
    private boolean useRegex = false;

    /**
     * Finds all elements where an attribute name has a defined attribute value. The value is matched using java regex (see - String.matches(regex)) if useRegex is true,
     * otherwise by equality.
     * 
     * @param attributeName
     * @param attributeValue
     * @param useRegex
     */
    public COBIteratorFilterAttribute(String attributeName, String attributeValue, boolean useRegex) {
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
        this.useRegex = useRegex;
    }

    /**
     * Finds all elements where a specific key and a defined attribute has a defined attribute value. The value is matched using java regex (see - String.matches(regex))
     * if useRegex is true, otherwise by equality.
     * 
     * @param keyValue
     * @param attributeName
     * @param attributeValue
     * @param useRegex
     */
    public COBIteratorFilterAttribute(String keyValue, String attributeName, String attributeValue, boolean useRegex) {
        this.keyValue = keyValue;
        this.attributeName = attributeName;
        this.attributeValue = attributeValue;
        this.useRegex = useRegex;
    }

    @Override
    public boolean matches(CodeObject c) {

        if (keyValue != null && !c.getKey().equals(keyValue)) {
            return false;
        }
        String v = c.getAttrVal(attributeName);

        if (v == null) {
            return false;
        }

        if (useRegex) {
            return v.matches(attributeValue);
        }

        return v.equals(attributeValue);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "?keyValue=" + keyValue + ", attributeName=" + attributeName + ", useRegex=" + useRegex + ", attributeValue :" + attributeValue;
    }
}
