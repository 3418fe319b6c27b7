package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.COCTMT150002UV01Organization;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.ON;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02OtherIDsId;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02OtherIDs;
import com.lanbelor.hl7v3.ws.interfaces.OtherIDs;

/**
 * Creator for OtherIDs
 * 
 */
public class OtherIdsCreator {

	/**
	 * Creates OtherId field.
	 * 
	 * @param id
	 *            of OtherIds
	 * @param organizationId
	 *            of an Organization that has an Id
	 * @param organizationName
	 *            of an Organization
	 * @param organizationAddress
	 *            of an Organization
	 * @param clazz
	 *            of type of OtherIds to create
	 * @return valid OtherIds field, or null if it was not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating OtherIds
	 */
	public static <O extends OtherIDs> O createOtherIds(II id,
			II organizationId, ON organizationName,
			AD organizationAddress, Class<O> clazz) throws InvalidFieldException {

		// Null when clazz or id is null; organization fields alone never create an entry.
		O ret = null;

		try {
			if (clazz != null && id != null) {
					ret = clazz.newInstance();
	
					ret.getClassCode().add("PAT");
	
					// This type holds its own id subtype, so the id is converted first; the other
					// types take the II as given.
					if (ret instanceof PRPAMT201302UV02OtherIDs) {
						CommandUtils.addIfNotNull(((PRPAMT201302UV02OtherIDs) ret).getId(), IdentifierCreator.createIdentifier(id, PRPAMT201302UV02OtherIDsId.class));
					} else {
						CommandUtils.addIfNotNull(ret.getId(), id);
					}
	
					// The organization is built only when at least one of its three fields is
					// given. Each field is added once, unchanged.
					if (organizationId != null || organizationName != null || organizationAddress != null) {
						COCTMT150002UV01Organization organization = new COCTMT150002UV01Organization();
						organization.setClassCode("ORG");
						organization.setDeterminerCode("INSTANCE");
	
						if (organizationId != null) {
							organization.getId().add(organizationId);
						}
	
						if (organizationName != null) {
							organization.getName().add(organizationName);
						}
	
						if (organizationAddress != null) {
							organization.getAddr().add(organizationAddress);						
						}
						
						// Only these four types take a scoping organization; for any other type
						// the one built above is discarded.
						if (ret instanceof PRPAMT201301UV02OtherIDs) {
							((PRPAMT201301UV02OtherIDs)ret).setScopingOrganization(organization);
						} else if (ret instanceof PRPAMT201302UV02OtherIDs) {
							((PRPAMT201302UV02OtherIDs) ret).setScopingOrganization(organization);
						} else if (ret instanceof PRPAMT201303UV02OtherIDs) {
							((PRPAMT201303UV02OtherIDs) ret).setScopingOrganization(organization);
						} else if (ret instanceof PRPAMT201310UV02OtherIDs) {
							((PRPAMT201310UV02OtherIDs) ret).setScopingOrganization(organization);
						}
					}
			}
		} catch (Exception e) {
			// Reflection failures and errors from the id conversion are wrapped here.
			throw new InvalidFieldException(e);
		}
		return ret;
	}
}
