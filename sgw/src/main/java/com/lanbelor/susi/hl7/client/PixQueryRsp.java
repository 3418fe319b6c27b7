package com.lanbelor.susi.hl7.client;

import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.resource.PatIDList;

import java.util.List;

/**
 * The list holds the IDs PIX returned, plus the query ID if PIX did not return it.
 */
public interface PixQueryRsp
    extends PatIDList
{
	/**
	 * Patient was found by Pix
	 */
	public boolean patientExists();
	/**
	 * returned cross references
	 * Pix returned more than the query pid (cross refrences/dubletts)
	 */
	public boolean hasCrossReferences();
	/**
	 * Pix Query was sucessful
	 */
	public boolean isSuccess();
	/**
	 * get Pix errors - if not empty there were errors
	 */
	public List<SException> getErrors();
	/**
	 * get the PID from the query request
	 */
	public PatID queryID();
}
