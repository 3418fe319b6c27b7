package com.lanbelor.generalpurpose.utils.thread;

import com.lanbelor.generalpurpose.stl.STLGenUtils;

/**<pre>
 * one task of a {@link MultiRunnableContainer}: exec(element) runs in a pool thread;
 * its result (getRsp) or its error (getError) is kept for the caller.
 * </pre>
 */
public abstract class BaseMultiRunnable<E, R> implements Runnable {

	private final String thName;
	private final E element;
	private R rsp;
	private Throwable error;

	public BaseMultiRunnable(String thName, E element, STLGenUtils stl) {
		this.thName = thName;
		this.element = element;
	}

	public abstract R exec(E e) throws Throwable;

	@Override
	public void run() {
		try {
			rsp = exec(element);
		} catch (Throwable t) {
			error = t;
		}
	}

	public String getThName() { return thName; }

	public R getRsp() { return rsp; }

	public Throwable getError() { return error; }
}
