/*
 * Code item that can be looked up by either its "key" or its "link" attribute, and that evaluates
 * the link attribute once code-system initialisation has run.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.ArrayList;
import java.util.List;

/**
 * code item with key and link as alternative key attributes
 */
public class Link extends CI {
	private static final long serialVersionUID = 1L;
	/**
	 * One static list is shared by every Link and returned as is, so changing it changes the keys
	 * of all instances.
	 */
	private static List<String> keys = new ArrayList<String>();
	static {
		keys.add("key");
		keys.add("link");
	}

	public static final AttrCfgStr ATRR_LINK = new AttrCfgStr("link", Link.class.getSimpleName(),
			COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, true, "");

	@Override
	public void afterInitCS() throws CodeSystemException {
		// Base initialisation runs first, before the link attribute is evaluated.
		super.afterInitCS();
		COBBaseCfgAttributes.ATTR_LINK.value(this);
	}

	@Override
	public List<String> alternativeKeyAttribute() {
		return keys;
	}
}
