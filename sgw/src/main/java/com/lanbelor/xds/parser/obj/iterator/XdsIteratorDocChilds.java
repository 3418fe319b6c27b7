package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.List;

/** the documents among the childs of a document */
public class XdsIteratorDocChilds extends XdsIteratorClass<XdsDoc> {

	public XdsIteratorDocChilds(List<XdsObjBase> objects) {
		super(objects, XdsDoc.class);
	}
}
