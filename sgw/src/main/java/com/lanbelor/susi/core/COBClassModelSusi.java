/*
 * Registers ten configuration element names in the shared COBClassModel, each with its
 * implementing class and a description, inside a static initializer, so the registration runs
 * once, when the class is loaded. init() has no body and exists so that callers, such as
 * SusiCfgImpl's static block, can force that load before any configuration is read.
 */
package com.lanbelor.susi.core;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.exception.SusiExceptionCOB;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.resource.domain.DomainImpl;
import com.lanbelor.susi.core.resource.domain.DomainsImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.threadpool.SusiThreadPool;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;

/** registers the generic SUSI configuration elements once, when this class is first loaded */
public final class COBClassModelSusi {

	static {
		// Every addClassDef below goes to this one model instance.
		COBClassModel m = COBClassModel.instance();
		m.addClassDef("SusiHandler", SusiHandler.class, "A handler step of a transaction; attribute 'class' names the handler class. Handlers run in configured order, phase='FINALIZE' at the end of every transaction.");
		m.addClassDef("SusiTransaction", SusiTransaction.class, "A transaction: its filters select it for a message (exactly one transaction of a service must match), its SusiHandler children are run.");
		m.addClassDef("SusiResource", SusiResourceImpl.class, "A generic resource.");
		m.addClassDef("WSE", WSEImpl.class, "A web service endpoint: url, connectTimeout, readTimeout.");
		m.addClassDef("Domain", DomainImpl.class, "A patient id domain: attribute 'id' is the assigning authority universal id.");
		m.addClassDef("Domains", DomainsImpl.class, "A list of Domain children.");
		m.addClassDef("ValueValidator", ValueValidator.class, "Validates the value at 'attribute' against the regular expression 'value'; mandatory='true' requires a value.");
		m.addClassDef("SusiThreadPool", SusiThreadPool.class, "A thread pool with 'threads' threads.");
		m.addClassDef("Exception", SusiExceptionCOB.class, "An exception info: code, display, level, prefix.");
		// Both Exception and Fault map to SusiExceptionCOB, so a configuration can use either
		// element name and get the same object type.
		m.addClassDef("Fault", SusiExceptionCOB.class, "equivalent to Exception");
	}

	/** Empty on purpose: calling it only forces the static block above to run. */
	public static void init() {
	}
}
