package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Set of Codes of a CodeSystem.
 */
public interface ValueSet extends CodeObject
{
	/**
	 * the CodeSystem the ValueSet belongs to, null if it is no value set code system
	 */
	public CodeSystem getCodeSystem();
}
