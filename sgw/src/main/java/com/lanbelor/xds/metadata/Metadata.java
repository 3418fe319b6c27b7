/*
 * Adds name, description, unique id and UUID to the fields inherited from PatientMetadata. A
 * unique id is generated through OIDFactory whenever one is read while unset.
 */
package com.lanbelor.xds.metadata;

import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xds.util.OIDFactory;

import java.util.Calendar;

public class Metadata extends PatientMetadata
{
	private static final long serialVersionUID = -7742708950537096701L;
	private String name = null;
	private String description = null;
	private String unique_id = null;
	private String uuid = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUniqueID()
	{
		// Reading a null unique id creates and stores a new OID, so the first read, including one
		// made by toString, fixes the id for later calls.
		if (unique_id == null) {
			return createUniqueID();
		} else {
			return unique_id;
		}
	}

	public void setUniqueID(String unique_id)
	{
		this.unique_id = unique_id;
	}

	public void setUUID(String uuid)
	{
		this.uuid = uuid;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String createUniqueID()
	{
		// Overwrites any id already held, including one given to setUniqueID.
		unique_id = OIDFactory.getInstance().newOID();
		return unique_id;
	}

	public String createDateTime()
	{
		// Takes the current time in the default time zone and locale; the text format is whatever
		// DateFormater.formatDate produces.
		Calendar c = Calendar.getInstance();
		return DateFormater.formatDate(c);
	}

	public String toString()
	{
		return toString("");
	}

	public String toString(String tab)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\t" + tab + "Name:                     " + getName());
		buffer.append("\n\t" + tab + "Description:              " + getDescription());
		buffer.append("\n\t" + tab + "Unique ID:                " + getUniqueID());
		buffer.append("\n\t" + tab + "UUID:                     " + getUUID());
		// The tab prefix is passed on so the parent's lines are indented the same as these.
		buffer.append(super.toString(tab));

		return buffer.toString();
	}
}
