/*
 * Combines several filters with a logical AND; IteratorCOBImpl builds one from its array of
 * filters.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.Arrays;

/**
 * Matches if all of its filters match.
 */
public class COBIteratorFilterGroup extends COBIteratorFilter {

	private COBIteratorFilter[] filters;

	public COBIteratorFilterGroup(COBIteratorFilter[] filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(CodeObject c) {
		// Stops at the first filter that rejects; an empty array matches every object.
		for (COBIteratorFilter f : filters) {
			if (!f.matches(c))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "?" + Arrays.toString(filters);
	}
}
