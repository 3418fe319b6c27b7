package com.lanbelor.susi.core.resource.domain;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.translog.log.msg.STL;

/** checks a patient id domain against a configured domain list (no list configured: every domain passes) */
public class CheckDomain {

	private final Domains domains;
	private final String cfgPath;
	private final String name;

	/**
	 * @param cfgPath where the check is configured (for the log)
	 * @param name the name of the domain list (for the log)
	 */
	public CheckDomain(Domains domains, String cfgPath, String name) {
		this.domains = domains;
		this.cfgPath = cfgPath;
		this.name = name;
	}

	public boolean checkDomain(String domain, STL stl) {
		if (domains == null) {
			stl.debug(cfgPath + " - NO '" + name + "' configured, domain '" + domain + "' accepted");
			return true;
		}
		boolean ok = domains.domainExists(domain);
		stl.debug(cfgPath + " - domain '" + domain + "' is " + (ok ? "" : "NOT ") + "in '" + name + "'");
		return ok;
	}

	public Domains getDomains() {
		return domains;
	}
}
