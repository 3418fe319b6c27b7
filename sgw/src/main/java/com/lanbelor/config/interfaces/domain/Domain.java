package com.lanbelor.config.interfaces.domain;

/** a patient id domain (assigning authority universal id) */
public interface Domain {

	String domain();
}
