/*
 * Builds the coverage act of an insurance policy, or returns null when no value is given. The
 * policy holder is assembled first from names, birth time and addresses. Then the policy itself is
 * built, wrapping the holder, sponsor, payor and coverage definition in participations typed HLD,
 * RESP, PPRF and INST. The payor and coverage definition come in ready-made, such as those built
 * by PayorCreator and CoverageDefinitionCreator, and are attached unchanged. Plan effective and
 * expiration dates become the effective time through TimeIntervalCreator.
 */
package com.lanbelor.hl7v3.datatype.insurance.creators;

import java.util.List;

import com.lanbelor.hl7v3.datatype.creators.TimeIntervalCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06CoverageDefinition;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Definition3;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Holder;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Payor;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Person;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06PolicyHolder;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06PolicyOrProgram;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06PrimaryPerformer;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06ResponsibleParty2;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Sponsor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.TS;

public class PolicyOrProgramCreator {

	/**
	 * The insurance policy: ids, plan type as code, the plan's effective and expiration date as
	 * interval, the coverage definition (group), the payor as primary performer with the function
	 * code, the sponsor as responsible party and the policy holder (names, birth time, addresses).
	 * Null when nothing is given.
	 */
	public static COCTMT510000UV06PolicyOrProgram createPolicyOrProgram(List<II> policyId, CD planType, CD functionCode,
			COCTMT510000UV06CoverageDefinition coverageDefinition, COCTMT510000UV06Payor payor,
			COCTMT510000UV06Sponsor sponsor, String planEffectiveDate, String planExpirationDate,
			List<PN> policyHolderName, String policyHolderBirthTime, List<AD> policyHolderAddress)
			throws InvalidFieldException {

		// Built before the policy because its presence alone is enough to create the policy.
		COCTMT510000UV06PolicyHolder policyHolder = null;
		if (!isEmpty(policyHolderName) || policyHolderBirthTime != null || !isEmpty(policyHolderAddress)) {
			policyHolder = new COCTMT510000UV06PolicyHolder();
			policyHolder.getClassCode().add("POLHOLD");
			// Addresses belong to the holder role, while names and birth time belong to the person
			// under it.
			CommandUtils.addListIfNotNull(policyHolder.getAddr(), policyHolderAddress);
			// An address-only holder therefore has no person element.
			if (!isEmpty(policyHolderName) || policyHolderBirthTime != null) {
				COCTMT510000UV06Person person = new COCTMT510000UV06Person();
				person.getClassCode().add("PSN");
				person.setDeterminerCode("INSTANCE");
				CommandUtils.addListIfNotNull(person.getName(), policyHolderName);
				// The birth time string is set into a TS unchanged.
				if (policyHolderBirthTime != null) {
					TS birthTime = new TS();
					birthTime.setValue(policyHolderBirthTime);
					person.setBirthTime(birthTime);
				}
				policyHolder.setPolicyHolderPerson(ObjectFactories.pixmanagerObjectFactory.createCOCTMT510000UV06PolicyHolderPolicyHolderPerson(person));
			}
		}

		COCTMT510000UV06PolicyOrProgram ret = null;
		// Any single value, including a holder made only of addresses, is enough to create the
		// policy.
		if (!isEmpty(policyId) || planType != null || functionCode != null || coverageDefinition != null || payor != null
				|| sponsor != null || planEffectiveDate != null || planExpirationDate != null || policyHolder != null) {
			ret = new COCTMT510000UV06PolicyOrProgram();
			ret.getClassCode().add("COV");
			ret.getMoodCode().add("EVN");
			CommandUtils.addListIfNotNull(ret.getId(), policyId);
			ret.setCode(planType);
			// Null when both dates are null, so the policy then has no effective time.
			ret.setEffectiveTime(TimeIntervalCreator.createTimeInterval(planEffectiveDate, planExpirationDate, null));
			if (policyHolder != null) {
				COCTMT510000UV06Holder holder = new COCTMT510000UV06Holder();
				holder.getTypeCode().add("HLD");
				holder.setPolicyHolder(policyHolder);
				ret.setHolder(ObjectFactories.pixmanagerObjectFactory.createCOCTMT510000UV06PolicyOrProgramHolder(holder));
			}
			if (sponsor != null) {
				COCTMT510000UV06ResponsibleParty2 responsibleParty = new COCTMT510000UV06ResponsibleParty2();
				responsibleParty.getTypeCode().add("RESP");
				responsibleParty.setSponsor(sponsor);
				ret.setResponsibleParty(ObjectFactories.pixmanagerObjectFactory.createCOCTMT510000UV06PolicyOrProgramResponsibleParty(responsibleParty));
			}
			// A performer is made when either the payor or the function code is given. A function
			// code alone yields a performer with no payor, and a payor alone yields one with no
			// function code.
			if (payor != null || functionCode != null) {
				COCTMT510000UV06PrimaryPerformer primaryPerformer = new COCTMT510000UV06PrimaryPerformer();
				primaryPerformer.getTypeCode().add("PPRF");
				primaryPerformer.setFunctionCode(functionCode);
				primaryPerformer.setPayor(payor);
				// The performer goes into a list, but one call adds at most one.
				ret.getPrimaryPerformer().add(primaryPerformer);
			}
			if (coverageDefinition != null) {
				COCTMT510000UV06Definition3 definition = new COCTMT510000UV06Definition3();
				definition.getTypeCode().add("INST");
				definition.setCoverageDefinition(coverageDefinition);
				ret.setDefinition(ObjectFactories.pixmanagerObjectFactory.createCOCTMT510000UV06PolicyOrProgramDefinition(definition));
			}
		}
		return ret;
	}

	private static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
