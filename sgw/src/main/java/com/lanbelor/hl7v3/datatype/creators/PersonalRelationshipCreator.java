package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT030007UVOtherIDs;
import com.lanbelor.hl7v3.ws.common.COCTMT030007UVPerson;
import com.lanbelor.hl7v3.ws.common.COCTMT150000UV02Organization;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02PersonalRelationship;
import com.lanbelor.hl7v3.ws.common.XDeterminerInstanceKind;
import com.lanbelor.hl7v3.ws.interfaces.PersonalRelationship;
import com.lanbelor.hl7v3.ws.interfaces.RelationshipHolder;

/**
 * Creator for PersonalRelationship
 * 
 */
public class PersonalRelationshipCreator {

	/**
	 * Creates personal relationship.
	 * 
	 * @param code
	 *            of a relationship
	 * @param id
	 *            describing a relationship holder
	 * @param name
	 *            of a relationship holder
	 * @param clazz
	 *            of a type of relationship to return
	 * @return valid PersonalRelationship or null if it was not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating personal relationship
	 */
	public static <P extends PersonalRelationship> P createPersonalRelationship(String code, II id, EN name, Class<P> clazz) throws InvalidFieldException {
		// Null when clazz or code is null; id and name alone never create a relationship.
		P ret = null;

		try {
			if (clazz != null && code != null) {
				ret = clazz.newInstance();
				ret.getClassCode().add("PRS");

				// The code string is wrapped in a CE with a fixed code system and the name
				// RoleCode; other CE fields are passed as null.
				ret.setCode(CodeCreator.createCode(code, "2.16.840.1.113883.5.111", "RoleCode", null, null, CE.class));
				// The holder is always created, even without id or name, so a created relationship
				// has an empty holder at minimum.
				COCTMT030007UVPerson relationshipHolderPerson = new COCTMT030007UVPerson();
				relationshipHolderPerson.getClassCode().add("PSN");
				relationshipHolderPerson.setDeterminerCode(XDeterminerInstanceKind.INSTANCE);

				// Only these four types get the holder attached.
				if (ret instanceof PRPAMT201301UV02PersonalRelationship){
					((PRPAMT201301UV02PersonalRelationship)ret).setRelationshipHolder1(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02PersonalRelationshipRelationshipHolder1(relationshipHolderPerson));
				} else if (ret instanceof PRPAMT201303UV02PersonalRelationship){
					((PRPAMT201303UV02PersonalRelationship)ret).setRelationshipHolder1(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02PersonalRelationshipRelationshipHolder1(relationshipHolderPerson));
				} else if (ret instanceof PRPAMT201302UV02PersonalRelationship){
					((PRPAMT201302UV02PersonalRelationship)ret).setRelationshipHolder1(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02PersonalRelationshipRelationshipHolder1(relationshipHolderPerson));
				} else if (ret instanceof PRPAMT201310UV02PersonalRelationship){
					((PRPAMT201310UV02PersonalRelationship)ret).setRelationshipHolder1(ObjectFactories.pixmanagerObjectFactory.createPRPAMT201301UV02PersonalRelationshipRelationshipHolder1(relationshipHolderPerson));
				}
				
				// These calls read the holder attached above, so they must run after it. If the
				// holder or its cast fails, the exception is wrapped below.
				addId(ret, id);
				addName(ret, name);
			}
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}

		return ret;
	}

	/**
	 * Adds a name to the relationship holder of a personal relationship.
	 * 
	 * @param personalRelationship
	 *            whose relationship holder gets the name
	 * @param name
	 *            of the relationship holder
	 */
	public static void addName(PersonalRelationship personalRelationship, EN name) {
		// Skipped when either argument is null. The holder value must implement
		// RelationshipHolder, or the cast throws.
		if (personalRelationship != null && name != null) {
			CommandUtils.addIfNotNull(((RelationshipHolder)personalRelationship.getRelationshipHolder1().getValue()).getName(), name);
		}
		
	}

	/**
	 * Adds an id, scoped by an organization with the id's root, to the
	 * relationship holder of a personal relationship.
	 * 
	 * @param personalRelationship
	 *            whose relationship holder gets the id
	 * @param id
	 *            of the relationship holder
	 */
	public static void addId(PersonalRelationship personalRelationship, II id) {
		
		// Skipped when either argument is null. Each call appends a new OtherIDs entry, so calling
		// it twice with the same id adds two entries.
		if (personalRelationship != null && id != null) {
			COCTMT030007UVOtherIDs otherIDs = new COCTMT030007UVOtherIDs();
			otherIDs.getId().add(id);
			COCTMT150000UV02Organization organization = new COCTMT150000UV02Organization();
			// The scoping organization is identified by the id's root alone. For root R and
			// extension E, the entry holds id (R, E) and the organization holds an identifier
			// built from R.
			organization.getId().add(IdentifierCreator.createIdentifier(id.getRoot(), null));
			otherIDs.setScopingOrganization(ObjectFactories.pixmanagerObjectFactory.createCOCTMT030000UV04OtherIDsScopingOrganization(organization));
			((COCTMT030007UVPerson) personalRelationship.getRelationshipHolder1().getValue()).getAsOtherIDs().add(otherIDs);
		}
		
	}

}
