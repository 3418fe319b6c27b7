/*
 * Creates a Citizen model with class code CIT and, where the concrete type carries one, a
 * political nation holding the given code. The nation is instantiated per type through an
 * instanceof chain, then filled generically through the Citizen interface.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.COCTMT030007UVCitizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Nation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Nation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Nation;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Nation;
import com.lanbelor.hl7v3.ws.interfaces.Citizen;

/**
 * Helper Class to generate Citizen  HL7 models
 *
 */
public class CitizenshipCreator {

	/**
	 * Create a citizenship
	 * @param code an {@link CD} Code 
	 * @param clazz the model type
	 * @return an Citizen instance
	 * @throws InvalidFieldException if the instantiation or filling of the model failed
	 */

	public static <C extends Citizen> C createCitizenship(CD code, Class<C> clazz) throws InvalidFieldException{

		C ret = null;

		try {
			// A null clazz or null code returns null without instantiating anything.
			if(clazz != null && code != null){
				ret = clazz.newInstance();

				//mandatory
				ret.getClassCode().add("CIT");

				// Only the four PRPAMT types get a nation here; COCTMT030007UVCitizen and any
				// other type are left without one.
				if (ret instanceof PRPAMT201301UV02Citizen ){
					((PRPAMT201301UV02Citizen)ret).setPoliticalNation(new PRPAMT201301UV02Nation());
				} else if (ret instanceof PRPAMT201302UV02Citizen ){
					((PRPAMT201302UV02Citizen)ret).setPoliticalNation(new PRPAMT201302UV02Nation());
				} else if (ret instanceof PRPAMT201303UV02Citizen) {
					((PRPAMT201303UV02Citizen)ret).setPoliticalNation(new PRPAMT201303UV02Nation());
				} else if (ret instanceof PRPAMT201310UV02Citizen){
					((PRPAMT201310UV02Citizen)ret).setPoliticalNation(new PRPAMT201310UV02Nation());
				} else if (ret instanceof COCTMT030007UVCitizen){
					//no political nation
				} 	

				// Without a nation the code argument is not stored anywhere, so such a citizen
				// ends up with only its class code.
				if(ret.getPoliticalNation() != null){
					ret.getPoliticalNation().setDeterminerCode("INSTANCE");
					ret.getPoliticalNation().getClassCode().add("NAT");
					ret.getPoliticalNation().setCode(code);
				}
			}
			return ret;
		} catch (Exception e) {
			// Instantiation failures and runtime errors are rewrapped as InvalidFieldException.
			throw new InvalidFieldException(e);
		}
	}
}
