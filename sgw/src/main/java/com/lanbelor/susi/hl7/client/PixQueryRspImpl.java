/*
 * Turns a raw PIX V3 response into a patient ID list with success, found and cross-reference flags
 * and a list of acknowledgement errors. The constructor does all the work in a fixed order: it
 * validates inputs, merges and logs the returned IDs, derives success from the acknowledgement
 * code, collects acknowledgement details as errors, adds the query ID if PIX did not return it,
 * and only then sets the found and cross-reference flags from the final list size.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.exception.ExceptionPrefix;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.response.AcknowledgementDetail;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.susi.core.resource.PatIDListImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

public class PixQueryRspImpl
    extends PatIDListImpl
    implements PixQueryRsp
{
	private Hl7IIUtil iiU = new Hl7IIUtil();

	private PixResponse rspV3;

	private boolean patientFound = false;

	private boolean hasCrossReferences = false;

	private boolean success;

	/**
	 * Holds one SException per acknowledgement detail, or one summary entry when a failed response
	 * has none; it can be non-empty even when success is true after a 204.
	 */
	private List<SException> errors = new ArrayList<>();

	private PatID queryID;

	/**
	 * if rsp has {@link PixResponse#getThrowable()} != null, an {@link SException} is thrown using it
	 * @param rsp
	 * @param queryID
	 * @param l
	 */
	public PixQueryRspImpl(PixResponse rsp, PatID queryID, STL l)
	    throws SException
	{
		if (rsp == null) throw new SException(SExceptionInfoHl7V3Client.PIXQueryResponseIsNull, "PixQueryRspImpl");
		if (rsp.getThrowable() != null)
			throw new SException(SExceptionInfoHl7V3Client.ReceivedThrowableFromPixCLientInResponse,
			    rsp.getThrowable().getMessage(), "PixQueryRspImpl", rsp.getThrowable());
		if (queryID == null) throw new SException(SExceptionInfoHl7V3Client.PixQueryIDIsNull, "PixQueryRspImpl");
		if (l == null) throw new IllegalArgumentException("Given STL to use for logging is null");

		// Marks a 204 'patient not found' detail so that a list holding only the query ID is not
		// counted as a found patient.
		boolean NFFromPix = false;
		this.queryID = queryID;

		l.trace("PixQueryRspImpl - start to map the PixResponse to the PixQueryRspImpl");
		/*
		 * map webservice ids to patIDList
		 */
		rspV3 = rsp;
		// The other IDs are converted first into a new list and the patient IDs appended to it, so
		// the list holds other IDs followed by patient IDs; a null list on either side adds
		// nothing.
		setIDs(iiU.toXC(rsp.getPatientIds(), iiU.toXC(rsp.getOtherIds())));
		for (PatID id : this) {
			if (l.shouldLog().debug()) {
				l.debug("PixQueryRspImpl - got " + id + " from PIXManager");
			}
			try
			{
				// A PatID that cannot be mapped to CX format is only logged as a warning and stays
				// in the list.
				l.addPatID(id.getXdsCX());
			} catch (Exception e)
			{
				l.warn("unable to map to CX PID format :" + e.getMessage(), e);
			}
		}

		if (rspV3.getAcknowledgmentTypeCode() == null) {
			success = false;
			throw new SException(SExceptionInfoHl7V3Client.PixQueryAcknowledgmentTypeCodeNotFound, "PixQueryRspImpl");
		}
		else {
			success = rsp.isSuccess();
			if (success) {
				if (l.shouldLog().debug()) {
					l.debug("PixQueryRspImpl - the response code is success '"
					    + rspV3.getAcknowledgmentTypeCode().getCode() + "' ");
				}
			}
			else
				l.notice("PixQueryRspImpl - the response code is NOT success '"
				    + rspV3.getAcknowledgmentTypeCode().getCode() + "' ");
		}

		if (!isSuccess()) {
			if (rsp.getThrowable() != null) { return; }
			List<AcknowledgementDetail> ackDetails = rsp.getAcknowledgementDetails();
			String code;
			if (ackDetails != null && ackDetails.size() > 0) {
				for (AcknowledgementDetail ackDetail : ackDetails) {
					String detailCode = ackDetail.getDetailCode() == null ? "null" : ackDetail.getDetailCode()
					    .getCode()
					    + "";
					// The 204 detail is still recorded in errors below, even though success is set
					// to true.
					if ("204".equals(detailCode)) { // treat "patient not found"
						// in ack-detail-code (204) as a
						// successful query without a patient
						NFFromPix = true;
						success = true;
						if (l.shouldLog().debug()) {
							l.debug("PixQueryRspImpl - query is not success but ACK-DETAIL-CODE= 204 --> this is a 'Patient not found'");
						}
					}
					// e.g. a detail of type T with code 204 gives the code 'T-204'; a missing
					// detail code gives 'T-null'.
					code = ackDetail.getDetailTypeCode() + "-" + detailCode;
					l.notice("PixQueryRspImpl - AcknowledgementDetail code is '" + code + "'");
					errors.add(new SException(new SExceptionInfo(STLLevel.ERROR, ExceptionPrefix.PIXV3Client + " "
					    + ackDetail.getDetailText(), code), "PixQueryRspImpl:" + ackDetail.getDetailLocation()));
				}
			}
			else {
				l.notice("PixQueryRspImpl - PIX query acknowledgment type code is not success ("
				    + rspV3.getAcknowledgmentTypeCode().getCode() + ") but no AcknowledgementDetail found");
				errors.add(new SException(
				    SExceptionInfoHl7V3Client.PixQueryAcknowledgmentTypeCodeIsNotSuccesButNoAcknowledgementDetailFound,
				    "AcknowledgmentTypeCode is '" + rspV3.getAcknowledgmentTypeCode() + "'", "PixQueryRspImpl"));
			}
		}
		// Must run before the size checks: it guarantees the list holds at least the query ID.
		addQueryID(queryID);
		// e.g. a 204 reply with no IDs leaves only the added query ID, size 1, so patientFound
		// stays false; a reply with the query ID plus one ID from another domain gives size 2, so
		// both flags are true.
		if (this.size() == 1) {
			if (NFFromPix) patientFound = false;
			else
				patientFound = true;
		}
		else {
			patientFound = true;
			if (this.size() > 1) {
				// multiple relations
				hasCrossReferences = true;
			}
		}
		l.info("PixQueryRspImpl - is success '" + success + "', patientFound '" + patientFound
		    + ", hasCrossReferences '" + hasCrossReferences + "', countIDs '" + this.size() + "'");
	}

	/**
	 * if the queryID is not in the list it will be added
	 * 
	 * @param queryID
	 */
	private void addQueryID(PatID queryID)
	{
		boolean queryIDReturned = false;
		for (PatID id : this) {
			// IDs and domains are compared as strings, so two null values match each other as
			// 'null'.
			if ((id.getID() + "").equals(queryID.getID() + "")
			    && (queryID.getDomain() + "").equals(id.getDomain() + "")) queryIDReturned = true;
		}
		if (!queryIDReturned) add(queryID);
	}

	public PixResponse getRspV3()
	{
		return rspV3;
	}

	@Override
	public boolean isSuccess()
	{
		return success;
	}

	@Override
	public boolean patientExists()
	{
		return patientFound;
	}

	@Override
	public boolean hasCrossReferences()
	{
		return hasCrossReferences;
	}

	@Override
	public List<SException> getErrors()
	{
		return errors;
	}

	@Override
	public PatID queryID()
	{
		return queryID;
	}
}
