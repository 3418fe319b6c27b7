package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.util.ArrayList;

/**
 * Root of a code system: the tree read from the files of one code system directory.
 */
public interface SpiritCodeSystem extends CodeList {

	public ArrayList<String> filesWatched();

	public String getName();

	public String getCsDir();

	public String getLanguage();

	/**
	 * Called before a reload; the returned object is handed to {@link #loaded(Object)} of the new instance.
	 */
	public Object unload();

	public void loaded(Object data);

	public void reloadError(CodeSystemException e);

	public boolean useOldInstanceOnReloadError();

	public void addListener(CSListener listener);
}
