package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.XRoleClassCredentialedEntity;
import com.lanbelor.hl7v3.ws.interfaces.AssignedDevice;

/**
 * Helper Class to generate AssignedDevice HL7 models
 *
 */
public class AssignedDeviceCreator {

	/**
	 * Create an assigned device in its simpler expression (only ID can be set)
	 * @param operatorId the ID to be set (mandatory, null is returned without it)
	 * @param clazz the model type
	 * @return an assigned device instance
	 * @throws InvalidFieldException if instantiation failed
	 */
	public static <A extends AssignedDevice> A createAssignedDevice(II operatorId, Class<A> clazz) throws InvalidFieldException{

		// Null is returned, with no model created, when clazz or operatorId is missing.
		A ret = null;

		try {
			if(clazz != null && operatorId != null ){
				ret = clazz.newInstance();

				ret.setClassCode(XRoleClassCredentialedEntity.ASSIGNED.value());
				//mandatory
				ret.getId().add(operatorId);
			}
			return ret;
		} catch (Exception e) {
			// Instantiation or setter failures are wrapped in InvalidFieldException.
			throw new InvalidFieldException(e);
		}
	}

}
