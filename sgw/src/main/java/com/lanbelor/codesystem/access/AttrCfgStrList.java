/*
 * Reads an attribute as a String array through getAttrValStrgA, reading only the node handed in by
 * the resolver. The mandatory check is widened so that a zero-length array counts as missing.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CSMandatoryValueIsNullException;
import com.lanbelor.codesystem.exception.CodeSystemException;

public class AttrCfgStrList extends AttrCfgBase<String[]>{
	
    private String attrName;
	
    public AttrCfgStrList(String attrName, CodeObject fromCOB,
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
	protected String[] readValue(CodeObject cob) throws CodeSystemException {
	    
		return cob.getAttrValStrgA(attrName);
		
	}

    @Override
    protected void validateMandatory(Object value) throws CSMandatoryValueIsNullException {
        // A zero-length array is not null, so value() keeps it instead of the default, and it
        // fails here when the value is mandatory.
        if(mandatory() && (value == null || ((String[])value).length == 0))
            throw new CSMandatoryValueIsNullException("for " + toString() );
    }

}
