package com.lanbelor.xds.filter;

import com.lanbelor.susi.core.filter.ValueValidator;

/**
 * A filter for XDS documents.
 */
public class XdsDocFilter extends ValueValidator {

	/**
	 * The class adds no members of its own; all filtering behaviour comes from ValueValidator.
	 */
	private static final long serialVersionUID = 1L;
}
