package com.lanbelor.codesystem.reader;

import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;

/**
 * Reads code systems from their source into code objects.
 */
public interface CSReader {

	public COBClassModelLoaderPolicy classModelLoaderPolicy();

	public boolean csExists(String key);

	public SpiritCodeSystem loadCS(String key) throws CodeSystemException;

	public SpiritCodeSystem loadCS(String absDir, boolean add2ReloadMonitor) throws CodeSystemException;

	public SpiritCodeSystem reloadCS(SpiritCodeSystem cs) throws CodeSystemException;

	/**
	 * Loads the children of an on-demand code list.
	 */
	public void loadCL(CodeList cl, SpiritCodeSystem cs) throws CodeSystemException;
}
