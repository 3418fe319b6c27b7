/*
 * Wraps a code system fetched from CSStoreImpl by name and language. Every constructor throws
 * CodeSystemNotExistsException when the store returns null, so a constructed CSAccess always holds
 * a non-null cs. Two constructors use the shared store from instance(); the one taking a
 * COBClassModelLoaderPolicy uses the store that newCsStoreImpl returns for that policy. The static
 * helpers query the shared store for existence or load state without building a wrapper.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemNotExistsException;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;
import com.lanbelor.cs.store.CSStoreImpl;

/**
 * gives access to a CS and ensures on creation that it exists
 */
public class CSAccess<A extends SpiritCodeSystem> {
	
	
	
	private A cs = null;
	
	
	@SuppressWarnings("unchecked")
	public CSAccess(CodeSystemDef csDef, String lang) throws CodeSystemException {
		
		if(csDef == null)
			throw new IllegalArgumentException("Given CodeSystemDef to create CSAccess for is NULL!");
			
		
		// The store is looked up by csDef.name(), while the error message prints csDef itself.
		this.cs = (A)CSStoreImpl.instance().getCS(csDef.name(), lang);
		
		if(this.cs == null)
			throw new CodeSystemNotExistsException("CS with name '" + csDef + "' not found - used lang :" + lang);
		
		
	}
	
	@SuppressWarnings("unchecked")
	public CSAccess(String csDef, String lang, COBClassModelLoaderPolicy loadPolicy) throws CodeSystemException {
		
		if(csDef == null)
			throw new IllegalArgumentException("Given CodeSystemDef to create CSAccess for is NULL!");
			
		
		// Uses the store returned by newCsStoreImpl for loadPolicy instead of the shared instance.
		this.cs = (A)CSStoreImpl.newCsStoreImpl(loadPolicy).getCS(csDef, lang);
		
		
		if(this.cs == null)
			throw new CodeSystemNotExistsException("CS with name '" + csDef + "' not found - used lang :" + lang);
		
		
	}
	
	
	@SuppressWarnings("unchecked")
	public CSAccess(String csName, String lang) throws CodeSystemException {
		
		
		
		this.cs = (A)CSStoreImpl.instance().getCS(csName, lang);
		
		if(this.cs == null)
			throw new CodeSystemNotExistsException("CS with name '" + csName + "' not found - used lang :" + lang);
		
		
	}
	
	
	public static boolean csExists(CodeSystemDef codeSystem) throws CodeSystemException {
		
		if(codeSystem == null)
			throw new IllegalArgumentException("Given CodeSystemDef to check existence for is NULL!");
		
		
		// Existence is checked separately from loading; csLoaded queries loaded() for the same
		// name.
		return CSStoreImpl.instance().exists(codeSystem.name());
		
	}
	
	
	public static boolean csExists(String codeSystem) throws CodeSystemException {
		
		if(codeSystem == null)
			throw new IllegalArgumentException("Given CodeSystemDef to check existence for is NULL!");
		
		
		return CSStoreImpl.instance().exists(codeSystem);
		
	}
	
	
	public static boolean csLoaded(CodeSystemDef codeSystem) throws CodeSystemException {
		
		if(codeSystem == null)
			throw new IllegalArgumentException("Given CodeSystemDef to check if loaded is NULL!");
		
		
		return CSStoreImpl.instance().loaded(codeSystem.name());
		
	}
	
	
	public A cs() {
		return cs;
	}

}
