package com.lanbelor.cs.thread;

import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.cs.store.CSStoreImpl;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Watches the files of the code systems held by CSStoreImpl.instance() and reloads a code system when one of its
 * files changes or a file is added to or removed from its directory. Runs as a daemon thread between start() and stop().
 */
public class COBReloadThread implements Runnable {

	private static final Logger logger = Logger.getLogger(COBReloadThread.class.getName());

	private static final COBReloadThread instance = new COBReloadThread();

	/** how often the files are looked at */
	private static final long CHECK_INTERVAL = 5000L;

	/** the file states each code system instance was loaded with */
	private final Map<SpiritCodeSystem, Map<String, Long>> seen = new IdentityHashMap<SpiritCodeSystem, Map<String, Long>>();
	private Thread thread;

	public static COBReloadThread instance() {
		return instance;
	}

	public synchronized void start() {
		if (thread != null)
			return;
		thread = new Thread(this, "COBReloadThread");
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void stop() {
		if (thread != null)
			thread.interrupt();
		thread = null;
	}

	@Override
	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me) {
			try {
				Thread.sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			check();
		}
	}

	private void check() {
		Map<String, SpiritCodeSystem> toCheck = new HashMap<String, SpiritCodeSystem>();
		Map<String, SpiritCodeSystem> store = CSStoreImpl.instance().getMapCS();
		synchronized (store) {
			for (Map.Entry<String, SpiritCodeSystem> e : store.entrySet()) {
				// language variants are reloaded together with their code system
				if (e.getValue() != null && e.getKey().equals(e.getValue().getName()) && e.getValue().getCsDir() != null)
					toCheck.put(e.getKey(), e.getValue());
			}
		}
		for (Map.Entry<String, SpiritCodeSystem> e : toCheck.entrySet()) {
			Map<String, Long> now = fileStates(e.getValue());
			Map<String, Long> before = seen.get(e.getValue());
			if (before == null) {
				seen.put(e.getValue(), now);
			} else if (!before.equals(now)) {
				seen.remove(e.getValue());
				logger.info("files of code system '" + e.getKey() + "' changed - reload");
				try {
					CSStoreImpl.instance().reloadCS(e.getKey());
				} catch (Exception ex) {
					logger.error("reload of code system '" + e.getKey() + "' failed", ex);
				}
			}
		}
		seen.keySet().retainAll(toCheck.values());
	}

	private static Map<String, Long> fileStates(SpiritCodeSystem cs) {
		Map<String, Long> m = new HashMap<String, Long>();
		for (String f : cs.filesWatched())
			m.put(f, new File(f).lastModified());
		File[] files = new File(cs.getCsDir()).listFiles((d, n) -> n.endsWith(".xml"));
		if (files != null) {
			for (File f : files)
				m.put(f.getAbsolutePath(), f.lastModified());
		}
		return m;
	}
}
