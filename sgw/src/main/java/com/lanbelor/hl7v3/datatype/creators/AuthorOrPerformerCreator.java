/*
 * Builds author-or-performer participations typed AUT whose single actor is either an assigned
 * person or an assigned device identified by an II. Each method creates the participation
 * reflectively from the caller's class and delegates the actor to AssignedPersonCreator or
 * AssignedDeviceCreator. It wraps that actor in a JAXBElement from the pixmanager object factory
 * and attaches it through an instanceof chain over six concrete model types. A null class or id
 * yields null, and any failure along the way surfaces as InvalidFieldException.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.COCTMT090100UV01AssignedPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT090300UV01AssignedDevice;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCAIMT700201UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MFMIMT700701UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT120001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.XParticipationAuthorPerformer;
import com.lanbelor.hl7v3.ws.interfaces.AuthorOrPerformer;

import javax.xml.bind.JAXBElement;

/**
 * Helper Class to generate AuthorOrPerformer  HL7 models
 *
 */
public class AuthorOrPerformerCreator {

	/**
	 * Create an author or performer
	 * @param id the ID of the assigned person
	 * @param clazz the model type
	 * @return an AuthorOrPerformer instance filled with an assigned person
	 * @throws InvalidFieldException if the instantiation failed
	 */
	public static <A extends AuthorOrPerformer> A createAuthorOrPerformerAssignedPerson(II id, Class<A> clazz) throws InvalidFieldException{

		// Stays null when clazz or id is missing, and that null is what the caller gets back.
		A ret = null;

		try {
			if(clazz != null && id != null){
				// newInstance needs an accessible no-argument constructor; its checked exceptions
				// are caught below and rewrapped.
				ret = clazz.newInstance();
				ret.setTypeCode(XParticipationAuthorPerformer.AUT);
				// The person is built with the id only (name null), so it carries class code
				// ASSIGNED and one id entry; this one wrapper is reused for every branch below.
				JAXBElement<COCTMT090100UV01AssignedPerson> assignedPerson = ObjectFactories.pixmanagerObjectFactory.createMFMIMT700701UV01AuthorOrPerformerAssignedPerson( 
						AssignedPersonCreator.createAssignedPerson(id, null, COCTMT090100UV01AssignedPerson.class) );
				// The AuthorOrPerformer interface exposes no assigned-person setter, so the
				// concrete type decides; a class outside these six comes back with its type code
				// set but no actor.
				if (ret instanceof MCAIMT700201UV01AuthorOrPerformer )
					((MCAIMT700201UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
				else if (ret instanceof MFMIMT700701UV01AuthorOrPerformer )
					((MFMIMT700701UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
				else if (ret instanceof MFMIMT700711UV01AuthorOrPerformer )
					((MFMIMT700711UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
				else if (ret instanceof QUQIMT000001UV01AuthorOrPerformer )
					((QUQIMT000001UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
				else if (ret instanceof QUQIMT021001UV01AuthorOrPerformer )
					((QUQIMT021001UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
				else if (ret instanceof QUQIMT120001UV01AuthorOrPerformer )
					((QUQIMT120001UV01AuthorOrPerformer)ret).setAssignedPerson( assignedPerson );
			}
			return ret;
		} catch (Exception e) {
			// Covers instantiation failures as well as runtime errors from the creators or the
			// factory.
			throw new InvalidFieldException(e);
		}
	}

	/**
	 * Create an author or performer
	 * @param id the ID of the assigned Device
	 * @param clazz the model type
	 * @return an AuthorOrPerformer instance filled with an assigned device
	 * @throws InvalidFieldException if the instantiation failed
	 */
	public static <A extends AuthorOrPerformer> A createAuthorOrPerformerAssignedDevice(II id, Class<A> clazz) throws InvalidFieldException{

		A ret = null;

		try {
			if(clazz != null && id != null){
				ret = clazz.newInstance();
				ret.setTypeCode(XParticipationAuthorPerformer.AUT);
				// AssignedDeviceCreator marks the device ASSIGNED and adds the id as its only
				// identifier.
				JAXBElement<COCTMT090300UV01AssignedDevice> assignedDevice = ObjectFactories.pixmanagerObjectFactory.createMFMIMT700701UV01AuthorOrPerformerAssignedDevice( 
						AssignedDeviceCreator.createAssignedDevice(id,  COCTMT090300UV01AssignedDevice.class) );
				// Same dispatch as the person variant; an unmatched type carries no device.
				if (ret instanceof MCAIMT700201UV01AuthorOrPerformer )
					((MCAIMT700201UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
				else  if (ret instanceof MFMIMT700701UV01AuthorOrPerformer )
					((MFMIMT700701UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
				else  if (ret instanceof MFMIMT700711UV01AuthorOrPerformer )
					((MFMIMT700711UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
				else if (ret instanceof QUQIMT000001UV01AuthorOrPerformer )
					((QUQIMT000001UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
				else 	if (ret instanceof QUQIMT021001UV01AuthorOrPerformer )
					((QUQIMT021001UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
				else if (ret instanceof QUQIMT120001UV01AuthorOrPerformer )
					((QUQIMT120001UV01AuthorOrPerformer)ret).setAssignedDevice( assignedDevice );
			}
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}

}
