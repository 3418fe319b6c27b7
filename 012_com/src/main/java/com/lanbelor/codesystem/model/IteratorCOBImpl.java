package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iterates the objects of a list that match a class or filters; the matching is done when the iterator is built.
 */
public class IteratorCOBImpl<T> implements IteratorCOB<T> {

	private final List<T> matches = new ArrayList<T>();
	private int pos = 0;

	public IteratorCOBImpl(Class<?> clazz, List<? extends CodeObject> cobs) {
		this(cobs, new COBIteratorFilter[] { new COBIteratorFilterClass(clazz) });
	}

	public IteratorCOBImpl(COBIteratorFilter filter, List<? extends CodeObject> cobs) {
		this(cobs, new COBIteratorFilter[] { filter });
	}

	/**
	 * An object is taken if all filters match it; a null list gives an empty iterator.
	 */
	@SuppressWarnings("unchecked")
	public IteratorCOBImpl(List<? extends CodeObject> cobs, COBIteratorFilter[] filters) {
		if (cobs == null)
			return;
		for (CodeObject c : cobs) {
			boolean ok = true;
			for (COBIteratorFilter f : filters) {
				if (!f.matches(c)) {
					ok = false;
					break;
				}
			}
			if (ok)
				matches.add((T) c);
		}
	}

	@Override
	public boolean hasNext() {
		return pos < matches.size();
	}

	@Override
	public T next() {
		return pos < matches.size() ? matches.get(pos++) : null;
	}

	@Override
	public List<T> getList() {
		return new ArrayList<T>(matches.subList(pos, matches.size()));
	}

	@Override
	public Iterator<T> iterator() {
		return this;
	}
}
