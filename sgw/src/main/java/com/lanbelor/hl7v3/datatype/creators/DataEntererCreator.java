package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.interfaces.DataEnterer;

/**
 * Creator for Data entering operator
 * 
 */
public class DataEntererCreator {

	/**
	 * Creates data enterer operator.
	 * 
	 * @param operatorId
	 *            of an operator
	 * @param operatorName
	 *            of an operator
	 * @param clazz
	 *            of a type of operator to create
	 * @return valid DataEnterer field, or null if it was not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating data enterer operator
	 */
	public static <D extends DataEnterer> D createDataEnterer(II operatorId, EN operatorName, Class<D> clazz) throws InvalidFieldException {
		// Null when clazz is null or both operator id and name are null.
		D ret = null;

		try {
			if (clazz != null) {
				// Either value alone creates the enterer; the missing one reaches the assigned
				// person as null.
				if (operatorId != null || operatorName != null) {
					ret = clazz.newInstance();
					// Every created enterer gets the ENT type code and the AP context control
					// code.
					ret.getTypeCode().add("ENT");
					ret.setContextControlCode("AP");
					
					// Only these five types get an assigned person; other DataEnterer types keep
					// just the codes above.
					if (ret instanceof MCAIMT700201UV01DataEnterer) {
						((MCAIMT700201UV01DataEnterer)ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, COCTMT090100UV01AssignedPerson.class));
					} else if (ret instanceof MFMIMT700701UV01DataEnterer) {
						((MFMIMT700701UV01DataEnterer)ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, COCTMT090100UV01AssignedPerson.class));
					} else if (ret instanceof MFMIMT700711UV01DataEnterer) {
						((MFMIMT700711UV01DataEnterer)ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, COCTMT090100UV01AssignedPerson.class));
					} else if (ret instanceof QUQIMT000001UV01DataEnterer) {
						((QUQIMT000001UV01DataEnterer)ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, COCTMT090100UV01AssignedPerson.class));
					} else if (ret instanceof QUQIMT021001UV01DataEnterer) {
						((QUQIMT021001UV01DataEnterer)ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, COCTMT090100UV01AssignedPerson.class));
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including one from newInstance or the assigned person creator, is
			// wrapped.
			throw new InvalidFieldException(e);
		}

		return ret;
	}
	

	
}
