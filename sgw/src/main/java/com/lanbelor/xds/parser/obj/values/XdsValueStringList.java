package com.lanbelor.xds.parser.obj.values;

import java.util.List;

/** all values of a multi valued slot or the codes of repeated classifications */
public class XdsValueStringList extends XdsValue<List<String>> {

	public XdsValueStringList(List<String> values) {
		super(values);
	}
}
