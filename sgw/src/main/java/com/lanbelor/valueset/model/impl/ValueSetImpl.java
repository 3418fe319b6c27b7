package com.lanbelor.valueset.model.impl;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.valueset.model.interfaces.CodeSystem;
import com.lanbelor.valueset.model.interfaces.ValueSet;

/**
 * ValueSet element: links its Code children to itself.
 */
public class ValueSetImpl extends CI implements ValueSet
{
	private static final long serialVersionUID = 1L;

	public CodeSystem getCodeSystem()
	{
		return getCS() instanceof CodeSystem ? (CodeSystem) getCS() : null;
	}

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		linkCodes(this);
	}

	/**
	 * links the Code children of the set to it; a Code already linked to another set throws
	 */
	static void linkCodes(ValueSet set) throws CodeSystemException
	{
		if (set.getChilds() == null)
			return;
		for (CodeObject c : set.getChilds())
		{
			if (c instanceof CodeImpl && ((CodeImpl) c).valueSet() != set)
				((CodeImpl) c).setValueSet(set);
		}
	}
}
