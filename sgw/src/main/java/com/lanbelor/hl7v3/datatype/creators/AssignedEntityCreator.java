package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.COCTMT090000UV01AssignedEntity;
import com.lanbelor.hl7v3.ws.common.COCTMT090000UV01Organization;
import com.lanbelor.hl7v3.ws.common.COCTMT090000UV01Person;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01AssignedEntity;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01Organization;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01Person;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.AssignedEntity;
import com.lanbelor.hl7v3.ws.interfaces.OperatorPerson;
import com.lanbelor.hl7v3.ws.interfaces.Organization;


/**
 * Helper Class to generate AssignedEntity  HL7 models
 *
 */
public class AssignedEntityCreator {

	/**
	 * Create an assigned entity in its simpler expression (ID and/or person name)
	 * @param assignedEntityId the ID to be set (optional)
	 * @param assignedPersonName the name of the assigned person (optional)
	 * @param clazz the model type
	 * @return an AssignedEntity instance
	 * @throws InvalidFieldException if instantiation failed
	 */
	public static <A extends AssignedEntity> A createAssignedEntity(II assignedEntityId, EN assignedPersonName,  Class<A> clazz) throws InvalidFieldException{

		// Null unless clazz is given and at least one of id or name is present.
		A ret = null;

		try {
			if(clazz != null && (assignedEntityId != null || assignedPersonName != null)){
				ret = clazz.newInstance();
				// The literal "ASSIGNED" is used here, where AssignedDeviceCreator takes the enum
				// value.
				ret.setClassCode("ASSIGNED");

				if(assignedEntityId != null)
					ret.getId().add(assignedEntityId);

				if(assignedPersonName != null){
					// Only these two model types get an assigned person; the fields below are then
					// set through the OperatorPerson view of the JAXBElement value.
					if( ret instanceof COCTMT090000UV01AssignedEntity){
						COCTMT090000UV01Person person = new COCTMT090000UV01Person();
						((COCTMT090000UV01AssignedEntity)ret).setAssignedPerson( ObjectFactories.pixmanagerObjectFactory.createCOCTMT090000UV01AssignedEntityAssignedPerson(person) );
					} else if (ret instanceof COCTMT090003UV01AssignedEntity){
						COCTMT090003UV01Person person = new COCTMT090003UV01Person();
						((COCTMT090003UV01AssignedEntity)ret).setAssignedPerson( ObjectFactories.peconsumerObjectFactory.createCOCTMT090003UV01AssignedEntityAssignedPerson(person) );
					}
					((OperatorPerson)ret.getAssignedPerson().getValue()).setDeterminerCode("INSTANCE");
					((OperatorPerson)ret.getAssignedPerson().getValue()).getClassCode().add("PSN");
					((OperatorPerson)ret.getAssignedPerson().getValue()).getName().add(assignedPersonName);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}




	/**
	 * Create an assigned entity in its simpler expression (ID and/or organization name)
	 * @param assignedEntityId the ID to be set (optional)
	 * @param organizationName the organization name to be set (optional), a new EN is created for it
	 * @param clazz the model type
	 * @return an AssignedEntity instance
	 * @throws InvalidFieldException if instantiation failed
	 */
	public static <A extends AssignedEntity> A createAssignedEntity(II assignedEntityId, String organizationName,  Class<A> clazz) throws InvalidFieldException{

		// A String second argument selects this organization overload and an EN selects the person
		// one; a bare null literal there matches both and does not compile.
		A ret = null;

		try {
			// Null unless clazz is given and at least one of id or organization name is present.
			if(clazz != null && (assignedEntityId != null || organizationName != null)){
				ret = clazz.newInstance();
				ret.setClassCode("ASSIGNED");

				if(assignedEntityId != null)
					ret.getId().add(assignedEntityId);


				// Only these two model types get an organization; the shared fields below are set
				// through Organization.
				if(organizationName != null){
					if( ret instanceof COCTMT090000UV01AssignedEntity){
						COCTMT090000UV01Organization organization = new COCTMT090000UV01Organization();
						((COCTMT090000UV01AssignedEntity)ret).setAssignedOrganization(ObjectFactories.pixmanagerObjectFactory.createCOCTMT090000UV01AssignedEntityAssignedOrganization(organization));
					}else if (ret instanceof COCTMT090003UV01AssignedEntity){
						COCTMT090003UV01Organization organization = new COCTMT090003UV01Organization();
						((COCTMT090003UV01AssignedEntity)ret).setAssignedOrganization(ObjectFactories.pixmanagerObjectFactory.createCOCTMT090003UV01AssignedEntityAssignedOrganization(organization));
					}

					// The plain string is wrapped in a fresh EN that holds only its value.
					EN nameEN = new EN();
					nameEN.setValue(organizationName);
					((Organization) ret.getAssignedOrganization().getValue()).setClassCode("ORG");
					((Organization) ret.getAssignedOrganization().getValue()).setDeterminerCode("INSTANCE");
					((Organization) ret.getAssignedOrganization().getValue()).getName().add(nameEN);
				}
			}
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}

}
