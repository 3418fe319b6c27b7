package com.lanbelor.codesystem.model;

/**
 * Code list of translations of one language: its code items carry the display of the COB with the same key.
 */
public class Language extends CL {

	private static final long serialVersionUID = 1L;

	public Language() {
		super();
	}
}
