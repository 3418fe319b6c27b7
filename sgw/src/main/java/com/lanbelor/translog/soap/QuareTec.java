package com.lanbelor.translog.soap;

import com.lanbelor.translog.log.msg.STL;

/** the transaction log of a SOAP transaction */
public class QuareTec extends STL {

	public QuareTec() {
		super();
	}

	public QuareTec(String category, String contextID) {
		super(category, contextID);
	}
}
