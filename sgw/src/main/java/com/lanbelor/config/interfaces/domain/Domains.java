package com.lanbelor.config.interfaces.domain;

import java.util.List;

/** a list of patient id domains */
public interface Domains {

	boolean domainExists(String domain);

	List<Domain> list();
}
