package com.lanbelor.xds.parser.tags;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;

/**
 * A metadata item of an XDS object: id (attribute/slot name, scheme UUID), display name and the reader that
 * reads it. Read values are cached in the object's tag map.
 *
 * @param <V> type of the value read
 */
public abstract class XdsTagBase<V extends XdsValue<?>> {

	private final String id;
	private final String name;
	private final XdsTagReader reader;

	public XdsTagBase(String id, String name, XdsTagReader reader) {
		this.id = id;
		this.name = name;
		this.reader = reader;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public XdsTagReader getReader() {
		return reader;
	}

	/**
	 * @return the value, null if the object does not carry it and mandatory is false
	 * @throws SException MissingMandatoryXdsAttribute if it is mandatory but missing, UnableToReadMetadataAttribute if
	 *         it cannot be read
	 */
	@SuppressWarnings("unchecked")
	public V read(XdsObjBase obj, boolean mandatory) throws SException {
		V value = (V) obj.getTagMap().get(id);
		if (value == null && obj.getXmlRef() != null) {
			try {
				value = (V) reader.read(obj, this);
			} catch (Exception e) {
				throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, name + " (" + id + ") of " + obj.getId() + " - " + e.getMessage(), e);
			}
			if (value != null) {
				obj.getTagMap().put(id, value);
			}
		}
		if (value == null && mandatory) {
			throw new SException(SExceptionInfoXDS.MissingMandatoryXdsAttribute, name + " (" + id + ") of " + obj.getId(), (String) null);
		}
		return value;
	}

	@Override
	public String toString() {
		return name + "[" + id + "]";
	}
}
