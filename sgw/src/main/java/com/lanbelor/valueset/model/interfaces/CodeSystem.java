package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.SpiritCodeSystem;

/**
 * Code system of value sets: the parent of the ValueSets, which hold the Codes.
 */
public interface CodeSystem extends SpiritCodeSystem
{
	/**
	 * the coding scheme of the code system (attribute 'code' of its root)
	 */
	public String code();

	/**
	 * the name of the code system
	 */
	public String name();
}
