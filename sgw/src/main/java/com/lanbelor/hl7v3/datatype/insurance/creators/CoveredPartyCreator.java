/*
 * Wraps a coverage record in a covered-party object of whichever of four PRPA variants the caller
 * requests, then marks its type code COV.
 */
package com.lanbelor.hl7v3.datatype.insurance.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.ActClassFinancialContract;
import com.lanbelor.hl7v3.ws.common.COCTMT510000UV06CoverageRecord;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02CoveredParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02CoveredParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02CoveredParty;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02CoveredParty;
import com.lanbelor.hl7v3.ws.interfaces.CoveredParty;

public class CoveredPartyCreator {

	@SuppressWarnings("unchecked")
	public static <T extends CoveredParty> T createCoveredParty(Class<T> clazz,
			COCTMT510000UV06CoverageRecord coverageRecord) throws InvalidFieldException{

		T ret = null;
		try{
			// Returns null when the class or the coverage record is null; newInstance needs an
			// accessible no-argument constructor.
			if(clazz != null && coverageRecord != null) {
				ret = clazz.newInstance();

				// setCoverageRecord is declared on each concrete class, so each variant is cast
				// separately; a class outside these four gets no record attached, though it still
				// gets the type code.
				if(ret instanceof PRPAMT201301UV02CoveredParty) {
					((PRPAMT201301UV02CoveredParty)ret).setCoverageRecord(coverageRecord);
				} else if(ret instanceof PRPAMT201302UV02CoveredParty) {
					((PRPAMT201302UV02CoveredParty)ret).setCoverageRecord(coverageRecord);
				} else if(ret instanceof PRPAMT201303UV02CoveredParty) {
					((PRPAMT201303UV02CoveredParty)ret).setCoverageRecord(coverageRecord);
				} else if(ret instanceof PRPAMT201310UV02CoveredParty) {
					((PRPAMT201310UV02CoveredParty)ret).setCoverageRecord(coverageRecord);
				}

				ret.getTypeCode().add(ActClassFinancialContract.COV.name());

			}
			return ret;
		} catch(Exception e) {
			// Instantiation failures and any other exception are rethrown as
			// InvalidFieldException.
			throw new InvalidFieldException(e);
		}
	}

}
