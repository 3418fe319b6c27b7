package com.lanbelor.codesystem.access;

/**
 * Told when a code system is reloaded.
 */
public interface CSListener {

	public void reloadStart(SpiritCodeSystem cs);

	public void reloadFinihsed(SpiritCodeSystem cs);
}
