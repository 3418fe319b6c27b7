/*
 * Reads a Boolean attribute from a CodeObject. The object's own attribute wins; otherwise the
 * first direct child that carries the attribute supplies it. Deeper traversal, the default, the
 * mandatory check and caching come from COBCfgValueBase.value, which calls readValue on each node
 * its resolver visits.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

public class AttrCfgBool extends AttrCfgBase<Boolean>{
    

    
    public AttrCfgBool(String attrName,CodeObject fromCOB, COBCfgValueResolver resolver,
                       Object defValue,
                       boolean mandatory, 
                       boolean cacheValue,            
                       String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        
        
        
    }
    
    public AttrCfgBool(String attrName,Class fromCOB, COBCfgValueResolver resolver,
                       Object defValue,
                       boolean mandatory, 
                       boolean cacheValue,            
                       String description) {
        
        super(attrName,fromCOB,  resolver,defValue, mandatory,cacheValue, description);
        
        
    }
    
    public AttrCfgBool(String attrName,String fromCOB, COBCfgValueResolver resolver,
                       Object defValue,
                       boolean mandatory, 
                       boolean cacheValue,            
                       String description) {
        
        super(attrName,fromCOB, resolver,defValue, mandatory,cacheValue, description);
        
        
    }
    
    @Override
    protected Boolean readValue(CodeObject obj) throws CodeSystemException {
        
        // Passing null as the default lets a missing attribute be told apart from a present one,
        // so the lookup can fall through to the children.
        String val = obj.getAttrVal(attrName(), null);
        // Boolean.valueOf is true only for "true" in any letter case. Any other present text,
        // including an empty string, gives false rather than null, so it still ends the search.
        if(val != null)
            return Boolean.valueOf(val);
        
        if(obj.getChilds()!=null) {
            for(CodeObject cob : obj.getChilds()) {
                String val2 = cob.getAttrVal(attrName(), null);
                if(val2!=null)
                    return Boolean.valueOf(val2);
            }
        }
        
         
        
        return null;
    }

}
