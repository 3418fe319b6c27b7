package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Matches COBs whose 'active' attribute is not false.
 */
public class COBIteratorFilterActive extends COBIteratorFilter {

	@Override
	public boolean matches(CodeObject c) {
		return c.isActive();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}
}
