package com.lanbelor.generalpurpose.utils.hl7;

/** a patient id with all parts of an HL7 CX */
public interface PatIDCX extends PatID {

	/** CX.4.1 */
	String getNameSpace();

	/** CX.4.3 (e.g. ISO) */
	String getAssigningAuthorityType();

	/** CX.5 (e.g. PI) */
	String getPatIDType();
}
