package com.lanbelor.translog.log.obj;

/** a named text content (e.g. a message) written to a transaction log */
public class STLContentString {

	private final String content;
	private final String name;

	public STLContentString(String content, String name) {
		this.content = content;
		this.name = name;
	}

	@Override
	public String toString() {
		return name + " :\n" + content;
	}
}
