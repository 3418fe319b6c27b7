package com.lanbelor.xds.parser.obj.values;

/**
 * A value read from XDS metadata by a tag.
 *
 * @param <T> type of the value
 */
public abstract class XdsValue<T> {

	private final T value;

	protected XdsValue(T value) {
		this.value = value;
	}

	public T value() {
		return value;
	}

	/** the value to compare/validate (e.g. the String of a slot, the code of a classification) */
	public Object toKeyObject() {
		return value;
	}

	/** the value handed outside the parser (cache, resolvers): Strings or a List of Strings */
	public Object toExternalObject() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
