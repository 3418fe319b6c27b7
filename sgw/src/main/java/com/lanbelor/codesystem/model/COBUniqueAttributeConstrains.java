package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;

/**
 * Attributes that may be given only once: the default language of a code system ('lang' on the root of several files).
 */
public class COBUniqueAttributeConstrains {

	private static final COBUniqueAttributeConstrains instance = new COBUniqueAttributeConstrains();

	public static COBUniqueAttributeConstrains instance() {
		return instance;
	}

	/**
	 * Throws if a unique attribute that already has a value gets a different one.
	 */
	public void checkConstrains(COBType type, String attr, String oldVal, String newVal) throws CodeSystemException {
		if (type == COBType.CodeSystem && COBAttribute.lang.name().equals(attr) && oldVal != null && !oldVal.equals(newVal)) {
			throw new CodeSystemUniqueAttributeConstraintViolation("attribute '" + attr + "' of the code system is given twice: '" + oldVal
					+ "' and '" + newVal + "'");
		}
	}
}
