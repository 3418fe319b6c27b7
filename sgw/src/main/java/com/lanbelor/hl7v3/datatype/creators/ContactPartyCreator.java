/*
 * Builds one of several HL7 contact party message types from flat field values. The public method
 * first assembles a contact person and a contact organization with the private helpers; the
 * organization nests its own contact party, which in turn nests a person built from names. Each
 * helper returns null when all of its inputs are null or empty lists. The requested class is
 * instantiated only when some top-level value or nested object is present; the nested objects are
 * then wrapped with the shared object factory and attached according to the concrete type. Any
 * exception along the way is rethrown as InvalidFieldException.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT030207UVLanguageCommunication;
import com.lanbelor.hl7v3.ws.common.COCTMT030207UVPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT150007UVContactParty;
import com.lanbelor.hl7v3.ws.common.COCTMT150007UVOrganization;
import com.lanbelor.hl7v3.ws.common.COCTMT150007UVPerson;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.RoleClassContact;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.interfaces.ContactParty;

import java.util.List;

/**
 * Creator for ContactParty
 * 
 */
public class ContactPartyCreator {
	/**
	 * Creates a ContactParty field.
	 * 
	 * @param startDate
	 *            specifies a start of event
	 * @param endDate
	 *            specifies a end of event
	 * @param code
	 *            of relationship to Person
	 * @param address
	 *            of a contact party
	 * @param telecom
	 *            how to communicate with a contact party
	 * @param organizationName
	 *            of an organization
	 * @param organizationId
	 *            of an organization
	 * @param organizationCode
	 *            of an organization
	 * @param organizationContactPartyId
	 *            of a contact party of an organization
	 * @param organizationContactPartyAddress
	 *            of a contact party of an organization
	 * @param organizationContactPartyTelecom
	 *            describing how to communicate with a contact party of an organization
	 * @param organizationContactPersonName
	 *            of a contact person of an organization
	 * @param contactPersonId
	 *            of a contact person
	 * @param contactPersonName
	 *            of a contact person
	 * @param contactPersonGender
	 *            of a contact person
	 * @param contactPersonBirthTime
	 *            of a contact person
	 * @param contactPersonAddress
	 *            of a contact person
	 * @param contactPersonTelecom
	 *            of a contact person
	 * @param contactPersonLanguage
	 *            of a contact person
	 * @param clazz
	 *            of type of ContactParty
	 * @return valid ContactParty, or null if it was not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating ContactParty
	 */
	public static <C extends ContactParty> C createContactParty(String startDate, String endDate, CE code,
			List<AD> address, List<TEL> telecom, List<ON> organizationName, List<II> organizationId,
			CE organizationCode, List<II> organizationContactPartyId, List<AD> organizationContactPartyAddress,
			List<TEL> organizationContactPartyTelecom, List<PN> organizationContactPersonName, List<II> contactPersonId,
			List<PN> contactPersonName, CE contactPersonGender, String contactPersonBirthTime,
			List<AD> contactPersonAddress, List<TEL> contactPersonTelecom, CE contactPersonLanguage, Class<C> clazz)
			throws InvalidFieldException {

		// Stays null, and is returned as such, when clazz is null or when no input produced
		// anything to store.
		C ret = null;

		try {
			// The nested objects are built before the emptiness check because that check tests
			// whether they came out non-null.
			COCTMT030207UVPerson contactPerson = createPerson(contactPersonId, contactPersonName, contactPersonGender,
					contactPersonBirthTime, contactPersonAddress, contactPersonTelecom, contactPersonLanguage);
			// Built from the inside out: the organization's contact person from names only, then
			// its contact party, then the organization. A non-null inner object alone makes each
			// outer one non-null. For example, if only organizationContactPersonName is given, the
			// person, party and organization are all created, so the contact party below is
			// created too.
			COCTMT150007UVOrganization contactOrganization = createOrganization(organizationName, organizationId,
					organizationCode, createContactParty(organizationContactPartyId, organizationContactPartyAddress,
							organizationContactPartyTelecom, createContactPerson(organizationContactPersonName)));

			// A null clazz gives a null result without throwing.
			if (clazz != null) {
				// Empty lists count as absent. For example, an empty address list with every other
				// argument null leaves ret null.
				if (startDate != null || endDate != null || code != null
						|| (address != null && address.size() > 0)
						|| (telecom != null && telecom.size() > 0)
						|| contactOrganization != null || contactPerson != null) {
					// Reflective creation needs an accessible no-argument constructor. Failures
					// here are caught below and wrapped in InvalidFieldException.
					ret = clazz.newInstance();

					ret.setClassCode(RoleClassContact.CON);
					ret.setStatusCode(BasicCreator.createStatusCodeNew());
					ret.setEffectiveTime(TimeIntervalCreator.createTimeInterval(startDate, endDate, null));
					ret.setCode(code);

					CommandUtils.addListIfNotNull(ret.getAddr(), address);
					CommandUtils.addListIfNotNull(ret.getTelecom(), telecom);

					// All four branches wrap the nested objects with the factory methods named for
					// the 201301 type. For a class that is none of these four types, the
					// organization and person built above are not attached.
					if (ret instanceof PRPAMT201301UV02ContactParty) {
						if (contactOrganization != null) {
							((PRPAMT201301UV02ContactParty) ret).setContactOrganization(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactOrganization(contactOrganization));
						}

						if (contactPerson != null) {
							((PRPAMT201301UV02ContactParty) ret).setContactPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactPerson(contactPerson));
						}
					} else if (ret instanceof PRPAMT201302UV02ContactParty) {
						if (contactOrganization != null) {
							((PRPAMT201302UV02ContactParty) ret).setContactOrganization(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactOrganization(contactOrganization));
						}

						if (contactPerson != null) {
							((PRPAMT201302UV02ContactParty) ret).setContactPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactPerson(contactPerson));
						}
					} else if (ret instanceof PRPAMT201303UV02ContactParty) {
						if (contactOrganization != null) {
							((PRPAMT201303UV02ContactParty) ret).setContactOrganization(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactOrganization(contactOrganization));
						}

						if (contactPerson != null) {
							((PRPAMT201303UV02ContactParty) ret).setContactPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactPerson(contactPerson));
						}
					} else if (ret instanceof PRPAMT201310UV02ContactParty) {
						if (contactOrganization != null) {
							((PRPAMT201310UV02ContactParty) ret).setContactOrganization(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactOrganization(contactOrganization));
						}

						if (contactPerson != null) {
							((PRPAMT201310UV02ContactParty) ret).setContactPerson(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02ContactPartyContactPerson(contactPerson));
						}
					}
				}
			}
		} catch (Exception e) {
			// Checked and runtime exceptions, including those raised inside the helpers, are both
			// reported as InvalidFieldException.
			throw new InvalidFieldException(e);
		}

		return ret;
	}

	/**
	 * Returns null unless there is a non-empty name or id list, a code, or a nested contact party.
	 * When an object is created, its class code is always ORG and its determiner code is always
	 * INSTANCE.
	 */
	private static COCTMT150007UVOrganization createOrganization(List<ON> name,
			List<II> id, CE code, COCTMT150007UVContactParty contactParty) {

		COCTMT150007UVOrganization ret = null;
		if ((name != null && name.size() > 0)
				|| (id != null && id.size() > 0) || code != null
				|| contactParty != null) {
			ret = new COCTMT150007UVOrganization();

			ret.setClassCode("ORG");
			ret.setDeterminerCode("INSTANCE");
			ret.setCode(code);
			CommandUtils.addListIfNotNull(ret.getId(), id);
			CommandUtils.addListIfNotNull(ret.getName(), name);
			// The nested contact party is added only when one was built, so an organization made
			// from a code alone has no contact party entry.
			CommandUtils.addIfNotNull(ret.getContactParty(), contactParty);
		}

		return ret;
	}

	/**
	 * Builds the contact party that sits inside the organization. Any non-empty list, or a
	 * non-null person, is enough to create it.
	 */
	private static COCTMT150007UVContactParty createContactParty(
			List<II> id, List<AD> address, List<TEL> telecom,
			COCTMT150007UVPerson person) {

		COCTMT150007UVContactParty ret = null;
		if ((id != null && id.size() > 0) || (address != null && address.size() > 0)
				|| (telecom != null && telecom.size() > 0) || person != null) {
			ret = new COCTMT150007UVContactParty();

			ret.setClassCode(RoleClassContact.CON);
			CommandUtils.addListIfNotNull(ret.getId(), id);
			CommandUtils.addListIfNotNull(ret.getAddr(), address);
			CommandUtils.addListIfNotNull(ret.getTelecom(), telecom);
			// The person is wrapped in a factory-made element before it is set, not assigned
			// directly.
			if (person != null){
				ret.setContactPerson(ObjectFactories.pixmanagerObjectFactory.createCOCTMT150007UVContactPartyContactPerson(person));
			}
		}
		return ret;
	}

	/**
	 * Builds a person from names only, so it returns null whenever the name list is null or empty.
	 */
	private static COCTMT150007UVPerson createContactPerson(
			List<PN> name) {

		COCTMT150007UVPerson ret = null;

		if (name != null && name.size() > 0) {
			ret = new COCTMT150007UVPerson();

			ret.getClassCode().add("PSN");
			ret.setDeterminerCode("INSTANCE");
			// The list is known to be non-empty here, so addAll is called directly rather than
			// through the null-tolerant helper.
			ret.getName().addAll(name);

		}
		return ret;
	}

	/**
	 * Creates the person if any one of the seven inputs is non-null, where lists must also be
	 * non-empty. The class code is always PSN and the determiner code is always INSTANCE.
	 */
	private static COCTMT030207UVPerson createPerson(
			List<II> id, List<PN> name, CE gender, String birthTime,
			List<AD> address, List<TEL> telecom, CE language) {
		COCTMT030207UVPerson ret = null;

		if (gender != null || birthTime != null || language != null
				|| (id != null && id.size() > 0) || (name != null && name.size() > 0)
				|| (address != null && address.size() > 0) || (telecom != null && telecom.size() > 0)) {
			ret = new COCTMT030207UVPerson();

			ret.getClassCode().add("PSN");
			ret.setDeterminerCode("INSTANCE");
			CommandUtils.addListIfNotNull(ret.getId(), id);
			CommandUtils.addListIfNotNull(ret.getName(), name);
			CommandUtils.addListIfNotNull(ret.getAddr(), address);
			CommandUtils.addListIfNotNull(ret.getTelecom(), telecom);

			// Set even when null, in which case the gender field is left null.
			ret.setAdministrativeGenderCode(gender);

			// The birth time string is stored as the TS value as given, without parsing or
			// checking.
			if (birthTime != null) {
				TS ts = new TS();
				ts.setValue(birthTime);
				ret.setBirthTime(ts);
			}

			// A single language code becomes exactly one LanguageCommunication entry, and none is
			// added when it is null.
			if (language != null) {
				COCTMT030207UVLanguageCommunication languageCommunication = new COCTMT030207UVLanguageCommunication();
				languageCommunication.setLanguageCode(language);
				ret.getLanguageCommunication().add(languageCommunication);
			}
		}
		return ret;
	}


}
