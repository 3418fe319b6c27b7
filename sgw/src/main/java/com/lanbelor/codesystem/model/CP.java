package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.access.SpiritCodeSystem;

import java.util.HashMap;

/**
 * CodeProperty (CP) implementation of a {@code CodeObject}: not indexed, may carry text content.
 */
public class CP extends COB implements CodeProperty {

	private static final long serialVersionUID = 1L;

	public CP() {
		super(COBType.CodeProperty);
	}

	public CP(HashMap<String, String> attributes, String content, SpiritCodeSystem cs) {
		super(COBType.CodeProperty);
		init(attributes, content, null, cs);
	}
}
