/*
 * Builds an attender participant for the caller's chosen generated attender class. It creates the
 * instance by reflection and appends type code ATND. It then finds the concrete type through a
 * chain of instanceof tests and attaches an assigned person that AssignedPersonCreator builds from
 * the given id and name. The 402001, 402002 and 412001 attenders take a
 * COCTMT090100UV01AssignedPerson, and all other matched types take a
 * COCTMT090103UV01AssignedPerson. This list also covers the 401004 and 403004 variants. A null
 * class, or a null id together with a null name, yields null, and failures are wrapped in
 * InvalidFieldException.
 */
package com.lanbelor.hl7v3.pam.datatype.creator;

import com.lanbelor.hl7v3.datatype.creators.AssignedPersonCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090103UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT401004UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT403004UV02Attender;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Attender;
import com.lanbelor.hl7v3.ws.pam.interfaces.Attender;

/**
 * <p>
 * 功能描述：就诊人员类
 *
 */
public class AttenderCreator {

	/**
	 * 功能描述： 创建就诊人员
	 *
	 * @param operatorId
	 * @param operatorName
	 * @param clazz
	 * @return
	 * @throws InvalidFieldException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Attender> T createAttender(II operatorId, EN operatorName, Class<T> clazz) throws InvalidFieldException{ 
		// Null is the result whenever nothing is built, so callers must handle a null attender.
		T ret = null;
		// The try spans building and returning so that checked reflection exceptions never escape
		// unwrapped.
		try {
			// Needs a class and at least one of id or name; for example, a name with a null id
			// still yields an attender whose assigned person gets the null id.
			if (clazz != null && (operatorId != null || operatorName != null)) {
				// Reflective creation requires the generated class to have an accessible
				// no-argument constructor.
				ret = clazz.newInstance();
				// ATND is appended to the instance's typeCode list before the type-specific
				// assigned person is set.
				ret.getTypeCode().add("ATND"); // 就诊人员
				// Tests run top to bottom and stop at the first match; an Attender implementation
				// outside this list keeps only its ATND code.
				if(ret instanceof PRPAMT401001UV02Attender){
					((PRPAMT401001UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401002UV02Attender){
					((PRPAMT401002UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401003UV02Attender){
					((PRPAMT401003UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401004UV02Attender){
					((PRPAMT401004UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402001UV02Attender){
					((PRPAMT402001UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402002UV02Attender){
					((PRPAMT402002UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403001UV02Attender){
					((PRPAMT403001UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403002UV02Attender){
					((PRPAMT403002UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403003UV02Attender){
					((PRPAMT403003UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403004UV02Attender){
					((PRPAMT403004UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT412001UV02Attender){
					((PRPAMT412001UV02Attender) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}
			}
			// The unchecked cast to T is what the suppressed warning covers; T is always the class
			// the caller passed or null.
			return ret;
		} catch (Exception e) {
			// Any Exception from instantiation or from the assigned-person creation is rethrown as
			// InvalidFieldException, keeping the original as its cause.
			throw new InvalidFieldException(e);
		}
	}
}
