/*
 * Reads an attribute as a List of strings through getAttrValStrgList, with no child lookup of its
 * own; the COBCfgValueBase resolver does any walking of children or parents. It also tightens the
 * mandatory check, so an empty list fails like a missing one.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CSMandatoryValueIsNullException;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.List;

public class AttrCfgStrArray extends AttrCfgBase<List<String>>{
    
    private String attrName;
    
    public AttrCfgStrArray(String attrName, CodeObject fromCOB,
            COBCfgValueResolver resolver,
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String logIdent,
            String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        this.attrName = attrName;
        
    }
    
    @Override
    protected List<String> readValue(CodeObject cob) throws CodeSystemException {
        
        return cob.getAttrValStrgList(attrName,null);
        
    }

    @Override
    protected void validateMandatory(Object value) throws CSMandatoryValueIsNullException {
        // An empty list is not null, so value() does not replace it with the default. It reaches
        // this check and throws when the value is mandatory.
        if(mandatory() && (value == null || ((List)value).size() == 0))
            throw new CSMandatoryValueIsNullException("for " + toString() );
    }

}
