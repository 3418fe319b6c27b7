/*
 * Sends HL7 V3 PIX identifier queries for a configured client, either through a real PixV3Consumer
 * or, when an active pixMock resource is configured, through a PixManagerMock. queryForIdentfiers
 * wraps the raw reply in a PixQueryRspImpl and turns any unsuccessful reply into an SException, so
 * callers only get successful responses. query4InsertableIDInPix builds on it to pick the
 * patient's single ID in the first insertable domain that has one. pixMock is only resolved in
 * afterInitCS, so useMock returns false before that runs.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.PixV3Consumer;
import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.susi.core.resource.SusiResource;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class PixV3ClientResource
    extends V3ClientResource<PixV3Consumer>
{
	private static final long serialVersionUID = 1L;
	private SusiResource pixMock = null;

	@Override
	public void afterInitCS()
	    throws CodeSystemException
	{
		super.afterInitCS();
		pixMock = filter.resource("pixMock", false);
	}

	public SusiResource pixMock()
	{
		return pixMock;
	}

	public PixV3Consumer createConsumer(STL stl, Element assertion)
	    throws SException
	{
		return super.createConsumer(stl, assertion, PixV3Consumer.class);
	}

	/**
	 * queries the PIX for identifiers - a response that is not successful
	 * is turned into an SException
	 * 
	 * @param queryID
	 * @param datasourceIDs
	 * @param stl
	 * @param assertion
	 * @throws SException
	 */
	public PixQueryRsp queryForIdentfiers(PatID queryID, ArrayList<PatID> datasourceIDs, STL stl, Element assertion)
	    throws SException
	{
		// Opens a communication part in the transaction log; the finally block closes it on every
		// exit, including thrown exceptions.
		stl.startPart(this.getClass(), "queryForIdentfiers");
		stl.getActPart().setIsCommunicationPart();
		try
		{

			Hl7IIUtil iiU = new Hl7IIUtil();
			try
			{
				// Failure to map the query ID to CX format is only logged, so the query still
				// runs.
				stl.addPatID(queryID.getXdsCX());
			} catch (Exception e)
			{
				stl.warn("unable to map to CX PID format :" + e.getMessage(), e);
			}
			PixQueryRsp rsp = new PixQueryRspImpl(
			    queryPix(iiU.toII(queryID), iiU.toII(datasourceIDs), stl, assertion), queryID, stl);
			// handleErrorRsp always throws, so a returned rsp is always successful; a 204 'patient
			// not found' reply counts as successful and is returned with patientExists false.
			if (!rsp.isSuccess()) handleErrorRsp(stl, rsp);
			return rsp;
		} finally
		{
			stl.stopActPart();
		}
	}

	/**
	 * 
	 * @param trans
	 * @param patID
	 * @param insertableDomains
	 *            all domains where a new patient id can be generated
	 * @param errorIfNF
	 *            true - if insertable pid could not be found in Pix --> throw
	 *            exception
	 * @param errorIfPatientNotInPIX
	 *            true - if the patient could not be found in Pix --> throw
	 *            exception
	 * @throws SException
	 */
	public PatID query4InsertableIDInPix(SusiTransactionInstance trans, PatID patID, Domains insertableDomains,
	    boolean errorIfNF, boolean errorIfPatientNotInPIX)
	        throws SException
	{
		trans.stl().startPart(this.getClass(), "query4InsertableIDInPix");
		try
		{
			PixQueryRsp rsp = queryForIdentfiers(patID, null, trans.stl(), null);
			// When the patient is missing from PIX, errorIfPatientNotInPIX chooses between
			// throwing and logging a NOTICE and carrying on.
			if (!rsp.patientExists())
				if (errorIfPatientNotInPIX)
					throw new SException(
					    SExceptionInfoHl7V3Client.PatientNotFoundInPIX,
					    "using " + patID + " and " + (useMock() ? "MOCK:" + pixMock.buildCfgHierarchyInfo() : getWSE()),
					    trans.location() + "/" + getKey());
				else new STLException(new Exception("Patient NOT found in PIX")).add(trans.stl(), STLLevel.NOTICE);
			PatID patIDFromPix = null;
			List<Domain> it;
			try
			{
				it = insertableDomains.list();
			} catch (Exception e)
			{
				throw new SException(SExceptionInfoHl7V3Client.UnableToAccessPatIDDomainList, e.getMessage(),
				    trans.location() + "/" + getKey(), e);
			}
			// Domains are tried in list order and the first with exactly one ID wins; e.g. with
			// domains [A, B], no ID in A and one in B returns B's ID, while two IDs in A throw
			// before B is looked at.
			for (Domain d : it) {
				List<PatID> domains = rsp.getIDsPerDomain(d.domain());
				if (domains.size() > 1)
					throw new SException(SExceptionInfoHl7V3Client.MultiplePatientIDsFoundInPIXForInsertableDomains,
					    "Domain :" + d.domain() + ", using "
					        + (useMock() ? "MOCK:" + pixMock.buildCfgHierarchyInfo() : getWSE()) + " and domains list :"
					        + it, trans.location() + "/" + getKey());
				if (domains.size() == 1) {
					patIDFromPix = domains.get(0);
					break;
				}
			}
			// With no match, errorIfNF decides between throwing and logging a NOTICE, in which
			// case null is returned.
			if (patIDFromPix == null)
				if (errorIfNF)
					throw new SException(SExceptionInfoHl7V3Client.NOInsertableIDFoundInPixForPatient, "using "
					    + (useMock() ? "MOCK:" + pixMock.buildCfgHierarchyInfo() : getWSE()) + " and domains list :" + it,
					    trans.location() + "/" + getKey());
				else new STLException(new Exception("NO insertable Domain found in PIX")).add(trans.stl(),
				    STLLevel.NOTICE);
			trans.stl().debug("Found insertable '" + patIDFromPix + "' in PIX for " + patID);
			return patIDFromPix;
		} finally
		{
			trans.stl().stopActPart();
		}
	}

	public boolean useMock()
	{
		return pixMock != null && pixMock.active();
	}

	/**
	 * The mock path uses only the patient ID and STL; data source IDs and assertion are not passed
	 * to it.
	 */
	private PixResponse queryPix(II patID, List<II> dataSourceIDs, STL stl, Element assertion)
	    throws SException
	{
		if (!useMock()) {
			PixV3Consumer consumer = createConsumer(stl, assertion);
			return consumer.getIdentifiersQuery(patID, dataSourceIDs);
		}
		else
			return new PixManagerMock(pixMock).mockPixQuery(patID, stl);
	}

	/**
	 * expects an error response
	 * 
	 * @param stl
	 * @param rsp
	 * @throws SException
	 */
	private void handleErrorRsp(STL stl, PixQueryRsp rsp)
	    throws SException
	{
		// Always throws; with no collected errors the message says that no error detail is
		// available.
		if (rsp.getErrors().size() > 0) {
			// Errors from index 1 on are only logged; the first one supplies the message text and
			// becomes the cause of the thrown exception.
			for (int i = 1; i < rsp.getErrors().size(); i++)
				stl.error(rsp.getErrors().get(i));
			throw new SException(SExceptionInfoHl7V3Client.PixQueryFailed, "to '" + getWSE().url()
			    + "' with error :" + rsp.getErrors().get(0).getInfo()
			    + (rsp.getErrors().get(0).getThrowable() != null ? " [" + rsp.getErrors().get(0).getThrowable().getMessage() + "]" : ""), buildCfgHierarchyInfo(), rsp.getErrors().get(0));
		}
		else
			throw new SException(SExceptionInfoHl7V3Client.PixQueryFailed, "to '" + getWSE().url()
			    + "' with error :" + "NO Error Detail available", buildCfgHierarchyInfo());
	}
}
