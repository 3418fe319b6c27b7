/*
 * Holds one process-wide GenericSecurityConfigurationImpl loaded from the "GenericSecurity" code
 * system and refreshes it when that code system reloads. getInstance lazily builds the singleton,
 * whose constructor registers the class model and calls reload. reload looks up the "Security"
 * resource, and ConfigurationReloader calls reload(SusiCfg) after each code system reload. The
 * code system handle is static, and both reload methods are synchronized on the instance.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.codesystem.model.CS;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;

import org.apache.log4j.Logger;

public final class SecurityConfiguration {

	// Singleton instance
	private static volatile SecurityConfiguration instance = null;
	
	private final Logger logger = Logger.getLogger(SecurityConfiguration.class);
	
	private GenericSecurityConfigurationImpl configuration;
	private static SusiCfg susiCfg = null;
	private static final String CONFIG_NAME = "GenericSecurity"; 
	
	/**
	 * Retrieves the current implementation of the {@link GenericSecurityConfiguration}
	 * for this instance
	 * @return < {@link GenericSecurityConfiguration} > configuration to use
	 */
	public GenericSecurityConfiguration getConfiguration() {
		
		return configuration;
	}

	/**
	 * Reload the configuration
	 * @throws Exception 
	 */
	public synchronized void reload() throws Exception {
		
		// The code system is fetched and the listener attached only on the first call; later calls
		// just re-read the resource.
		if(susiCfg == null) {
			
			susiCfg = new SUSICfgAccess(CONFIG_NAME).cfg();
			addListener(susiCfg, new ConfigurationReloader());
		}

		configuration = (GenericSecurityConfigurationImpl) (GenericSecurityConfiguration) susiCfg.filter().resource("Security");
	}
	
	/**
	 * Reload the configuration
	 * @param cs - {@link SusiCfg} The configuration to use
	 * @throws Exception 
	 */
	public synchronized void reload(SusiCfg cs) throws Exception {
		
		susiCfg = cs;
		addListener(susiCfg, new ConfigurationReloader());
		reload();
	}
	
	private void addListener(SusiCfg susiCfg, ConfigurationReloader listener) {
		
		// A failure while listing existing listeners leaves found false, so the listener is added
		// in that case.
		boolean found = false;
		
		try {
			
			found = ((CS) susiCfg).listeners().stream().filter(x -> (x instanceof ConfigurationReloader)).findAny().isPresent();
		} catch(Exception e) {
			
			
		}
		
		if(!found) {
			
			susiCfg.addListener(listener);
		}
	}
	
	/**
	 * Retrieves the current configuration for the security
	 * @return the singleton instance
	 */
	public static SecurityConfiguration getInstance() {
		
		// This is double-checked locking; the volatile field makes a fully constructed instance
		// visible to threads that skip the lock.
		if(instance == null) {
			
			synchronized (SecurityConfiguration.class) {
				
				if(instance == null) {
					
					try {
						
						instance = new SecurityConfiguration();
					} catch (Exception e) {

						e.printStackTrace();
						// instance stays null after a failure, so the next call tries construction
						// again.
						throw new IllegalStateException("Unable to instantiate the SecurityConfiguration: " + e.getMessage(), e);
					}
				}
			}
		}
		
		return instance;
	}
	
	private SecurityConfiguration(){
	
		try {
		
			long start = System.currentTimeMillis();
			
			// Registers the class definitions ahead of reload, which casts the looked-up resource
			// to GenericSecurityConfigurationImpl.
			COBClassModelGenericSecurity.init();
			reload();
			
			long stop = System.currentTimeMillis();
			long time = stop - start;
			
			logger.info("Loaded configuration for the Generic Security. It took " + time  + " millis");
			
		} catch (Throwable e) {
			
			logger.error("Error while processing the configuration: " + e.getMessage(), e);
			throw new IllegalStateException("Unable to get the configuration: " + e.getMessage(), e);
		}
	}
}
