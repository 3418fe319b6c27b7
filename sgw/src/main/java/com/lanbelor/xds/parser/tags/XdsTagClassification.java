package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** tag of the code of a classification (id = classificationScheme) */
public class XdsTagClassification extends XdsTagBase<XdsValue<?>> {

	public XdsTagClassification(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}
}
