package com.melvitro.dto.filter;

/** One condition: the field (by index of the DTO), the SQL comparison operator and the value (a statement parameter). */
public class FilterValue {

	private final int fieldIndex;
	private final String operator;
	private final Object value;

	public FilterValue(int fieldIndex, String operator, Object value) {
		this.fieldIndex = fieldIndex;
		this.operator = operator;
		this.value = value;
	}

	public int fieldIndex() {
		return fieldIndex;
	}

	public String operator() {
		return operator;
	}

	public Object value() {
		return value;
	}
}
