package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.susi.core.SusiCfg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The configuration reloader.
 * 
 * The idea is that in case of configuration reload, this listener will always be called and the configuration will be
 * reloaded.
 */
public class ConfigurationReloader implements CSListener {

    private Logger l = LogManager.getLogger(ConfigurationReloader.class);


    @Override
    public void reloadStart(SpiritCodeSystem cs) {
        l.debug("Starting to reload the GenericSecurityConfiguration");
    }

    /**
     * Called when the code system has finished reloading, and rebuilds the SecurityConfiguration
     * from it. Any failure is rethrown unchecked.
     */
    @Override
    public void reloadFinihsed(SpiritCodeSystem cs) {
        try {
            l.debug("Effectively reloading");
            // The cast expects the reloaded code system to be a SusiCfg; a ClassCastException is
            // wrapped like any other failure.
            SecurityConfiguration.getInstance().reload((SusiCfg) cs);
            l.debug("Configuration reloaded succesfully");
        } catch (Exception e) {
            throw new RuntimeException("Error occured ", e);
        }
    }

}
