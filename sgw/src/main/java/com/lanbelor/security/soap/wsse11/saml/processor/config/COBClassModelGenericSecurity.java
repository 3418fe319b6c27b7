/*
 * Registers three configuration class names with their implementation classes in the shared class
 * model, once, when this class first initialises.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

public class COBClassModelGenericSecurity {

	static {
	
		COBClassModelSusi.init();
		COBClassModel.instance().addClassDef("GenericSecurity", GenericSecurityConfigurationImpl.class, "GenericSecurity Descriptor");
		COBClassModel.instance().addClassDef("AudienceRestrictions", AudienceRestrictionConfigurationImpl.class, "Audience Restrictions");
		COBClassModel.instance().addClassDef("Audience", AudienceRestrictionAudienceConfigurationImpl.class, "Audience");
	}
	
	/**
	 * The empty body means calling it only forces class initialisation, which runs the static
	 * block.
	 */
	public static void init() {}
}
