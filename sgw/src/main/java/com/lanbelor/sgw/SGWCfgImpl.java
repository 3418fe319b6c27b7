/*
 * Registers the gateway service class under two keys, SpiritGateway and the alias SGW, then
 * initializes the external class models and adds a GDAIClient definition. All of this happens in a
 * static block, so it runs once, when the JVM first initializes this class. Code that looks up
 * these definitions must cause that initialization first.
 */
package com.lanbelor.sgw;

import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.COBClassModelMemCache;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v3.COBClassModelHL7V3;
import com.lanbelor.hpd.susi.GDAIClientResouce;
import com.lanbelor.susi.core.SusiCfgImpl;
import com.lanbelor.susi.enforce.COBClassModelEnforce;
import com.lanbelor.susi.hl7.client.COBClassModelHl7Client;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;
import com.lanbelor.trs.v2.COBClassModelBELMEFEN;
import com.lanbelor.xds.COBClassModelXDS;

/**
 * Adds no instance members, so its only effect is the static registration below.
 */
public class SGWCfgImpl extends SusiCfgImpl {

	//-- CONSTANTS --//
	private static final long serialVersionUID = 1L;
	
	//-- STATIC initializer
	static {
		// add and register this Service
		COBClassModel.instance().addClassDef("SpiritGateway", com.lanbelor.sgw.SpiritGateway.class,
   									  	"the main/APP service for the SGW");
		
		
		// register an alias for the same service
		COBClassModel.instance().addClassDef("SGW", com.lanbelor.sgw.SpiritGateway.class,
											"equivalent to SpiritGateway");
		
		// init&&register all external class models
		COBClassModelHl7Client.init();
		// The model inits run one after another in the order listed, and an exception in any of
		// them aborts class initialization.
		COBClassModelHL7V3.init();
		COBClassModelBELMEFEN.init();
		COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModelDBCache.init();
		COBClassModelMemCache.init();
		COBClassModelInfinispanCache.init();
		COBClassModelAuditClient.init();
		COBClassModelXDS.init();
		COBClassModelEnforce.init();
		// Added after all model inits, so it is the final definition this block registers.
		COBClassModel.instance().addClassDef("GDAIClient", GDAIClientResouce.class, "The client of the GDA index (HPD): a WSE child, searchBase.");
	}	
}
