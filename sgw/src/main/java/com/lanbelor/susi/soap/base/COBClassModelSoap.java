/*
 * Loading this class adds the SOAP server, service and transaction to the shared class model;
 * calling init() is how other code triggers that load.
 */
package com.lanbelor.susi.soap.base;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.susi.soap.SusiSoapTransaction;

/**
 * Registers the configuration elements of the SOAP services (server, services, transactions) once, when this class is first loaded.
 */
public class COBClassModelSoap {
	static {
		// The Susi base model's init runs before any SOAP definition is added.
		COBClassModelSusi.init();
		COBClassModel m = COBClassModel.instance();
		m.addClassDef("SusiSoapServer", SusiSoapServer.class, "The HTTP server of SOAP services: port (0: any free port), host (default all), path (default '/*'). The SOAP action of a request selects the child service with a transaction for it.");
		m.addClassDef("SusiSoapService", SusiSoapService.class, "A SOAP service: its SusiSoapTransaction children take the requests of their SOAP actions; errors are returned as SOAP faults.");
		m.addClassDef("SusiSoapTransaction", SusiSoapTransaction.class, "A SOAP transaction: action (the SOAP actions it takes, separated by ','), rspAction, rspNs, rspRootElem; its handlers create the response.");
	}

	/**
	 * Empty: the call only makes the JVM initialize the class, which runs the static block once;
	 * later calls do nothing.
	 */
	public static void init() {
	}
}
