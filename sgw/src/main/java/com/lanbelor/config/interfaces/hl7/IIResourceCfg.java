package com.lanbelor.config.interfaces.hl7;

/** a configured HL7 v3 instance identifier (II) */
public interface IIResourceCfg {

	String getRoot();

	String getExtension();

	String getAssigningAuthorityName();

	Boolean getDisplayable();
}
