package com.lanbelor.cs.reader;

/**
 * Element names the reader itself knows.
 */
public enum ModelKnownXmlElementName {
	/** the root element of every code system file */
	SpiritCodeSystem
}
