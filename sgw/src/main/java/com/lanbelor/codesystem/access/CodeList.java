package com.lanbelor.codesystem.access;

/**
 * Code object indexed by its key in the whole code system; may be loaded on demand.
 */
public interface CodeList extends CodeObject {

	public boolean isLoaded();

	public void setLoaded(boolean loaded);

	/**
	 * True if the list was accessed since the on-demand clean thread last looked at it.
	 */
	public boolean isTouched();

	public void setTouched(boolean touched);
}
