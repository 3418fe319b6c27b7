/*
 * Builds the patient of a PRPA_MT201302UV02 revise message. The constructor creates a patient with
 * class PAT and status active, and a person with class PSN and determiner INSTANCE wrapped in a
 * JAXB element. The add methods then fill this patient and its person in place. Patient ids are
 * copied into the revise-specific id type so an update mode can be attached. The class-returning
 * overrides fill hooks declared by AbstractPatientCreator with the concrete PRPA_MT201302UV02
 * types for members, citizens, languages, relationships, other ids, covered parties and contact
 * parties.
 */
package com.lanbelor.hl7v3.messages.patient.creators;

import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.COCTMT150003UV03ContactParty;
import com.lanbelor.hl7v3.ws.common.COCTMT150003UV03Organization;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02BirthPlace;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02CoveredParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02LanguageCommunication;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientId;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientIdUpdateMode;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientPatientPerson;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PatientStatusCode;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.RoleClassContact;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.interfaces.Citizen;
import com.lanbelor.hl7v3.ws.interfaces.ContactParty;
import com.lanbelor.hl7v3.ws.interfaces.CoveredParty;
import com.lanbelor.hl7v3.ws.interfaces.LanguageCommunication;
import com.lanbelor.hl7v3.ws.interfaces.Member;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.PersonalRelationship;

/**
 * This class represents the Creator for a patient used in a Patient Record Revised Event
 * (PRPA_MT201302UV02, whose patient ids carry an update mode).
 */
@SuppressWarnings("unchecked")
public class RecordRevisedPatientCreator extends AbstractPatientCreator<PRPAMT201302UV02Patient> {

    public RecordRevisedPatientCreator() throws InvalidFieldException {
        super();

        // Every add method below dereferences this patient and its person, which the constructor
        // creates before any call.
        this.patient = new PRPAMT201302UV02Patient();
        PRPAMT201302UV02PatientPatientPerson person = new PRPAMT201302UV02PatientPatientPerson();

        // The person is stored inside a JAXB element; getValue() returns this same person later,
        // which addPersonBirthPlace relies on.
        this.patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory
                .createPRPAMT201302UV02PatientPatientPerson(person));
        this.patient.getClassCode().add("PAT");
        PRPAMT201302UV02PatientStatusCode statusCode = new PRPAMT201302UV02PatientStatusCode();
        statusCode.setCode("active");
        this.patient.setStatusCode(statusCode);
        person.getClassCode().add("PSN");
        person.setDeterminerCode("INSTANCE");
    }

    /** The id goes in as a PRPA_MT201302UV02 patient id without update mode. */
    @Override
    public void addPatientId(II id) throws InvalidFieldException {
        // Shares the copying logic of the two-argument form, passing null as the mode.
        addPatientId(id, null);
    }

    /**
     * Adds the id with the given update mode (null: none); a null id adds nothing.
     */
    public void addPatientId(II id, PRPAMT201302UV02PatientIdUpdateMode updateMode) {
        // The patient's id list holds PRPAMT201302UV02PatientId objects, so the plain II is copied
        // field by field: only root, extension, assigning authority name and displayable.
        if (id != null) {
            PRPAMT201302UV02PatientId patientId = new PRPAMT201302UV02PatientId();
            patientId.setRoot(id.getRoot());
            patientId.setExtension(id.getExtension());
            patientId.setAssigningAuthorityName(id.getAssigningAuthorityName());
            patientId.setDisplayable(id.isDisplayable());
            // A null mode leaves the update mode unset.
            patientId.setUpdateMode(updateMode);
            this.patient.getId().add(patientId);
        }
    }

    @Override
    public void addPersonBirthPlace(AD value) {
        // A null address is ignored; a new one replaces any earlier birth place, since
        // setBirthPlace holds only one.
        if (value != null) {
            PRPAMT201302UV02BirthPlace wrapper = new PRPAMT201302UV02BirthPlace();
            wrapper.setAddr(value);
            this.patient.getPatientPerson().getValue().setBirthPlace(
                    ObjectFactories.pixmanagerObjectFactory.createPRPAMT201302UV02PersonBirthPlace(wrapper));
        }
    }

    @Override
    public void addProviderOrganization(II id, String name, String telecom) {
        // All three of id, name and telecom are needed; if any is null nothing is set, and a later
        // complete call replaces the earlier organization.
        if ((id != null) && (name != null) && (telecom != null)) {
            COCTMT150003UV03Organization orgWrapper = new COCTMT150003UV03Organization();
            orgWrapper.setClassCode("ORG");
            orgWrapper.setDeterminerCode("INSTANCE");
            orgWrapper.getId().add(id);
            orgWrapper.getName().add(NameCreator.createName(name, null, ON.class));
            COCTMT150003UV03ContactParty contactParty = new COCTMT150003UV03ContactParty();
            // The telecom string becomes the TEL value of a single contact party with class CON.
            TEL telecomTEL = new TEL();
            telecomTEL.setValue(telecom);
            contactParty.getTelecom().add(telecomTEL);
            contactParty.setClassCode(RoleClassContact.CON);
            orgWrapper.getContactParty().add(contactParty);
            this.patient.setProviderOrganization(ObjectFactories.pixmanagerObjectFactory
                    .createPRPAMT201302UV02PatientProviderOrganization(orgWrapper));
        }
    }

    /**
     * The unchecked casts, covered by the class-level annotation, turn each fixed
     * PRPA_MT201302UV02 class into the hook's generic Class type.
     */
    @Override
    protected <M extends Member> Class<M> getMemberClass() {
        return (Class<M>) PRPAMT201302UV02Member.class;
    }

    @Override
    protected <C extends Citizen> Class<C> getCitizenClass() {
        return (Class<C>) PRPAMT201302UV02Citizen.class;
    }

    @Override
    protected <L extends LanguageCommunication> Class<L> getLanguageClass() {
        return (Class<L>) PRPAMT201302UV02LanguageCommunication.class;
    }

    @Override
    protected <P extends PersonalRelationship> Class<P> getPersonalRelationshipClass() {
        return (Class<P>) PRPAMT201302UV02PersonalRelationship.class;
    }

    @Override
    protected <O extends OtherIDs> Class<O> getOtherIDsClass() {
        return (Class<O>) PRPAMT201302UV02OtherIDs.class;
    }

    @Override
    protected <C extends CoveredParty> Class<C> getCoveredPartyClass() {
        return (Class<C>) PRPAMT201302UV02CoveredParty.class;
    }

    /**
     * This hook names PRPAMT201302UV02ContactParty, a different class from the
     * COCTMT150003UV03ContactParty built in addProviderOrganization.
     */
    @Override
    protected <M extends ContactParty> Class<M> getContactPartyClass() {
        return (Class<M>) PRPAMT201302UV02ContactParty.class;
    }
}
