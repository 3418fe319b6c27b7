package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.COCTMT030007UVMember;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Group;
import com.lanbelor.hl7v3.ws.common.PRPAMT201301UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Group;
import com.lanbelor.hl7v3.ws.common.PRPAMT201302UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Group;
import com.lanbelor.hl7v3.ws.common.PRPAMT201303UV02Member;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Group;
import com.lanbelor.hl7v3.ws.common.PRPAMT201310UV02Member;
import com.lanbelor.hl7v3.ws.interfaces.Member;

/**
 * Creator for Member
 * 
 */
public class MemberCreator {
	/**
	 * Creates member.
	 * 
	 * @param code
	 *            of a group of member
	 * @param classCode
	 *            of a group of member
	 * @param clazz
	 *            Type of a member
	 * @return valid Member, or null if the field is not created
	 * @throws InvalidFieldException
	 *             if some error occurs while creating member
	 */
	public static <M extends Member> M createMember(CE code, String classCode, Class<M> clazz) throws InvalidFieldException {
		// Null when clazz is null or code is null.
		M ret = null;

		try {
			if (clazz != null) {
				// Only code decides creation; classCode may be null and is copied to the group
				// unchanged.
				if (code != null) {
					ret = clazz.newInstance();
					ret.getClassCode().add("MBR");

						// Each of these four types gets a fresh, empty group. COCTMT030007UVMember
						// and any other type get no group here.
						if (ret instanceof PRPAMT201301UV02Member) {
							((PRPAMT201301UV02Member)ret).setGroup(new PRPAMT201301UV02Group());
						} else if (ret instanceof PRPAMT201302UV02Member) {
							((PRPAMT201302UV02Member)ret).setGroup(new PRPAMT201302UV02Group());
						} else if (ret instanceof PRPAMT201303UV02Member) {
							((PRPAMT201303UV02Member)ret).setGroup(new PRPAMT201303UV02Group());
						} else if (ret instanceof PRPAMT201310UV02Member) {
							((PRPAMT201310UV02Member)ret).setGroup(new PRPAMT201310UV02Group());
						} else if (ret instanceof COCTMT030007UVMember) {
						}
						
						// The guard keeps types without a group from failing; such a member
						// carries only the MBR class code.
						if (ret.getGroup() != null) {
							ret.getGroup().setDeterminerCode("INSTANCE");
							ret.getGroup().setClassCode(classCode);
							ret.getGroup().setCode(code);
						}
				}
			}
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}

		return ret;
	}
}
