package com.lanbelor.translog.log.obj;

/** the kind of the service a transaction log belongs to */
public enum STLType {
	Backend;
}
