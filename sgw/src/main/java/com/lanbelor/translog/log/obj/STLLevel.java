package com.lanbelor.translog.log.obj;

import org.apache.log4j.Level;

/** the levels of the transaction log and the log4j level each is written with */
public enum STLLevel {
	TRACE(Level.TRACE), DEBUG(Level.DEBUG), INFO(Level.INFO), NOTICE(Level.INFO), WARN(Level.WARN),
	ERROR(Level.ERROR), CRITICAL(Level.FATAL), ALERT(Level.FATAL);

	private final Level log4j;

	STLLevel(Level log4j) {
		this.log4j = log4j;
	}

	public Level log4jLevel() {
		return log4j;
	}
}
