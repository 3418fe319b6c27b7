package com.lanbelor.translog.log.obj;

import com.lanbelor.translog.log.msg.STL;

/** an exception that is only written to a transaction log (not thrown), e.g. to mark why a message is ignored */
public class STLException extends Exception {

	private static final long serialVersionUID = 1L;

	public STLException(Exception e) {
		super(e.getMessage(), e);
	}

	public void add(STL stl, STLLevel level) {
		stl.log(level, getMessage());
	}
}
