/*
 * Registers V3Service in the shared COBClassModel under three names once, when this class is first
 * initialized, after running the SOAP and security init hooks.
 */
package com.lanbelor.hl7.v3;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.hl7.v3.service.V3Service;
import com.lanbelor.susi.security.COBClassModelSecurity;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

public final class COBClassModelHL7V3 {

   private COBClassModelHL7V3(){}

	static
	{
	   COBClassModelSoap.init();
		COBClassModelSecurity.init();
		COBClassModel.instance().addClassDef("V3Service", V3Service.class, "HL7 V3 service that can be used for PIX and PDQ actions");
		COBClassModel.instance().addClassDef("V3PIXService", V3Service.class, "same as V3Service but specific to PIX");
		COBClassModel.instance().addClassDef("V3PDQService", V3Service.class, " same as V3Service but specific to PDQ");
	}

	/**
	 * Has no body; calling it forces class initialization, so the static block runs on the first
	 * call and not again.
	 */
	public static void init() {}
}
