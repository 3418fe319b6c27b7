package com.lanbelor.generalpurpose.utils.id;

/** creates unique ids (e.g. primary keys) */
public interface IDGenerator {

	String generate() throws IDGeneratorException;
}
