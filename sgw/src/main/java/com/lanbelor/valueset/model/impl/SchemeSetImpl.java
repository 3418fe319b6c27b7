/*
 * A code list element whose children are its Codes. After initialization each child Code is linked
 * back to this set. Lookups by code go through getCI: code returns null when nothing fits, and
 * codeNN throws instead.
 */
package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.model.CL;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.ValueSet;

/**
 * SchemeSet element: the code list of one scheme; it is the ValueSet of its Codes.
 */
public class SchemeSetImpl extends CL implements SchemeSet, ValueSet
{
	private static final long serialVersionUID = 1L;

	public CodeSystem getCodeSystem()
	{
		// Null when the owning code system is not a value set CodeSystem, so callers must check
		// the result.
		return getCS() instanceof CodeSystem ? (CodeSystem) getCS() : null;
	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// Uses the same helper as ValueSetImpl, so Codes of a SchemeSet and Codes of a ValueSet
		// point to their set in the same way.
		ValueSetImpl.linkCodes(this);
	}

	public IteratorCOB<Code> iteratorCodes()
	{
		return new IteratorCOBImpl<Code>(Code.class, getChilds());
	}

	public IteratorCOB<Code> iteratorCodesFilter(COBIteratorFilter filter)
	{
		// Both filters apply: only Code children pass, and of those only the ones that the
		// caller's filter accepts.
		return new IteratorCOBImpl<Code>(getChilds(), new COBIteratorFilter[] { new COBIteratorFilterClass(Code.class), filter });
	}

	/**
	 * the Code with the code, or null
	 */
	public Code code(String code) throws CodeSystemException
	{
		Object c = getCI(code);
		// An item found under the key that is not a Code counts as absent.
		return c instanceof Code ? (Code) c : null;
	}

	public Code codeNN(String code) throws CodeSystemException
	{
		Code c = code(code);
		if (c == null)
			throw new CodeSystemItemNotFoundException("Code '" + code + "' not found in " + buildCfgHierarchyInfo());
		return c;
	}

	/**
	 * the key of the set
	 */
	public String scheme()
	{
		return getKey();
	}
}
