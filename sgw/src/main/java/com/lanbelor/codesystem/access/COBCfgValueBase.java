/*
 * Resolves one configured value from a tree of CodeObjects. A subclass's readValue inspects a
 * single node, and value() decides which nodes to ask and in what order, then applies the default,
 * the mandatory check and an optional cache. Each constructor also registers the instance with
 * COBClassModel through addCfgValues on the class or element info of its owner. Once a value is
 * cached, every later call returns it, whichever CodeObject is passed.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.COBModelClassNotFound;
import com.lanbelor.codesystem.exception.CSMandatoryValueIsNullException;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;

/**
 * Helper class to get values from anywhere in COB
 * 
 * just extend and impl readValue()
 */
public abstract class COBCfgValueBase<ReturnValue> {
	
	
	/**
	 * Sets the node order value() uses. Parents means following getParent up to the root; children
	 * means a depth-first walk of getChilds.
	 */
	public enum COBCfgValueResolver {
		
		/**
		 * IF Read value from this COB only  *
		 */
		COB_ONLY,		
		
		/**
		 * IF attribute value is not leaf node take value from parent  *
		 */
		COB_AND_PARENTS,
		
		/**
		 * IF attribute value is not leaf node, take value from child  *
		 */
		COB_AND_CHILD,
		
		/**
		 * IF attribute value is not leaf node, take value from child / if still not found from parents  *
		 */
		COB_AND_CHILD_AND_PARENT,
		
		/**
		 * IF attribute value is not leaf node, take value from parents / if still not found from child  *
		 */
		COB_AND_PARENT_AND_CHILD
		
		;
	}
	
	/**
	 * Sentinel stored in the cache for a resolved null, so a cached null can be told apart from a
	 * field that was never filled, which is also null.
	 */
	public static final Object nullObject = new Object();

	private CodeObject fromCOB;	
	
	private COBCfgValueResolver resolver;
	private Object defValue;
	private boolean mandatory;
	private boolean cacheValue;
	private String ident;
	private String description;
	
	
	/**
	 * Holds the cached result, or nullObject for a cached null. It stays null while caching is off
	 * and before the first value() call.
	 */
	private Object chachedValue;
	
	/**
	 * use only after  {@link #value(CodeObject)} was called one time   
	 */
	public ReturnValue cachedValue() {
		return (ReturnValue)chachedValue;
	}

	/**
	 * Stores the result only when cacheValue is true, swapping null for nullObject so that value()
	 * does not re-read it.
	 */
	void chachedValue(Object chachedValue) {
		if(cacheValue) {
			if(chachedValue == null)
				chachedValue = nullObject;
			this.chachedValue = chachedValue;
		}
	}

	public COBCfgValueBase(CodeObject fromCOB, COBCfgValueResolver resolver,
			Object defValue,
			boolean mandatory,
			boolean cacheValue,
			String ident,
			String description) {
		
		
		if(fromCOB == null) throw new IllegalArgumentException("COB is null");
		this.fromCOB = fromCOB;
		this.resolver=resolver;
		this.defValue = defValue;
		this.mandatory = mandatory;		
		this.ident=ident;
		this.cacheValue = cacheValue;
		this.description=description;
		
		// This combination is rejected because the default replaces a null before the mandatory
		// check runs, so the check could never fire.
		if(defValue != null && mandatory)
			throw new IllegalArgumentException("defValue NOT null and mandatory is true in " + toString());
		
		try {
			
			// Looks up the model entry by the COB's element name and adds this value to it while
			// holding the entry's lock, so concurrent registrations on one entry do not
			// interleave. COBModelClassNotFound is rethrown as a RuntimeException.
			COBClassModel.COBElementInfo info = COBClassModel.instance().
					classForElementName(fromCOB.getElemName(), 
							true, 
							COBClassModelLoaderPolicy.COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION);
			
			
			synchronized(info) {
				
				if(info == null)
					throw new IllegalArgumentException("COBElementInfo is null for '" + fromCOB.getElemName() 
							+ "', did you call COBClassModel.instance().addClassDef ?");
				
				
				info.addCfgValues(this);
				
			}
		} catch (COBModelClassNotFound e) {			
			throw new RuntimeException(e);			
		}
		
		
	}
	
	
	public COBCfgValueBase(Class<CodeObject> cobClass, COBCfgValueResolver resolver,
                           Object defValue,
                           boolean mandatory,
                           boolean cacheValue,
                           String ident,
                           String description) {
	    
	    
	    if(cobClass == null) throw new IllegalArgumentException("cobClass is null");
        this.resolver=resolver;
        this.defValue = defValue;
        this.mandatory = mandatory;     
        this.ident=ident;
        this.cacheValue = cacheValue;
        this.description=description;
        
        if(defValue != null && mandatory)
            throw new IllegalArgumentException("defValue NOT null and mandatory is true in " + toString());
        
        try {
            
            // Here the entry is found by class name, and any exception raised while looking it up
            // or registering is wrapped in a RuntimeException.
            COBClassModel.COBClassInfo info = COBClassModel.instance().classInfo( cobClass.getName());
                        
            synchronized(info) {
                
                if(info == null)
                    throw new IllegalArgumentException("COBClassInfo is null for '" + cobClass.getName() 
                            + "', did you call COBClassModel.instance().addClassDef ?");
                
                
                info.addCfgValues(this);
                
            }
        } catch (Exception e) {         
            throw new RuntimeException(e);          
        }
        
	    
	}
	
	
	
