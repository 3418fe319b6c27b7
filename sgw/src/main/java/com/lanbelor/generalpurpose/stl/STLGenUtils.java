package com.lanbelor.generalpurpose.stl;

/** base type of the transaction logs (translog STL), so that general purpose utilities can take one */
public abstract class STLGenUtils {

	/** the id of the transaction the log is written for */
	public abstract String contextID();
}
