package com.lanbelor.generalpurpose.utils.id;

import java.util.UUID;

/** ids as random GUIDs */
public class IDGeneratorGUID implements IDGenerator {

	private static final IDGeneratorGUID instance = new IDGeneratorGUID();

	public static IDGenerator instance() {
		return instance;
	}

	@Override
	public String generate() throws IDGeneratorException {
		return UUID.randomUUID().toString();
	}
}
