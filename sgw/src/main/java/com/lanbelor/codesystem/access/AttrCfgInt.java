/*
 * Reads an Integer attribute from a CodeObject or, failing that, from the first direct child that
 * has it. COBCfgValueBase then resolves, defaults and validates the result. Unlike the Boolean and
 * String readers, it has a single constructor, which takes a CodeObject.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

public class AttrCfgInt extends AttrCfgBase<Integer>{
    
    private String attrName;
    
    public AttrCfgInt(String attrName, CodeObject fromCOB,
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
    protected Integer readValue(CodeObject obj) throws CodeSystemException {
        
        String val = obj.getAttrVal(attrName, null);
        // Integer.valueOf throws NumberFormatException for text that is not a decimal integer,
        // such as "" or "1.5", and it is not caught here.
        if(val != null)
            return Integer.valueOf(val);
        
        if(obj.getChilds()!=null) {
            for(CodeObject cob : obj.getChilds()) {
                String val2 = cob.getAttrVal(attrName, null);
                if(val2!=null)
                    return Integer.valueOf(val2);
            }
        }
        
         
        
        return null;
    }

}
