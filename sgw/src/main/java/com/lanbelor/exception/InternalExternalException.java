package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfo;

/**<pre>
 * an exception with an internal cause (logged) and an external info (returned to the caller):
 * getInfo() is the external info, getCause() the internal exception.
 * </pre>
 */
public class InternalExternalException extends SException {

	private static final long serialVersionUID = 1L;

	public InternalExternalException(SException internal, SExceptionInfo external) {
		super(external, internal == null ? null : internal.getMessage(), internal == null ? null : internal.getLocation(), internal);
	}
}
