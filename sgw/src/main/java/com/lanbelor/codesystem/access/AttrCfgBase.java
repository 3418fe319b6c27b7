/*
 * Shared base for the attribute readers in this package: it keeps the attribute name and hands
 * everything else to COBCfgValueBase, so a subclass only has to supply readValue. The three
 * constructors take the owner as a CodeObject, a Class or an element-name string, matching the
 * three base constructors. Each one builds the ident as "Attribute:" followed by the name.
 */
package com.lanbelor.codesystem.access;

/**
 * Base for all AttributeValue COB access
 */
public abstract class AttrCfgBase<A> extends COBCfgValueBase<A> {
	
    
	private String attrName;
	
	
	public AttrCfgBase(String attrName,CodeObject fromCOB, COBCfgValueResolver resolver,
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String description) {
	    
        super(fromCOB,  resolver,defValue, mandatory,cacheValue, "Attribute:" + attrName, description);
        this.attrName = attrName;
		
	    
	}
	
    
    public AttrCfgBase(String attrName,Class fromCOB, COBCfgValueResolver resolver,
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String description) {
        
        super(fromCOB,  resolver,defValue, mandatory,cacheValue, "Attribute:" + attrName, description);
        this.attrName = attrName;
        
        
    }
    
    public AttrCfgBase(String attrName,String fromCOB, COBCfgValueResolver resolver,
            Object defValue,
            boolean mandatory, 
            boolean cacheValue,            
            String description) {
        
        super(fromCOB, resolver,defValue, mandatory,cacheValue, "Attribute:" + attrName, description);
        this.attrName = attrName;
        
        
    }
    
    /**
     * AttrCfgBool and AttrCfgStr look the attribute up through this getter, because the field is
     * private here.
     */
    public String attrName() {
        return attrName;
    }

}
