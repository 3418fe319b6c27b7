package com.lanbelor.cache.entry;

import com.lanbelor.cache.EllaNorEntry;

import org.w3c.dom.Element;

/** an XML element stored under a String key */
public class ElementCacheEntry extends EllaNorEntry<String, Element> {

	public ElementCacheEntry(String key, Element value) {
		super(key, value);
	}
}
