package com.lanbelor.translog.log.obj;

/** a tagged value of a transaction, logged as is */
public class StringValueNotAnalysed {

	private final STLTag tag;
	private final String value;

	public StringValueNotAnalysed(STLTag tag, String value) {
		this.tag = tag;
		this.value = value;
	}

	@Override
	public String toString() {
		return tag + "=" + value;
	}
}
