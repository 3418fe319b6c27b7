/*
 * Builds an admitter participant of whichever generated admitter class the caller names. The class
 * is instantiated reflectively and tagged with type code ADM. The instance is then tested against
 * the known admitter types so that AssignedPersonCreator can attach an assigned person made from
 * the same id and name. The 402001, 402002 and 412001 admitters receive a
 * COCTMT090100UV01AssignedPerson, and every other matched type receives a
 * COCTMT090103UV01AssignedPerson. Null comes back when the class is null or both id and name are
 * null, and any failure surfaces as InvalidFieldException.
 */
package com.lanbelor.hl7v3.pam.datatype.creator;

import com.lanbelor.hl7v3.datatype.creators.AssignedPersonCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090103UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Admitter;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Admitter;
import com.lanbelor.hl7v3.ws.pam.interfaces.Admitter;

/**
 * <p>
 * 功能描述：接待人员类
 *
 */
public class AdmitterCreator {
	
	/**
	 * 功能描述： 创建接待人员
	 *
	 * @param operatorId
	 * @param operatorName
	 * @param clazz
	 * @return
	 * @throws InvalidFieldException
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Admitter> T createAdmitter(II operatorId, EN operatorName, Class<T> clazz) throws InvalidFieldException {
		// Stays null unless the guard below passes, which gives callers such as
		// CommandUtils.addIfNotNull a null to skip.
		T ret = null;
		try {
			// One of id or name is enough: with an id and a null name the admitter is still built,
			// and the null name is passed on to createAssignedPerson.
			if (clazz != null && (operatorId != null || operatorName != null)) {
				// newInstance needs an accessible no-argument constructor; otherwise its exception
				// falls into the catch below and is wrapped.
				ret = clazz.newInstance();
				// typeCode is a list, so ADM is appended to whatever the new instance's list
				// holds.
				ret.getTypeCode().add("ADM"); // 接待人员 
				// The first matching instanceof wins; a class implementing Admitter that matches
				// none of these branches is returned with only its type code and no assigned
				// person.
				if(ret instanceof PRPAMT401001UV02Admitter){
					((PRPAMT401001UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401001UV02Admitter){
					((PRPAMT401001UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401002UV02Admitter){
					((PRPAMT401002UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT401003UV02Admitter){
					((PRPAMT401003UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402001UV02Admitter){
					((PRPAMT402001UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT402002UV02Admitter){
					((PRPAMT402002UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403001UV02Admitter){
					((PRPAMT403001UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403002UV02Admitter){
					((PRPAMT403002UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT403003UV02Admitter){
					((PRPAMT403003UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090103UV01AssignedPerson.class));
				}else if(ret instanceof PRPAMT412001UV02Admitter){
					((PRPAMT412001UV02Admitter) ret).setAssignedPerson(AssignedPersonCreator.createAssignedPerson(operatorId, operatorName, 
							COCTMT090100UV01AssignedPerson.class));
				}
			}
			
			// Returns either the filled admitter or null from the skipped guard; the cast to T is
			// unchecked, which is why the method suppresses that warning.
			return ret;
		} catch (Exception e) {
			// Every Exception raised in the try block, from reflection or from
			// createAssignedPerson, is reported to the caller as InvalidFieldException with the
			// original as its cause.
			throw new InvalidFieldException(e);
		}
	}
}
