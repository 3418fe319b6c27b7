package com.lanbelor.codesystem.model;

/**
 * Kind of a code object; decides how it is indexed (see COBClassModel).
 */
public enum COBType {
	CodeItem, CodeList, CodeProperty, CodeSystem
}
