package com.lanbelor.xds.parser.obj.iterator;

import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.List;

/** the folders among the parents of a document */
public class XdsIteratorFolderParent extends XdsIteratorClass<XdsFolder> {

	public XdsIteratorFolderParent(List<XdsObjBase> objects) {
		super(objects, XdsFolder.class);
	}
}
