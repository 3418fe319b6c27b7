/*
 * Finds a CodeObject that matches a COBIteratorFilter, checking the given node and then its direct
 * children, and returns the matching object itself rather than an attribute. The filter's toString
 * becomes the ident, so the filter must not be null when constructing. Deeper search, the default
 * and caching come from COBCfgValueBase.value.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;

public class COBCfg<COBClass> extends COBCfgValueBase<COBClass>{
    
    
    private COBIteratorFilter filter;
    
    public COBCfg(COBIteratorFilter filter,CodeObject fromCOB, COBCfgValueResolver resolver,            
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String description) {
        
        super(fromCOB,  resolver,defValue, mandatory,cacheValue, filter.toString(), description); 
        this.filter = filter;
    }
    
    public COBCfg(COBIteratorFilter filter,Class fromCOB, COBCfgValueResolver resolver,          
                        Object defValue,
                        boolean mandatory, 
                        boolean cacheValue,            
                        String description) {
        
        super(fromCOB,  resolver,defValue, mandatory,cacheValue, filter.toString(), description);
        this.filter = filter;
    }
    
    public COBCfg(COBIteratorFilter filter,String fromCOB, COBCfgValueResolver resolver,          
                        Object defValue,
                        boolean mandatory, 
                        boolean cacheValue,            
                        String description) {
        
        super(fromCOB,  resolver,defValue, mandatory,cacheValue, filter.toString(), description);
        this.filter = filter;
    }
    

    @Override
    protected Object readValue(CodeObject obj) throws CodeSystemException {
                
        // The node itself is tested first, so when both the node and a child match, the node is
        // returned.
        if(filter.matches(obj)) return obj;
        
        if(obj.getChilds()!=null) {
            for(CodeObject cob : obj.getChilds()) {
                // Only the first matching child in getChilds order is returned; grandchildren are
                // reached only through the resolvers that walk children.
                if(filter.matches(cob))
                    return cob;
            }
        }
        
         
        
        return null;
    }

}
