/*
 * Filters a list by runtime class into an eager copy and serves as both the iterator and its own
 * iterable.
 */
package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * iterates over the objects of a relation list that are of the given class
 */
abstract class XdsIteratorClass<T extends XdsObjBase> implements Iterator<T>, Iterable<T> {

	private final Iterator<T> it;

	@SuppressWarnings("unchecked")
	XdsIteratorClass(List<XdsObjBase> objects, Class<T> c) {
		List<T> list = new ArrayList<T>();
		for (XdsObjBase o : objects) {
			if (c.isInstance(o)) list.add((T) o);
		}
		it = list.iterator();
	}

	@Override
	public boolean hasNext() {
		return it.hasNext();
	}

	@Override
	public T next() {
		return it.next();
	}

	@Override
	public Iterator<T> iterator() {
		// Returning this means one for-each consumes it, and a second loop over the same instance
		// yields nothing.
		return this;
	}
}
