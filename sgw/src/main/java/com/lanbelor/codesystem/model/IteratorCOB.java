package com.lanbelor.codesystem.model;

import java.util.Iterator;
import java.util.List;

/**
 * Iterator over code objects. next() returns null at the end instead of throwing.
 */
public interface IteratorCOB<T> extends Iterator<T>, Iterable<T> {

	/**
	 * The objects not yet returned by next().
	 */
	public List<T> getList();
}
