package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * Selects code objects, e.g. for the iterators and the config values.
 */
public abstract class COBIteratorFilter {

	public abstract boolean matches(CodeObject c);
}
