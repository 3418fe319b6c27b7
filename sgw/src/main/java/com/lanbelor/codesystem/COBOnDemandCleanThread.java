package com.lanbelor.codesystem;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.Language;
import com.lanbelor.generalpurpose.utils.SUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Unloads the on-demand code lists of the monitored code systems (language variants with 'unloadAfter') that were
 * not used for the 'unloadAfter' period. Runs as a daemon thread, started when the first code system is added.
 */
public class COBOnDemandCleanThread implements Runnable {

	private static final Logger logger = Logger.getLogger(COBOnDemandCleanThread.class.getName());

	private static final COBOnDemandCleanThread instance = new COBOnDemandCleanThread();

	/** how often the thread looks at the monitored code systems */
	private static final long CHECK_INTERVAL = 10000L;

	/** the monitored code systems and when each was last checked */
	private final Map<SpiritCodeSystem, Long> monitored = new LinkedHashMap<SpiritCodeSystem, Long>();
	private Thread thread;

	public static COBOnDemandCleanThread instance() {
		return instance;
	}

	public void addLangCOB2Monitor(SpiritCodeSystem cs) {
		synchronized (monitored) {
			monitored.putIfAbsent(cs, System.currentTimeMillis());
			if (thread == null) {
				thread = new Thread(this, "COBOnDemandCleanThread");
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * Unloads the loaded Language lists of the language in the monitored code systems.
	 */
	public void unloadLangLanguage(String lang) {
		synchronized (monitored) {
			for (SpiritCodeSystem cs : monitored.keySet()) {
				for (CodeObject c : cs.getChilds()) {
					if (c instanceof Language && c.getKey() != null && c.getKey().endsWith("_" + lang))
						((COB) c).unLoadOnDemand();
				}
			}
		}
	}

	/**
	 * Stops monitoring the code system and its language variants before it is reloaded.
	 */
	public void clearForReload(SpiritCodeSystem cs) {
		synchronized (monitored) {
			monitored.keySet().removeIf(m -> m == cs || (cs.getKey() != null && cs.getKey().equals(m.getAttrVal(COBAttribute.orgKey.name()))));
		}
	}


	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			synchronized (monitored) {
				long now = System.currentTimeMillis();
				for (Map.Entry<SpiritCodeSystem, Long> e : monitored.entrySet()) {
					SpiritCodeSystem cs = e.getKey();
					try {
						long period = SUtil.toMillis(cs.getAttrVal(COBAttribute.unloadAfter.name()));
						if (now - e.getValue() < period)
							continue;
						e.setValue(now);
						// lists used since the last check stay, the others are unloaded
						for (CodeObject c : new ArrayList<CodeObject>(cs.getChilds())) {
							if (c instanceof CodeList && c.getAttrValBool(COBAttribute.onDemand.name(), false) && ((CodeList) c).isLoaded()) {
								if (((CodeList) c).isTouched())
									((CodeList) c).setTouched(false);
								else
									((COB) c).unLoadOnDemand();
							}
						}
					} catch (RuntimeException ex) {
						logger.warn("on demand clean of " + cs.getKey() + " failed: " + ex.getMessage());
					}
				}
			}
		}
	}
}
