package com.lanbelor.translog.xds;

import com.lanbelor.translog.log.msg.STLFac;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;

/** creates the transaction logs (QuareTecXds) of an XDS service */
public class STLFacSoapXds extends STLFac {

	/** @param unused not used (null) */
	public STLFacSoapXds(String type, String device, String actor, Object unused, STLActorInstance actorInstance, STLCurrentThreadPolicy threadPolicy) {
		super(type, device, actor, actorInstance, threadPolicy);
	}

	@Override
	public QuareTecXds create() {
		return new QuareTecXds(category(), null);
	}
}
