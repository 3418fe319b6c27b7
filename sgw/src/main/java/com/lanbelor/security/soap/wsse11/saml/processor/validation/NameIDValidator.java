package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.net.URI;

import org.opensaml.saml.saml2.core.NameID;

public class NameIDValidator implements BaseSAMLObjectValidator
{
	private NameID nameId;
	private URI nameIdAuthorityURI;
	
	/**
	 * The constructor 
	 * @param nameID
	 */
	public NameIDValidator(NameID nameID)
	{
		this.nameId = nameID;
	}
	
	/**
	 * Sets a URI representing a remote authority for name ID.
	 * If set to null the local one will be used
	 * @param nameIdAuthority
	 */
	public void setNameIdAuthority(URI nameIdAuthority)
	{
		this.nameIdAuthorityURI = nameIdAuthority;
	}
	
	public SPProvidedIDNameID validate()
	{
		SPProvidedIDNameID result = new SPProvidedIDNameID();
		
		if(nameIdAuthorityURI==null)
		{
			String nameQualifier = nameId.getNameQualifier()==null?"":nameId.getNameQualifier();
			String spProvidedId = nameId.getSPProvidedID()==null?"":nameId.getSPProvidedID();
			String spNameQualifier = nameId.getSPNameQualifier()==null?"":nameId.getSPNameQualifier();
		
			result.setNameQualifier(nameQualifier);
			result.setSpNameQualifier(spNameQualifier);
			result.setSpProvidedId(spProvidedId);
			result.setName(nameId.getValue());
		}
		else
			throw new UnsupportedOperationException("Remote NameID Authorities are not supported yet");

		return result;
	}

}
