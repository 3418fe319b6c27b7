package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * Iterates the objects of a list that match the filter.
 */
public class IteratorCOBFilter<T> extends IteratorCOBImpl<T> {

	public IteratorCOBFilter(COBIteratorFilter filter, List<? extends CodeObject> cobs) {
		super(filter, cobs);
	}
}
