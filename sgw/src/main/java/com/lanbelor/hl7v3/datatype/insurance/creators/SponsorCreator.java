package com.lanbelor.hl7v3.datatype.insurance.creators;

import java.util.List;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Sponsor;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;

public class SponsorCreator {

	/** The sponsor (class SPNSR) of a policy with its ids and names; null when neither is given. */
	public static COCTMT510000UV06Sponsor createSponsor(List<II> sponsorId, List<ON> sponsorName) throws InvalidFieldException {
		COCTMT510000UV06Sponsor ret = null;
		if ((sponsorId != null && sponsorId.size() > 0) || (sponsorName != null && sponsorName.size() > 0)) {
			ret = new COCTMT510000UV06Sponsor();
			ret.getClassCode().add("SPNSR");
			CommandUtils.addListIfNotNull(ret.getId(), sponsorId);
			CommandUtils.addListIfNotNull(ret.getName(), sponsorName);
		}
		return ret;
	}
}
