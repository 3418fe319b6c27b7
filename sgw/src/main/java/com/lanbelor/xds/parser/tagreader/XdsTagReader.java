package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tags.XdsTagBase;

/**
 * Reads the value of a tag from the XML of an XDS object (attribute, slot, external identifier, classification).
 */
public interface XdsTagReader {

	/** @return the value or null if the object does not carry it */
	public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) throws Exception;
}
