package com.lanbelor.translog.log.obj;

/** the instance (e.g. the service key) a transaction log is written for */
public class STLActorInstance {

	private final String instance;

	public STLActorInstance(String instance) {
		this.instance = instance;
	}

	@Override
	public String toString() {
		return instance;
	}
}
