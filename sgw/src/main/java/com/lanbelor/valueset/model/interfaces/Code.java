package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeItem;

public interface Code extends CodeItem
{
	/**
	 * In CodeImpl this is null until setValueSet has linked the Code.
	 */
	public ValueSet valueSet();
	
	/**
	 * returns the parent CodeSystem, which is the
	 * parent of the parent ValueSet.
	 * 
	 * @return the parent CodeSystem
	 */
	public CodeSystem codeSystem();

	
	/**
	 * CodeImpl returns the item's key here, so code and key are the same value.
	 */
	public String code();
	
	
	public String display();
	
	
	public String value();

	
	public String classification();

	
	/**
	 * returns the coding scheme for the code.<br>
	 * Checks for an attribute called codingScheme at Code-Level. If nothing is found there,
	 * the codingScheme will be read from an attribute called codingScheme of the ValueSet,
	 * and if nothing is found it will be the code of the CodeSystem in which the ValueSet of the Code is defined.
	 *
	 * @return the coding scheme
	 */
	public String codingScheme();

}
