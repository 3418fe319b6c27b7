package com.lanbelor.codesystem.model;

/**
 * Attributes the code system itself reads or sets (described in COBBaseCfgAttributes and COBClassModel).
 */
public enum COBAttribute {
	key, elemName, display, value, link, linkChilds, reference, referenceChilds, collect, where, clone, active, onDemand,
	unloadAfter, lang, langRef, ignoreUnknownCOB, orgKey, initTime, useOldInstanceOnReloadError
}
