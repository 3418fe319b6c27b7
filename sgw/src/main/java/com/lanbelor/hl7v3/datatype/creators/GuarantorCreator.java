/*
 * Builds a guarantor role for a patient from flat values, or returns null when none is given. The
 * guarantor person is assembled first and is created only when a person id, name, language or
 * relationship code is present. The role is then created if it has any value of its own or a
 * person, and the person is wrapped as a JAXB element on it. Start and end date become the role's
 * effective time through TimeIntervalCreator.
 */
package com.lanbelor.hl7v3.datatype.creators;

import java.util.List;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.COCTMT670000UV04GuarantorLanguage;
import com.lanbelor.hl7v3.ws.common.COCTMT670000UV04GuarantorPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT670000UV04GuarantorRole;
import com.lanbelor.hl7v3.ws.common.COCTMT670000UV04PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TEL;

/**
 * Creator for the guarantor role (COCT_MT670000UV04) of a patient person.
 */
public class GuarantorCreator {

	/**
	 * A guarantor role (class GUAR) with ids, address, telecom and the interval of startDate and
	 * endDate, and a guarantor person (ids, names, languages, relationship to the patient) if any of
	 * those is given. Null when nothing is given.
	 */
	public static COCTMT670000UV04GuarantorRole createGuarantor(List<II> id, AD address, TEL telecom, String startDate,
			String endDate, List<II> guarantorPersonId, List<PN> guarantorPersonName, List<CS> guarantorPersonLanguageCode,
			CS guarantorPersonPersonalRelationshipCode) throws InvalidFieldException {

		COCTMT670000UV04GuarantorPerson person = null;
		// isEmpty treats null and empty lists alike, so an empty name list alone makes no person.
		// A language list holding only nulls does make one, with no languages.
		if (!isEmpty(guarantorPersonId) || !isEmpty(guarantorPersonName) || !isEmpty(guarantorPersonLanguageCode)
				|| guarantorPersonPersonalRelationshipCode != null) {
			person = new COCTMT670000UV04GuarantorPerson();
			person.getClassCode().add("PSN");
			person.setDeterminerCode("INSTANCE");
			CommandUtils.addListIfNotNull(person.getId(), guarantorPersonId);
			CommandUtils.addListIfNotNull(person.getName(), guarantorPersonName);
			// Each non-null code gets its own language element; null entries are skipped.
			if (guarantorPersonLanguageCode != null) {
				for (CS languageCode : guarantorPersonLanguageCode) {
					if (languageCode != null) {
						COCTMT670000UV04GuarantorLanguage language = new COCTMT670000UV04GuarantorLanguage();
						language.setLanguageCode(languageCode);
						person.getGuarantorLanguage().add(language);
					}
				}
			}
			if (guarantorPersonPersonalRelationshipCode != null) {
				COCTMT670000UV04PersonalRelationship relationship = new COCTMT670000UV04PersonalRelationship();
				relationship.getClassCode().add("PRS");
				relationship.setCode(guarantorPersonPersonalRelationshipCode);
				person.setAsPersonalRelationship(relationship);
			}
		}

		COCTMT670000UV04GuarantorRole ret = null;
		// The person counts as a value, so a guarantor given only person data still gets a role.
		if (!isEmpty(id) || address != null || telecom != null || startDate != null || endDate != null || person != null) {
			ret = new COCTMT670000UV04GuarantorRole();
			ret.getClassCode().add("GUAR");
			CommandUtils.addListIfNotNull(ret.getId(), id);
			ret.setAddr(address);
			ret.setTelecom(telecom);
			// The interval is null when both dates are null; with only a start date it has a low
			// bound and no high.
			ret.setEffectiveTime(TimeIntervalCreator.createTimeInterval(startDate, endDate, null));
			if (person != null) {
				ret.setGuarantorPerson(ObjectFactories.pixmanagerObjectFactory.createCOCTMT670000UV04GuarantorRoleGuarantorPerson(person));
			}
		}
		return ret;
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
