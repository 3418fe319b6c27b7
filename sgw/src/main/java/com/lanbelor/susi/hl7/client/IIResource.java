/*
 * Holds the four parts of an HL7 v3 instance identifier, read once from the configuration
 * attributes after the configuration is initialised, and hands them out through the IIResourceCfg
 * getters.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.hl7.IIResourceCfg;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * Configuration element "IIResource": an HL7 v3 instance identifier (sender/receiver device or
 * organization, author) of a V3 client. Attributes: root (required), extension,
 * assigningAuthorityName, displayable.
 */
public class IIResource extends SusiResourceImpl implements IIResourceCfg
{
	private static final long serialVersionUID = 1L;

	private String root;
	private String extension;
	private String assigningAuthorityName;
	private Boolean displayable;

	@Override
	public void afterInitCS() throws CodeSystemException
	{
		super.afterInitCS();
		// root is read with getAttrValNotNull, unlike the three optional attributes, which are
		// read with getAttrVal.
		root = getAttrValNotNull("root");
		extension = getAttrVal("extension");
		assigningAuthorityName = getAttrVal("assigningAuthorityName");
		String d = getAttrVal("displayable");
		// This stays null when the attribute is absent, so unset can be told apart from false. Any
		// text other than "true" (case ignored) gives false, e.g. "yes" gives false.
		displayable = d != null ? Boolean.valueOf(d) : null;
	}

	@Override
	public String getRoot()
	{
		return root;
	}

	@Override
	public String getExtension()
	{
		return extension;
	}

	@Override
	public String getAssigningAuthorityName()
	{
		return assigningAuthorityName;
	}

	@Override
	public Boolean getDisplayable()
	{
		return displayable;
	}
}
