package com.lanbelor.translog.log.msg;

import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;

/**<pre>
 * creates the transaction logs of a service: type (e.g. Backend), device (host), actor (service),
 * written to the log4j category "STL.&lt;type&gt;.&lt;actor&gt;".
 * </pre>
 */
public class STLFac {

	private final String type;
	private final String device;
	private final String actor;
	private final STLActorInstance actorInstance;

	public STLFac(String type, String device, String actor) {
		this(type, device, actor, null, null);
	}

	public STLFac(String type, String device, String actor, STLActorInstance actorInstance, STLCurrentThreadPolicy threadPolicy) {
		this.type = type;
		this.device = device;
		this.actor = actor;
		this.actorInstance = actorInstance;
	}

	public String getType() { return type; }
	public String getDevice() { return device; }
	public String getActor() { return actor; }

	protected String category() {
		return "STL." + type + "." + (actorInstance != null ? actorInstance.toString() : actor);
	}

	/** a new transaction log with a new context id */
	public STL create() {
		return new STL(category(), null);
	}
}
