package com.lanbelor.translog.xds;

import com.lanbelor.translog.soap.QuareTec;

/** the transaction log of an XDS transaction */
public class QuareTecXds extends QuareTec {

	public QuareTecXds(String category, String contextID) {
		super(category, contextID);
	}
}
