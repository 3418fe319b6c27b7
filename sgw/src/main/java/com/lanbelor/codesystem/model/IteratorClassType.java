package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * Iterates the objects of a list that are instances of the class.
 */
public class IteratorClassType<T> extends IteratorCOBImpl<T> {

	public IteratorClassType(Class<?> clazz, List<? extends CodeObject> cobs) {
		super(clazz, cobs);
	}
}
