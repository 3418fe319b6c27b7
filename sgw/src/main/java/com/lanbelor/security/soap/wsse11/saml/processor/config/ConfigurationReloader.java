/*
 * Code system listener that rebuilds the security configuration once a reload has finished; the
 * start notification is only logged.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.SusiCfg;

import org.apache.log4j.Logger;

public class ConfigurationReloader implements CSListener{
	
	private Logger logger = Logger.getLogger(ConfigurationReloader.class);

	@Override
	public void reloadStart(SpiritCodeSystem cs) {

		logger.debug("Starting to reload the GenericSecurityConfiguration");
	}

	@Override
	public void reloadFinihsed(SpiritCodeSystem cs) {

		try {
			
			logger.debug("Effectively reloading");
			// The singleton adopts the reloaded code system; a failed cast or reload is rethrown
			// as an unchecked exception.
			SecurityConfiguration.getInstance().reload(((SusiCfg) cs));
			logger.debug("Configuration reloaded succesfully");
		} catch (Exception e) {

			throw new RuntimeException("Error occured ", e);
		}
	}
}
