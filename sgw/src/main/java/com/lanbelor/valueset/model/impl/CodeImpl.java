/*
 * Wraps a code entry (a CI) as a value-set Code and links it to at most one parent ValueSet. The
 * parent is attached through setValueSet or the deprecated setRefParent. codeSystem, codingScheme
 * and toString then reach through that link to the ValueSet and its CodeSystem. Most other
 * accessors read the entry's own key, display, value or attributes.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CodeImpl extends CI 
	implements Serializable, Code
{	
	/**
	 * One list shared by every instance, filled once when the class loads, so it always starts
	 * with "key" then "code".
	 */
	private static List<String> keys = new ArrayList<String>();
	static {
		keys.add("key");
		keys.add("code");
	}
	/**
	 * Hands back the shared static list itself, so every instance reports the same two names.
	 */
	public List<String> alternativeKeyAttribute() 
	{
		return keys;
	}

	
	
	private static final long serialVersionUID = 3705298676817391629L;
	
	/** the parent ValueSet
	 */
	private ValueSet valueSet = null;
		
	
	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#valueSet()
	 */
	public ValueSet valueSet() 
	{
		return valueSet;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#codeSystem()
	 */
	public CodeSystem codeSystem() 
	{
		// Needs a linked ValueSet; while unlinked, calling valueSet() on null throws
		// NullPointerException.
		return valueSet().getCodeSystem();
	}
	
	
	/* falls back to the ValueSet's codingScheme attribute, then to the CodeSystem code */
	public String codingScheme() 
	{
		String codeCS = getAttrVal("codingScheme");
		// With no codingScheme attribute and no ValueSet linked, the method returns null. If the
		// ValueSet also lacks the attribute, the CodeSystem code is used.
		if(codeCS == null && valueSet() != null)
		{
			codeCS = valueSet().getAttrVal("codingScheme");
			if(codeCS == null) 
				codeCS = valueSet().getCodeSystem().code();
		}
		return codeCS;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		CodeSystem cs = null;
		
		try
		{
			// Reaching the code system only when linked keeps an unlinked code printable, with
			// "unknown" in place of the missing names.
			if(valueSet() != null) cs = codeSystem();
		
			if(cs == null )
				return "Code ["+buildCfgHierarchyInfo()+" '"+this.display()+"'] VS ["+(valueSet() != null? valueSet().getKey() : "unknown")+"] CS [unknown]";
				
			return "Code ["+buildCfgHierarchyInfo()+" '"+this.display()+"'] VS ["+valueSet().getKey()
			+"] CS ["+cs.buildCfgHierarchyInfo()+" '"+cs.code()+"' '"+cs.name()+"']";
		}
		catch(Throwable t) 
		{
			// Any failure while building the text is printed, and its message is returned in place
			// of the description.
			t.printStackTrace();
			return t.getMessage();
		}
	}	
	

	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#code()
	 */
	public String code()
	{
		return getKey();
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#display()
	 */
	public String display()
	{
		return getDisplay();
	}
	
	
	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#value()
	 */
	public String value()
	{
		return getValue();
	}


	/* (non-Javadoc)
	 * @see com.lanbelor.valueset.model.interfaces.Code#classification()
	 */
	public String classification()
	{
		return getAttrVal("classification");
	}


	public Code reCreate()
	{
		// The copy gets the attributes returned by getAttributes() but no ValueSet link, so it can
		// be linked anew.
		CodeImpl newCode = new CodeImpl();
		newCode.setAttributes(getAttributes());
		return newCode;
	}


	void setValueSet(ValueSet valueSet) throws CodeSystemException
	{
		// Linking is refused only when both the current and the new ValueSet are non-null. Passing
		// null unlinks, so moving a code needs null first.
		if(valueSet != null && this.valueSet != null)
			throw new CodeSystemException("Code '"+buildCfgHierarchyInfo()+"' can only be linked to one ValueSet => actVS :"+valueSet().buildCfgHierarchyInfo()+", newVS :"+valueSet.buildCfgHierarchyInfo());
		
		this.valueSet = valueSet;
	}


	@Deprecated
	public void setRefParent(CodeObject cob) throws CodeSystemException
	{
		// The cast throws ClassCastException when the object is not a ValueSet.
		setValueSet((ValueSet) cob);
	}

}
