package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01Person;
import com.lanbelor.hl7v3.ws.common.COCTMT090103UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090103UV01Person;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.AssignedPerson;
import com.lanbelor.hl7v3.ws.interfaces.OperatorPerson;

/**
 * Helper Class to generate AssignedPerson HL7 models
 *
 */
public class AssignedPersonCreator {
	/**
	 * Create an assigned person  in its simpler expression (ID and/or name)
	 * @param operatorId the ID to be set (optional)
	 * @param operatorName the name of the person (optional)
	 * @param clazz the model type
	 * @return an AssignedPerson instance
	 * @throws InvalidFieldException if instantiation failed
	 */
	public static <A extends AssignedPerson> A createAssignedPerson(II operatorId, EN operatorName,  Class<A> clazz) throws InvalidFieldException{

		// Null unless clazz and at least one of id or name is given; AuthorOrPerformerCreator
		// relies on the id alone with a null name.
		A ret = null;

		try {
			if(clazz != null && (operatorId != null || operatorName != null)){
				ret = clazz.newInstance();
				ret.setClassCode("ASSIGNED");

				if(operatorId != null)
					ret.getId().add(operatorId);

				if(operatorName != null){

					// The person is created per model version, each through its own object
					// factory, before the shared fields are set through OperatorPerson.
					if( ret instanceof COCTMT090100UV01AssignedPerson){
						COCTMT090100UV01Person person = new COCTMT090100UV01Person();
						((COCTMT090100UV01AssignedPerson)ret).setAssignedPerson(ObjectFactories.pixmanagerObjectFactory.createCOCTMT090100UV01AssignedPersonAssignedPerson(person));
					}else if(ret instanceof COCTMT090103UV01AssignedPerson){
						COCTMT090103UV01Person person = new COCTMT090103UV01Person();
						((COCTMT090103UV01AssignedPerson)ret).setAssignedPerson(ObjectFactories.peconsumerObjectFactory.createCOCTMT090103UV01AssignedPersonAssignedPerson(person));
					}


					((OperatorPerson)ret.getAssignedPerson().getValue()).setDeterminerCode("INSTANCE");
					((OperatorPerson)ret.getAssignedPerson().getValue()).getClassCode().add("PSN");
					((OperatorPerson)ret.getAssignedPerson().getValue()).getName().add(operatorName);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}
}
