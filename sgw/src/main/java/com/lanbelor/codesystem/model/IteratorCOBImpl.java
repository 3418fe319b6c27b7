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
		this(new COBIteratorFilterClass(clazz), cobs);
	}

	/**
	 * An object is taken if all filters match it.
	 */
	public IteratorCOBImpl(List<? extends CodeObject> cobs, COBIteratorFilter[] filters) {
		this(new COBIteratorFilterGroup(filters), cobs);
	}

	/**
	 * An object is taken if the filter matches it; a null list gives an empty iterator.
	 */
	@SuppressWarnings("unchecked")
	public IteratorCOBImpl(COBIteratorFilter filter, List<? extends CodeObject> cobs) {
		if (cobs == null)
			return;
		for (CodeObject c : cobs) {
			if (filter.matches(c))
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
