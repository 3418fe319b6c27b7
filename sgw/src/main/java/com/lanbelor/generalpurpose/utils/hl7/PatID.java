package com.lanbelor.generalpurpose.utils.hl7;

/** a patient id: the id within its domain (assigning authority, universal id) */
public interface PatID {

	String getID();

	/** the assigning authority's universal id (e.g. an OID) */
	String getDomain();

	/** the id in XDS CX form: id^^^&amp;domain&amp;ISO */
	String getXdsCX();
}
