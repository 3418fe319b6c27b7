package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * Holds the four NameID parts that NameIDValidator.validate() returns. SubjectValidator copies
 * each part into its own fields. Any part may be null, and no setter checks its argument.
 */
public class SPProvidedIDNameID
{
	private String name;
	private String spProvidedId;
	private String spNameQualifier;
	private String nameQualifier;
	
	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @return the spProvidedId
	 */
	public String getSpProvidedId()
	{
		return spProvidedId;
	}
	/**
	 * @param spProvidedId the spProvidedId to set
	 */
	public void setSpProvidedId(String spProvidedId)
	{
		this.spProvidedId = spProvidedId;
	}
	/**
	 * @return the spNameQualifier
	 */
	public String getSpNameQualifier()
	{
		return spNameQualifier;
	}
	/**
	 * @param spNameQualifier the spNameQualifier to set
	 */
	public void setSpNameQualifier(String spNameQualifier)
	{
		this.spNameQualifier = spNameQualifier;
	}
	/**
	 * @return the nameQualifier
	 */
	public String getNameQualifier()
	{
		return nameQualifier;
	}
	/**
	 * @param nameQualifier the nameQualifier to set
	 */
	public void setNameQualifier(String nameQualifier)
	{
		this.nameQualifier = nameQualifier;
	}
}
