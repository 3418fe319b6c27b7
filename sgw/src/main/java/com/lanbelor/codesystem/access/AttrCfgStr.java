/*
 * Reads a String attribute from a CodeObject or from the first direct child that defines it,
 * treating an empty value as absent. COBCfgValueBase decides which further nodes are visited and
 * applies the default and the mandatory check to a null result.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

public class AttrCfgStr extends AttrCfgBase<String>{
    

    
    public AttrCfgStr(String attrName, CodeObject fromCOB,
            COBCfgValueResolver resolver,
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        
        
        
    }
    
    public AttrCfgStr(String attrName, Class fromCOB,
                      COBCfgValueResolver resolver,
                      Object defValue,
                      boolean mandatory, 
                      boolean cacheValue,            
                      String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        
        
        
    }
    public AttrCfgStr(String attrName, String fromCOB,
                      COBCfgValueResolver resolver,
                      Object defValue,
                      boolean mandatory, 
                      boolean cacheValue,            
                      String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        
        
        
    }
    
    @Override
    protected String readValue(CodeObject obj) throws CodeSystemException {
        
        String val = obj.getAttrVal(attrName(), null);
        // An empty own value returns null at once, so the children are not consulted and the
        // caller falls back to other nodes or the default.
        if(val != null) {
            if(val != null && val.length() == 0) return null;
            return val;
        }
        
        if(obj.getChilds()!=null) {
            for(CodeObject cob : obj.getChilds()) {
                String val2 = cob.getAttrVal(attrName(), null);
                // Children are checked in getChilds order. An empty value on an earlier child ends
                // the loop with null, so a later child holding "x" is never reached.
                if(val2 != null && val2.length() == 0) return null;
                if(val2 != null) return val2;
            }
            
        }
        
         
        
        return null;
    }

}
