/*
 * Creates the thread pool after the configuration tree is initialised and exposes it through
 * getPool(), which returns null until afterInitCS has run.
 */
package com.lanbelor.susi.core.service.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;

/** a configured thread pool (attribute threads, default 10; daemon threads) */
public class SusiThreadPool extends CI {

	private static final long serialVersionUID = 1L;

	private transient ExecutorService pool;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		final String name = getKey();
		final AtomicInteger n = new AtomicInteger();
		// Threads are named after the pool key and numbered from 1, e.g. key io gives io-1, io-2;
		// as daemon threads they do not keep the JVM running.
		pool = Executors.newFixedThreadPool(getAttrValInt("threads", 10), new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name + "-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public ExecutorService getPool() {
		return pool;
	}
}
