package com.lanbelor.xds.parser.obj.values;

/** a single String value (attribute, slot, external identifier, classification code) */
public class XdsValueString extends XdsValue<String> {

	public XdsValueString(String s) {
		super(s);
	}
}
