/*
 * Builds an insurance coverage record that holds a single component carrying an optional priority
 * number and an optional policy or program.
 */
package com.lanbelor.hl7v3.datatype.insurance.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.ActClassFinancialContract;
import com.lanbelor.hl7v3.ws.common.ActRelationshipHasComponent;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06Component;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06CoverageRecord;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06PolicyOrProgram;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.XActMoodDefEvn;

public class CoverageRecordCreator {
	
	/**
	 * Returns null when both arguments are null; otherwise returns a record with class COV and
	 * mood EVN holding exactly one component of type COMP.
	 */
	public static COCTMT510000UV06CoverageRecord createCoverageRecord(Integer priorityNumber, 
			COCTMT510000UV06PolicyOrProgram policyOrProgram) throws InvalidFieldException {

		COCTMT510000UV06CoverageRecord ret = null;

		if(priorityNumber != null || policyOrProgram != null) {
			COCTMT510000UV06Component component = new COCTMT510000UV06Component();
			component.setTypeCode(ActRelationshipHasComponent.COMP);
			if(priorityNumber != null) {
				INT priority = new INT();
				// The priority is stored as text, so 2 becomes the INT value "2".
				priority.setValue(priorityNumber.toString());
				component.setPriorityNumber(priority);
			}
			// Set even when null, so a record built from a priority alone has a component with no
			// policy or program.
			component.setPolicyOrProgram(policyOrProgram);

			ret = new COCTMT510000UV06CoverageRecord();
			ret.getClassCode().add(ActClassFinancialContract.COV.name());
			ret.getMoodCode().add(XActMoodDefEvn.EVN.name());
			ret.getComponent().add(component);
		}

		return ret;
	}

}
