package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.valueset.model.interfaces.CodeSystem;

/**
 * Code system of value sets (impl class of the value set CodeSystemDefs). Registers the value set elements:
 * SchemeSet and ValueSet hold Code and IntCode elements.
 */
public class SchemeSetSystemImpl extends CS implements CodeSystem
{
	private static final long serialVersionUID = 1L;

	static
	{
		COBClassModel.instance().addClassDef("SchemeSet", SchemeSetImpl.class, "a code list of the codes of one scheme, indexed in the whole code system by its key (the scheme)");
		COBClassModel.instance().addClassDef("ValueSet", ValueSetImpl.class, "a set of codes, indexed in its parent by its key");
		COBClassModel.instance().addClassDef("Code", CodeImpl.class, "a code of a SchemeSet or ValueSet; 'code' (or 'key') is its code, 'display' its name, 'codingScheme' its coding scheme if not that of the set or code system");
		COBClassModel.instance().addClassDef("IntCode", IntCodeImpl.class, "a Code whose code is a number");
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run (the value set elements for
	 * code systems of another class, e.g. the TRS contact types of the SGW).
	 */
	public static void init()
	{
	}

	public String code()
	{
		return getAttrVal("code");
	}

	public String name()
	{
		return getName();
	}
}
