/*
 * Typed tag for readers returning XdsValueString; XdsTagBase.read casts the reader's result to it
 * unchecked.
 */
package com.lanbelor.xds.parser.tags;

import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/** tag of a single value */
public class XdsTagString extends XdsTagBase<XdsValueString> {

	public XdsTagString(String id, String name, XdsTagReader reader) {
		super(id, name, reader);
	}
}
