package com.lanbelor.susi.core.filter;

import java.util.List;
import java.util.regex.Pattern;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * checks a value read from a message:
 *  attribute  where the value is read from (e.g. an HL7 v2 terser path; read by the caller)
 *  value      a regular expression the whole value must match (none: every value matches);
 *             a missing value is checked as ""
 *  mandatory  true: a missing/empty value is not valid (default false)
 * A list of values is valid if each of them is.
 * </pre>
 */
public class ValueValidator extends CP {

	private static final long serialVersionUID = 1L;

	/** selects the ValueValidator children of an object */
	public static final COBIteratorFilter COB_FILTER_VALUE_VALIDATORS = new COBIteratorFilterClass(ValueValidator.class);

	private String attribute;
	private Pattern pattern;
	private boolean mandatory;

	public ValueValidator() {
		super();
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		attribute = getAttrVal("attribute");
		String regex = getAttrVal("value");
		try {
			pattern = regex == null ? null : Pattern.compile(regex);
		} catch (Exception e) {
			throw new CodeSystemException("no valid regular expression '" + regex + "' in " + buildCfgHierarchyInfo(), e);
		}
		mandatory = getAttrValBool("mandatory", false);
	}

	public String attribute() {
		return attribute;
	}

	public void attribute(String attribute) {
		this.attribute = attribute;
	}

	/** validate(value, stl, true) */
	public boolean validate(Object value, STL stl) throws SException {
		return validate(value, stl, true);
	}

	/** @param throwError true: a not valid value is an SException, false: false */
	public boolean validate(Object value, STL stl, boolean throwError) throws SException {
		if (value instanceof List) {
			List<?> l = (List<?>) value;
			if (l.isEmpty()) return validateOne(null, stl, throwError);
			for (Object o : l)
				if (!validateOne(o == null ? null : o.toString(), stl, throwError)) return false;
			return true;
		}
		return validateOne(value == null ? null : value.toString(), stl, throwError);
	}

	private boolean validateOne(String value, STL stl, boolean throwError) throws SException {
		String v = value == null ? "" : value;
		String error = null;
		if (mandatory && v.length() == 0)
			error = "mandatory value of '" + attribute + "' is missing";
		else if (pattern != null && !pattern.matcher(v).matches())
			error = "value '" + v + "' of '" + attribute + "' does not match '" + pattern.pattern() + "'";
		if (error == null) {
			if (stl.shouldLog().trace()) stl.trace(buildCfgHierarchyInfo() + " - value '" + v + "' is valid");
			return true;
		}
		if (throwError) throw new SException(SExceptionInfo.ValueNotValid, error, buildCfgHierarchyInfo());
		if (stl.shouldLog().debug()) stl.debug(buildCfgHierarchyInfo() + " - " + error);
		return false;
	}
}
