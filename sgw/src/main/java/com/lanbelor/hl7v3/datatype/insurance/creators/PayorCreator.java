/*
 * Builds the payor role of an insurance policy from lists of ids, organization names, addresses,
 * telecoms and contact names, returning null when every list is null or empty. The first four
 * lists go onto the payor directly. Contact names need a chain of three objects: a person with the
 * names, a contact party of class CON holding that person, and an organization holding the contact
 * party, which becomes the payor's invoice organization.
 */
package com.lanbelor.hl7v3.datatype.insurance.creators;

import java.util.List;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.COCTMT150000UV02ContactParty;
import com.lanbelor.hl7v3.ws.common.COCTMT150000UV02Organization;
import com.lanbelor.hl7v3.ws.common.COCTMT150000UV02Person;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Payor;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.RoleClassContact;
import com.lanbelor.hl7v3.ws.common.TEL;

public class PayorCreator {

	/**
	 * The payor (class PAYOR) with its ids, names, addresses and telecoms; the contact names go to the
	 * contact person of the payor's invoice organization. Null when nothing is given.
	 */
	public static COCTMT510000UV06Payor createPayor(List<II> payorId, List<ON> payorName, List<AD> payorAddress,
			List<TEL> payorTelecom, List<EN> payorContactName) throws InvalidFieldException {
		COCTMT510000UV06Payor ret = null;
		// A list that is present but empty counts as not given.
		if (!isEmpty(payorId) || !isEmpty(payorName) || !isEmpty(payorAddress) || !isEmpty(payorTelecom)
				|| !isEmpty(payorContactName)) {
			ret = new COCTMT510000UV06Payor();
			ret.getClassCode().add("PAYOR");
			CommandUtils.addListIfNotNull(ret.getId(), payorId);
			CommandUtils.addListIfNotNull(ret.getName(), payorName);
			CommandUtils.addListIfNotNull(ret.getAddr(), payorAddress);
			CommandUtils.addListIfNotNull(ret.getTelecom(), payorTelecom);
			// Without contact names the invoice organization is left unset, even when other payor
			// values are present.
			if (!isEmpty(payorContactName)) {
				COCTMT150000UV02Person person = new COCTMT150000UV02Person();
				person.getClassCode().add("PSN");
				person.setDeterminerCode("INSTANCE");
				CommandUtils.addListIfNotNull(person.getName(), payorContactName);
				COCTMT150000UV02ContactParty contactParty = new COCTMT150000UV02ContactParty();
				contactParty.setClassCode(RoleClassContact.CON);
				contactParty.setContactPerson(ObjectFactories.pixmanagerObjectFactory.createCOCTMT150000UV02ContactPartyContactPerson(person));
				COCTMT150000UV02Organization organization = new COCTMT150000UV02Organization();
				organization.setClassCode("ORG");
				organization.setDeterminerCode("INSTANCE");
				// Only one contact party is made per call, and all contact names go to that one
				// person.
				organization.getContactParty().add(contactParty);
				ret.setInvoicePayorOrganization(ObjectFactories.pixmanagerObjectFactory.createCOCTMT510000UV06PayorInvoicePayorOrganization(organization));
			}
		}
		return ret;
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
