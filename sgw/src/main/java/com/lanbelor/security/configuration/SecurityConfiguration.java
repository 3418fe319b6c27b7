package com.lanbelor.security.configuration;

import com.lanbelor.codesystem.model.CS;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A singleton holding the reference to the SUSI configuration.
 * 
 */
public final class SecurityConfiguration {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SecurityConfiguration instance = null;

    private final Logger l = LogManager.getLogger(SecurityConfiguration.class);

    private GenericSecurityConfigurationImpl configuration;

    /**
     * Static, so it is shared by every caller. It is only opened here when still null, and
     * reload(SusiCfg) replaces it.
     */
    private static SusiCfg susiCfg = null;

    private static final String CONFIG_NAME = "GenericSecurity";

    
    public GenericSecurityConfiguration getConfiguration() {
        return configuration;
    }

    
    /**
     * Reload the configuration parameters from SUSI.  This activity is syncronized and can happen
     *  just one time at the time. In case when somehow while this operation executes another reload operation will be requested, the performed operations will be queued.
     */
    public synchronized void reload() throws Exception {

        // Only the first reload opens the GenericSecurity configuration and attaches the reloader.
        // Later calls reuse that source.
        if (susiCfg == null) {
            susiCfg = new SUSICfgAccess(CONFIG_NAME).cfg();
            addListener(susiCfg, new ConfigurationReloader());
        }

        // A resource of any other type fails here with a ClassCastException.
        configuration =  (GenericSecurityConfigurationImpl) susiCfg.filter().resource("Security");

    }

    /** 
     * Will build obtain the configuration from the provided {@link SusiCfg} source.
     * In case when somehow while this operation executes another reload operation will be requested, the performed operations will be queued.
     * 
     * @param cs
     * @throws Exception
     */
    public synchronized void reload(SusiCfg cs) throws Exception {
        // Adopts the reloaded source and gives it a reloader. reload() then skips its setup step,
        // because susiCfg is already set.
        susiCfg = cs;
        addListener(susiCfg, new ConfigurationReloader());
        reload();
    }
    
    /**
     * Will add a listener to the {@link CS} if not yet the same listener is already added.
     * @param susiCfg
     * @param listener
     */
    private void addListener(SusiCfg susiCfg, ConfigurationReloader listener){
        boolean found = false;
        
        // The listeners are retrieved through the CS view of the configuration
        try {
            // Any ConfigurationReloader counts, not only the given instance, so each source gets
            // at most one.
            found = ((CS) susiCfg).listeners().stream().filter(x -> (x instanceof ConfigurationReloader)).findAny().isPresent();
        } catch (Exception e) {
            // Ignoring - if there any error in retrieving the listeners - it makes sense to add listener again
        }
        
        // If listing the listeners failed, found stays false and the listener is added.
        if(!found)
            susiCfg.addListener(listener);
    }

    public static SecurityConfiguration getInstance() {
        if (instance == null) {
            synchronized (SecurityConfiguration.class) {
                if (instance == null) {
                    try {
                        instance = new SecurityConfiguration();
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new IllegalStateException(
                                "Unable to instantiate the SecurityConfiguration: " + e.getMessage(), e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Registers the class definitions before the first reload so the configuration objects can be
     * built. Any Throwable becomes an IllegalStateException, instance stays null, and the next
     * getInstance call tries again.
     */
    private SecurityConfiguration() {
        try {
            long start = System.currentTimeMillis();
            
            //configuration init
            COBClassModelGenericSecurity.init();
            
            reload();

            long stop = System.currentTimeMillis();
            long time = stop - start;
            l.info("Loaded configuration for the Generic Security. It took " + time + " millis");
        } catch (Throwable e) {
            l.error("Error while processing the configuration: " + e.getMessage(), e);
            throw new IllegalStateException("Unable to get the configuration: " + e.getMessage(), e);
        }
    }

}
