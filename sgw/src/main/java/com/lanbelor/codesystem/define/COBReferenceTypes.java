package com.lanbelor.codesystem.define;

/**
 * How a placeholder COB is replaced when the code system is built (see CSFactory.replaceCLR).
 */
public enum COBReferenceTypes {
	link, linkChilds, reference, referenceChilds, collect
}
