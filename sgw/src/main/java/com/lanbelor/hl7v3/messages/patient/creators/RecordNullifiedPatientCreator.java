/*
 * Builds the PRPAMT201305UV02 patient used in PIX manager messages. The constructor replaces the
 * inherited patient with a new one: class code PAT, an active status code, and a person (PSN,
 * INSTANCE) wrapped through the pixmanager object factory. After that, the builder fills only the
 * person's birth place and the patient's provider organization. All seven class-lookup overrides
 * return null.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.COCTMT150003UV03ContactParty;
import com.lanbelor.hl7v3.ws.common.COCTMT150003UV03Organization;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02BirthPlace;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201305UV02Person;
import com.lanbelor.hl7v3.ws.common.RoleClassContact;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Citizen;
import com.lanbelor.hl7v3.ws.interfaces.ContactParty;
import com.lanbelor.hl7v3.ws.interfaces.CoveredParty;
import com.lanbelor.hl7v3.ws.interfaces.LanguageCommunication;
import com.lanbelor.hl7v3.ws.interfaces.Member;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.PersonalRelationship;

public class RecordNullifiedPatientCreator extends AbstractPatientCreator<PRPAMT201305UV02Patient>{

	public RecordNullifiedPatientCreator() throws InvalidFieldException{
		super();
		// The patient field is set after super(), so any patient the parent constructor set up is
		// replaced here.
		this.patient = new PRPAMT201305UV02Patient();
		PRPAMT201305UV02Person person = new PRPAMT201305UV02Person();
		// The person is wrapped before its codes are set. The wrapper keeps the same person
		// reference, so the code settings below still reach the wrapped element.
		this.patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201305UV02PatientPatientPerson(person));
		this.patient.getClassCode().add("PAT");
		this.patient.setStatusCode(BasicCreator.createStatusCodeActive());
		person.getClassCode().add("PSN");
	    person.setDeterminerCode("INSTANCE");
	}

	@Override
	protected <M extends Member> Class<M> getMemberClass() {
		return null;
	}

	@Override
	protected <C extends Citizen> Class<C> getCitizenClass() {
		return null;
	}

	@Override
	protected <L extends LanguageCommunication> Class<L> getLanguageClass() {
		return null;
	}

	@Override
	protected <P extends PersonalRelationship> Class<P> getPersonalRelationshipClass() {
		return null;
	}

	@Override
	protected <O extends OtherIDs> Class<O> getOtherIDsClass() {
		return null;
	}

	@Override
	protected <C extends CoveredParty> Class<C> getCoveredPartyClass() {
		return null;
	}

	@Override
	protected <M extends ContactParty> Class<M> getContactPartyClass() {
		return null;
	}
	
	@Override
	public void addPersonBirthPlace(AD value) {
		// A null address leaves the birth place as it is. A non-null address replaces any earlier
		// birth place, so only the last call's value remains.
		if(value != null) {
			PRPAMT201305UV02BirthPlace wrapper = new PRPAMT201305UV02BirthPlace();
			wrapper.setAddr(value);
			patient.getPatientPerson().getValue().setBirthPlace(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201305UV02PersonBirthPlace(wrapper));
		}
	}
	
	
	@Override
	public void addPersonOtherIDs(II id) throws InvalidFieldException {
		
	}

	@Override
	public void addProviderOrganization(II id, String name, String contactPartyTelecom) {
		// Nothing is added unless the id, the name and the telecom are all non-null. Then it
		// builds an ORG/INSTANCE organization with the id, an ON name made from the string, and
		// one contact party whose TEL value is the telecom string.
		if(id != null && name != null && contactPartyTelecom != null) {
			COCTMT150003UV03Organization orgWrapper = new COCTMT150003UV03Organization();
			orgWrapper.setClassCode("ORG");
			orgWrapper.setDeterminerCode("INSTANCE");
			if(id != null)
				orgWrapper.getId().add(id);
			
			if(name != null)
				orgWrapper.getName().add(NameCreator.createName(name, null, ON.class));
			
			COCTMT150003UV03ContactParty contactParty=new COCTMT150003UV03ContactParty();
			if(contactPartyTelecom != null) {
				TEL contactPartyTelecomTEL=new TEL();
				contactPartyTelecomTEL.setValue(contactPartyTelecom);
				contactParty.getTelecom().add(contactPartyTelecomTEL);
			}
			
			
			// The contact party gets class code CON whether or not a telecom was added to it.
			contactParty.setClassCode(RoleClassContact.CON);
			
			orgWrapper.getContactParty().add(contactParty);
			// Setting the organization replaces any provider organization from an earlier call.
			this.patient.setProviderOrganization(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201302UV02PatientProviderOrganization(orgWrapper));
		}
	}
}
