/*
 * Selects code objects that are instances of one Java class or its subclasses; IteratorCOBImpl
 * uses it to pick objects by type.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public class COBIteratorFilterClass extends COBIteratorFilter {

	private Class<?> clazz;

	public COBIteratorFilterClass(Class<?> clazz) {
		this.clazz = clazz;
	}

	@Override
	public boolean matches(CodeObject c) {
		// A null object never matches, since isInstance returns false for null.
		return clazz.isInstance(c);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "?class=" + clazz.getName();
	}
}
