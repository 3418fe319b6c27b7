package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.List;

/** the documents among the parents of a document */
public class XdsIteratorDocParent extends XdsIteratorClass<XdsDoc> {

	public XdsIteratorDocParent(List<XdsObjBase> objects) {
		super(objects, XdsDoc.class);
	}
}
