package com.lanbelor.xds.parser.obj.cfg;

/**
 * Configuration of the creation of the XDS objects of a parsed message (none needed yet: every object of the
 * RegistryObjectList is created).
 */
public class XdsObjFacCfg {

	public XdsObjFacCfg() {
	}
}
