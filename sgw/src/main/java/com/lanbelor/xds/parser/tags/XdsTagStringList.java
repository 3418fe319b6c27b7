package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** tag of all values of a multi valued slot */
public class XdsTagStringList extends XdsTagBase<XdsValueStringList> {

	public XdsTagStringList(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}
}
