/*
 * Builds a consultant participant of the generated consultant class the caller supplies. It
 * instantiates that class by reflection and appends type code CON. A chain of instanceof checks
 * then picks the concrete type and sets an assigned person that AssignedPersonCreator makes from
 * the same id and name. The 402001, 402002 and 412001 consultants get a
 * COCTMT090100UV01AssignedPerson, and the remaining matched types get a
 * COCTMT090103UV01AssignedPerson. Without a class, or with both id and name null, the result is
 * null.
 */
package com.lanbelor.hl7v3.pam.datatype.creator;

import com.lanbelor.hl7v3.datatype.creators.AssignedPersonCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090103UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Consultant;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Consultant;
import com.lanbelor.hl7v3.ws.pam.interfaces.Consultant;

/**
 * <p>
 * 功能描述：会诊人员类
 *
 */
public class ConsultantCreator {

	/**
	 * 功能描述： 创建会诊人员
	 *
	 * @param operatorId
	 * @param operatorName
	 * @param clazz
	 * @return
	 * @throws InvalidFieldException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Consultant> T createConsultant(II operatorId, EN operatorName, Class<T> clazz) throws InvalidFieldException{ 
		// Returned as null when the guard fails, so nothing is instantiated for empty input.
		T ret = null;
		// Keeps reflection and assigned-person failures inside one handler.
		try {
			// Both id and name null means no consultant; either one alone is enough to build one.
			if (clazz != null && (operatorId != null || operatorName != null)) {
				// Fails unless the class has an accessible no-argument constructor, and the catch
				// turns that failure into InvalidFieldException.
				ret = clazz.newInstance();
				// Appended to the typeCode list before the assigned person so that both parts are
				// present on the returned object.
				ret.getTypeCode().add("CON"); // 会诊人员
				// The first matching type decides which assigned-person class is used; an unlisted
				// Consultant implementation returns with only its CON code.
				if(ret instanceof PRPAMT401001UV02Consultant){
					((PRPAMT401001UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401002UV02Consultant){
					((PRPAMT401002UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401003UV02Consultant){
					((PRPAMT401003UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402001UV02Consultant){
					((PRPAMT402001UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402002UV02Consultant){
					((PRPAMT402002UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403001UV02Consultant){
					((PRPAMT403001UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403002UV02Consultant){
					((PRPAMT403002UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403003UV02Consultant){
					((PRPAMT403003UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT412001UV02Consultant){
					((PRPAMT412001UV02Consultant) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}
			}
			// Either the filled consultant or null reaches the caller through this unchecked cast
			// to T.
			return ret;
		} catch (Exception e) {
			// Every Exception from the try block reaches callers only as InvalidFieldException,
			// with the original exception as its cause.
			throw new InvalidFieldException(e);
		}
	}
}