	public COBCfgValueBase(String cobElement, COBCfgValueResolver resolver,
                           Object defValue,
                           boolean mandatory,
                           boolean cacheValue,
                           String ident,
                           String description) {
        
        
        if(cobElement == null) throw new IllegalArgumentException("cobClass is null");
        this.resolver=resolver;
        this.defValue = defValue;
        this.mandatory = mandatory;     
        this.ident=ident;
        this.cacheValue = cacheValue;
        this.description=description;
        
        if(defValue != null && mandatory)
            throw new IllegalArgumentException("defValue NOT null and mandatory is true in " + toString());
        
        try {
            
            COBClassModel.COBElementInfo info = COBClassModel.instance().
                    classForElementName(cobElement, 
                            true, 
                            COBClassModelLoaderPolicy.COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION);
            
            
            synchronized(info) {
                
                if(info == null)
                    throw new IllegalArgumentException("COBElementInfo is null for '" + cobElement 
                            + "', did you call COBClassModel.instance().addClassDef ?");
                
                
                info.addCfgValues(this);
                
            }
        } catch (COBModelClassNotFound e) {         
            throw new RuntimeException(e);          
        }
        
        
    }
	
	
	@Override
	public String toString() {
		return "COBCfgValue '" + ident + "' for COB '" + 
				
				"', resolver  '" + resolver + "',  mandatory '" + mandatory + "', cacheValue :" + cacheValue;
	}
	
	public ReturnValue value(CodeObject cob) throws CodeSystemException {
		
		// With caching on, the first stored result skips all resolution, even when a different cob
		// is passed later.
		Object value = cachedValue();
		
		
		if(value != null) {
			
			// The sentinel maps back to null without re-reading, so a value once resolved as
			// missing stays missing.
			if(value.equals(nullObject))
				return null;
			
			return (ReturnValue)value;
		}
		
		
		if(resolver == COBCfgValueResolver.COB_ONLY) {
			
			value = readValue(cob);
			
		}
		else if(resolver==COBCfgValueResolver.COB_AND_CHILD) {
			
			value = resolverChild(cob);
			
		}
		else if(resolver == COBCfgValueResolver.COB_AND_PARENTS) {
			
			value = resolverParent(cob);
			
		}
		else if(resolver == COBCfgValueResolver.COB_AND_CHILD_AND_PARENT) {
			
			// If cob's subtree, including cob itself, yields nothing, cob and its ancestors are
			// tried next, so cob is read twice.
			value = resolverChild(cob);
			if(value == null)
				value = resolverParent(cob);
			
		}
		else if(resolver == COBCfgValueResolver.COB_AND_PARENT_AND_CHILD) {
			
			// This is the mirror order: cob and its ancestors first, then cob and its descendants.
			value = resolverParent(cob);
			if(value == null)
				value = resolverChild(cob);
			
		} else {
			throw new CodeSystemException("resolver not impl:"  + resolver());
		}
		
		// The default replaces only null; an empty list or array returned by a reader is kept.
		if(value == null)
			value = defValue;

		
		// Validation runs after the default is applied and before caching, so a failing mandatory
		// value throws and leaves the cache empty for a retry.
		validateMandatory(value);			
		
		chachedValue(value);
		
		return (ReturnValue)value;
	}
	

	/**
	 * shortcut for value(cob()); 
	 */
	public ReturnValue value() throws CodeSystemException {
		return value(cob());		
	}
	
	
	/**
	 * Walks depth-first in pre-order: the node, then each child's whole subtree in getChilds
	 * order, and the first non-null wins. Example: for A with children B (which has child D) and
	 * C, the order is A, B, D, C.
	 */
	private Object resolverChild(CodeObject obj) throws CodeSystemException {
		
		Object value = readValue(obj);
		if(value != null) return value;
			
		if(obj.getChilds()!=null) {
			
			for(CodeObject o : obj.getChilds()) {
				
				value = resolverChild(o);
				if(value != null) return value;
				
			}
			
		}
		
		
		return null;
	}
	
	/**
	 * Reads the node, then recurses through getParent until a value is found or the root is
	 * reached; the root's null parent ends the walk.
	 */
	private Object resolverParent(CodeObject obj) throws CodeSystemException {
		
        Object value = readValue(obj);
        if(value != null) return value;
            
        
        if(obj.getParent()!=null) {
        	
        	value = resolverParent(obj.getParent());
        	if(value != null) return value;
        	        	
        }
		
        
        return null;
	}
	
	protected void validateMandatory(Object value) throws CSMandatoryValueIsNullException {
		if(mandatory && value == null)
			throw new CSMandatoryValueIsNullException("for " + toString() );
	}
	
	/**
	 * Reads one node only. Null means not found here, which lets value() try other nodes and
	 * finally the default.
	 */
	protected abstract Object readValue(CodeObject obj) throws CodeSystemException;
	
	public String description() {
		return description;
	}

	public CodeObject cob() {
		return fromCOB;
	}
	
	public String ident() {
		return ident;
	}

	public boolean cacheValue() {
		return cacheValue;
	}

	public COBCfgValueResolver resolver() {
		return resolver;
	}

	public Object defValue() {
		return defValue;
	}

	public boolean mandatory() {
		return mandatory;
	}
	

}
