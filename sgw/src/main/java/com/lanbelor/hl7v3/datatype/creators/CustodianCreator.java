package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01AssignedEntity;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01Custodian;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01Custodian;
import com.lanbelor.hl7v3.ws.interfaces.Custodian;

/**
 * Creator for Custodian
 * 
 */
public class CustodianCreator {
	/**
	 * Creates custodian.
	 * 
	 * @param id
	 *            of a custodian
	 * @param name
	 *            of a custodian
	 * @param clazz
	 *            Type of a custodian
	 * @return valid Custodian, or null if the field is not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating custodian
	 */
	public static <A extends Custodian> A createCustodian(II id, String name, Class<A> clazz) throws InvalidFieldException {
		// Null when clazz is null or both id and name are null.
		A ret = null;

		try {
			if (clazz != null) {
				// Either value alone is enough; the other is passed on as null.
				if (id != null || name != null) {
					ret = clazz.newInstance();
					ret.getTypeCode().add("CST");

					// Only these two types get an assigned entity; other Custodian types carry
					// only the CST type code.
					if (ret instanceof MFMIMT700711UV01Custodian) {
						((MFMIMT700711UV01Custodian)ret).setAssignedEntity(AssignedEntityCreator.createAssignedEntity(id, name, COCTMT090003UV01AssignedEntity.class));
					} else if (ret instanceof MFMIMT700701UV01Custodian) {
						((MFMIMT700701UV01Custodian)ret).setAssignedEntity(AssignedEntityCreator.createAssignedEntity(id, name, COCTMT090003UV01AssignedEntity.class));
					}
				}
			}
		} catch (Exception e) {
			// Reflection and nested creator failures are all wrapped here.
			throw new InvalidFieldException(e);
		}

		return ret;
	}
}
