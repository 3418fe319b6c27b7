package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.obj.STLLevel;

/** a SOAP transaction log that writes every line to System.out (for tests and tools without log4j setup) */
public class QuareTecSysOut extends QuareTec {

	public QuareTecSysOut() {
		super("QuareTecSysOut", null);
	}

	@Override
	protected boolean isEnabled(STLLevel level) {
		return true;
	}

	@Override
	protected void log(STLLevel level, Object o, Throwable t) {
		System.out.println((level == null ? STLLevel.ERROR : level) + " " + prefix() + o);
		if (t != null) t.printStackTrace(System.out);
	}
}
