package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** tag of the codes of a repeated classification (id = classificationScheme) */
public class XdsTagClassificationList extends XdsTagBase<XdsValue<?>> {

	public XdsTagClassificationList(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}
}
