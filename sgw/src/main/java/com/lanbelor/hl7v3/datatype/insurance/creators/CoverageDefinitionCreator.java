package com.lanbelor.hl7v3.datatype.insurance.creators;

import java.util.List;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06CoverageDefinition;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ST;

public class CoverageDefinitionCreator {

	/**
	 * The coverage definition (the insurance group: its ids and its name as title); null when no id
	 * and no name is given.
	 */
	public static COCTMT510000UV06CoverageDefinition createCoverageDefinition(List<II> groupId, String groupName)
			throws InvalidFieldException {
		COCTMT510000UV06CoverageDefinition ret = null;
		if ((groupId != null && groupId.size() > 0) || groupName != null) {
			ret = new COCTMT510000UV06CoverageDefinition();
			ret.getClassCode().add("COV");
			ret.getMoodCode().add("DEF");
			CommandUtils.addListIfNotNull(ret.getId(), groupId);
			if (groupName != null) {
				ST title = new ST();
				title.setValue(groupName);
				ret.setTitle(title);
			}
		}
		return ret;
	}
}
