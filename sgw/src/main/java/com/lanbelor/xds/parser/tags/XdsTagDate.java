/*
 * Ties a date slot id to a reader; read casts its result unchecked, so the reader must return
 * XdsValueDate.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** tag of a DTM date slot */
public class XdsTagDate extends XdsTagBase<XdsValueDate> {

	public XdsTagDate(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}
}
