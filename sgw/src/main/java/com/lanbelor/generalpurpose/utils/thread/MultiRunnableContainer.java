package com.lanbelor.generalpurpose.utils.thread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**<pre>
 * runs its tasks in the given pool, at most maxThreads at the same time;
 * waitForAll() returns when all have ended, iterator() gives the tasks (with their results/errors).
 * </pre>
 */
public class MultiRunnableContainer<E, R> implements Iterable<BaseMultiRunnable<E, R>> {

	private final Semaphore running;
	private final ExecutorService pool;
	private final List<BaseMultiRunnable<E, R>> runnables = new ArrayList<BaseMultiRunnable<E, R>>();
	private final List<Future<?>> futures = new ArrayList<Future<?>>();

	public MultiRunnableContainer(String name, int maxThreads, STLGenUtils stl, ExecutorService pool) {
		this.running = new Semaphore(maxThreads > 0 ? maxThreads : Integer.MAX_VALUE);
		this.pool = pool;
	}

	/** starts the task */
	public void add(final BaseMultiRunnable<E, R> r) {
		runnables.add(r);
		futures.add(pool.submit(new Runnable() {
			@Override
			public void run() {
				running.acquireUninterruptibly();
				try {
					r.run();
				} finally {
					running.release();
				}
			}
		}));
	}

	public void waitForAll() throws Exception {
		for (Future<?> f : futures) f.get();
	}

	@Override
	public Iterator<BaseMultiRunnable<E, R>> iterator() {
		return runnables.iterator();
	}
}
