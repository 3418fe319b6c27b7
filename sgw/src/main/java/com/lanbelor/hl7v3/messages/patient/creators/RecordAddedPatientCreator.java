/*
 * Concrete creator for the patient of a Patient Record Added Event. The constructor builds an
 * empty PRPAMT201301UV02Patient whose patientPerson wraps a new PRPAMT201301UV02Person and sets
 * its fixed class, determiner and status codes, so the inherited add/set methods can be used
 * straight away. The overrides name the PRPAMT201301UV02 classes the base class's creators
 * instantiate. Two extra methods fill the birth place and provider organization, which need these
 * concrete types.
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
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02BirthPlace;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Citizen;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02CoveredParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02LanguageCommunication;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Patient;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Person;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02PersonalRelationship;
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
 * This class represents the Creator for a patient used in a Patient Record Added Event.
 *
 */
public class RecordAddedPatientCreator extends AbstractPatientCreator<PRPAMT201301UV02Patient> {

    /**
     * Constructor.
     * Creates a new instance of PRPAMT201301UV02Patient.
     * Calls super constructor.
     *
     * @throws InvalidFieldException
     */
    public RecordAddedPatientCreator() throws InvalidFieldException {
        super();

        // The patient and its wrapped person must exist before any inherited method runs, since
        // they all go through getPatientPerson().getValue().
        this.patient = new PRPAMT201301UV02Patient();
        PRPAMT201301UV02Person person = new PRPAMT201301UV02Person();

        // The person is stored only through this factory-made wrapper; inherited methods reach it
        // through the wrapper's value.
        this.patient.setPatientPerson(ObjectFactories.pixmanagerObjectFactory
                .createPRPAMT201301UV02PatientPatientPerson(person));
        // Fixed structural codes: "PAT" for the patient, "PSN" and "INSTANCE" for the person, and
        // an active status from BasicCreator.
        this.patient.getClassCode().add("PAT");
        this.patient.setStatusCode(BasicCreator.createStatusCodeActive());
        person.getClassCode().add("PSN");
        person.setDeterminerCode("INSTANCE");
    }

    /**
     * Adds a Birth Place to the Patient and wraps it inside an entity.
     *
     * @param value address to add
     */
    public void addPersonBirthPlace(AD value) {
        // A null address is ignored; otherwise any earlier birth place is replaced.
        if (value != null) {
            PRPAMT201301UV02BirthPlace wrapper = new PRPAMT201301UV02BirthPlace();
            wrapper.setAddr(value);
            // Here the wrapper's value is already typed as PRPAMT201301UV02Person, so no cast is
            // needed.
            this.patient.getPatientPerson().getValue().setBirthPlace(
                    ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02PersonBirthPlace(wrapper));
        }
    }

    /**
     * Adds an Organization to the Patient and wraps it inside an entity.
     *
     * @param id      identifier of updating organization
     * @param name    name of updating organization
     * @param telecom organization contact information
     */
    public void addProviderOrganization(II id, String name, String telecom) {
        // The organization is set only when id, name and telecom are all present; otherwise the
        // call does nothing.
        if ((id != null) && (name != null) && (telecom != null)) {
            COCTMT150003UV03Organization orgWrapper = new COCTMT150003UV03Organization();
            orgWrapper.setClassCode("ORG");
            orgWrapper.setDeterminerCode("INSTANCE");
            if (id != null) {
                orgWrapper.getId().add(id);
            }
            if (name != null) {
                orgWrapper.getName().add(NameCreator.createName(name, null, ON.class));
            }
            COCTMT150003UV03ContactParty contactParty = new COCTMT150003UV03ContactParty();
            if (telecom != null) {
                TEL telecomTEL = new TEL();
                // The telecom string is stored as given; it does not pass through the base class's
                // URI rewriting used by addPersonTelecom.
                telecomTEL.setValue(telecom);
                contactParty.getTelecom().add(telecomTEL);
            }
            contactParty.setClassCode(RoleClassContact.CON);
            orgWrapper.getContactParty().add(contactParty);
            // Replaces any earlier provider organization. The organization has exactly one contact
            // party, holding this single telecom.
            this.patient.setProviderOrganization(orgWrapper);
        }
    }

    /**
     * Each override returns a fixed PRPAMT201301UV02 class. The unchecked cast is needed because
     * the caller, not this method, picks the generic type.
     */
    @Override
    protected <M extends Member> Class<M> getMemberClass() {
        return (Class<M>) PRPAMT201301UV02Member.class;
    }

    @Override
    protected <C extends Citizen> Class<C> getCitizenClass() {
        return (Class<C>) PRPAMT201301UV02Citizen.class;
    }

    @Override
    protected <L extends LanguageCommunication> Class<L> getLanguageClass() {
        // The base class's addPersonLanguage instantiates this class by reflection.
        return (Class<L>) PRPAMT201301UV02LanguageCommunication.class;
    }

    @Override
    protected <P extends PersonalRelationship> Class<P> getPersonalRelationshipClass() {
        return (Class<P>) PRPAMT201301UV02PersonalRelationship.class;
    }

    @Override
    protected <O extends OtherIDs> Class<O> getOtherIDsClass() {
        return (Class<O>) PRPAMT201301UV02OtherIDs.class;
    }

    @Override
    protected <C extends CoveredParty> Class<C> getCoveredPartyClass() {
        return (Class<C>) PRPAMT201301UV02CoveredParty.class;
    }

    @Override
    protected <M extends ContactParty> Class<M> getContactPartyClass() {
        return (Class<M>) PRPAMT201301UV02ContactParty.class;
    }
}
