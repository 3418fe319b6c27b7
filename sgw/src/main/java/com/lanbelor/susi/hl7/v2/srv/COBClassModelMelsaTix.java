/*
 * Registers the HL7 v2 server configuration elements with the shared COBClassModel, each under its
 * element name together with a description text. The registration runs once, in the static block,
 * when the class is first loaded. init() is the call that triggers that load, so it has to run
 * before these names can be found in the model.
 */
package com.lanbelor.susi.hl7.v2.srv;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;
import com.lanbelor.susi.hl7.v2.client.COBClassModelVeldaVio;
import com.lanbelor.susi.hl7.v2.srv.filter.V2AddressFilter;
import com.lanbelor.susi.hl7.v2.srv.filter.V2ByteFilter;
import com.lanbelor.susi.hl7.v2.srv.filter.V2Filter;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2DateResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2MRGResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2PIDResolver;
import com.lanbelor.susi.hl7.v2.srv.resolver.V2ValueResolver;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2Transaction;

/** instance this is the class model for this component and library
 * 
 * @see COBClassModel
 */
public class COBClassModelMelsaTix
{
	/**
	 * A static initialiser runs at most once per class loader, so repeated init() calls never
	 * register the definitions twice.
	 */
	static
	{
		// ********************************************************************
		// initialisation of base classes
		// ********************************************************************
		COBClassModelSusi.init();
		// The base models are initialised first in the same way, so the SUSI and V2 client
		// definitions are registered before this component's definitions.
		COBClassModelVeldaVio.init();

		// ********************************************************************
		// initialisation of this component
		// ********************************************************************
		COBClassModel.instance().addClassDef("V2Server", V2Server.class, "the V2Server is a V2Service listening for HL7 v2 messages (MLLP) on 'port' (optional 'bindAddress'); its V2Transaction and V2Service children are selected by their filters");
		// Each call maps an element name to its implementing class and a description. V2Service
		// and V2Transaction can nest under a V2Server, and on each level their filters must pick
		// exactly one of them for a received message.
		COBClassModel.instance().addClassDef("V2Service", V2Service.class, "the V2Service groups V2Transactions (and V2Services) of a V2Server; its filters select it for a received message");
		COBClassModel.instance().addClassDef("V2Transaction", V2Transaction.class, "Multiple V2Transaction instances can be added either to a V2Server or V2Service instance. All Filters like for V2Server or V2Service instances can also be used for the V2Transaction. The used filters must select exactly one instance for the received message.");
		// The three filter registrations select a service or transaction for a message by field
		// value, by sender address or by raw bytes.
		COBClassModel.instance().addClassDef("V2Filter", V2Filter.class, "selects by HL7 v2 values: 'attribute' (terser path like '/MSH-9-1') with 'value' (regular expression) and/or ValueValidator/V2ValueValidator children");
		COBClassModel.instance().addClassDef("V2AddressFilter", V2AddressFilter.class, "selects by the remote address of the sender: 'value' is a regular expression");
		COBClassModel.instance().addClassDef("V2ByteFilter", V2ByteFilter.class, "selects if the received message contains the bytes of 'value'");
		// The resolvers read values from the request: a field by SEG-field path, a timestamp as
		// milliseconds, or a patient id from PID-3 or from MRG-1 chosen by domain.
		COBClassModel.instance().addClassDef("V2ValueResolver", V2ValueResolver.class, "resolves the value at 'attribute' (SEG-field[-component[-subcomponent]]) of the request");
		COBClassModel.instance().addClassDef("V2DateResolver", V2DateResolver.class, "resolves the HL7 timestamp at 'attribute' as milliseconds");
		COBClassModel.instance().addClassDef("V2PIDResolver", V2PIDResolver.class, "resolves a patient id (PID-3) of the request, chosen by domainFilter/domainList");
		COBClassModel.instance().addClassDef("V2MRGResolver", V2MRGResolver.class, "resolves a merge patient id (MRG-1) of the request, chosen by domainFilter/domainList");
	}

	/**
	 * Empty on purpose. Calling it only forces the class to load, and that runs the static
	 * registration above.
	 */
	public static void init()
	{
		// nothing to do
	}
}
