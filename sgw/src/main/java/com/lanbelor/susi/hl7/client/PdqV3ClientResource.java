/*
 * Runs HL7 V3 PDQ queries for a configured client and checks that they identify exactly one
 * patient. queryPdq builds a new PdqV3Consumer on each call, fills it with the converted query ID,
 * data source scopes and match algorithm, and sends a find-candidates query. queryPdqPatientExists
 * validates that response with checkPatientExists and, given a filter, requires an ID in a
 * filtered domain, which filterID picks.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.hl7v3.clients.PdqV3Consumer;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.extractor.PatientExtractor;
import com.lanbelor.hl7v3.ws.interfaces.Patient;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

import org.w3c.dom.Element;

public class PdqV3ClientResource extends V3ClientResource<PdqV3Consumer>
{
    /**
     * The constant's name is sent unchanged as the match algorithm string, so QARD_PIX reaches the
     * consumer as "QARD_PIX".
     */
    public enum PDQAlgorithm {
        IHE, QARD, QARA, LIN, QARD_NOPIX, NOPIX, QARA_PIX, QARD_PIX, QARA_SOUNDEX, QARD_SOUNDEX, QARA_PIX_SOUNDEX, QARD_PIX_SOUNDEX
    }

    private static final long serialVersionUID = 1L;

    public PdqV3Consumer createConsumer(STL stl, Element assertion)
        throws SException
    {
        return super.createConsumer(stl, assertion, PdqV3Consumer.class);
    }

    public PdqResponse queryPdq(PatID patID, List<PatID> dataSourceIDs, STL stl, Element assertion,
        PDQAlgorithm algorithm)
            throws SException
    {
        PdqV3Consumer consumer = createConsumer(stl, assertion);
        Hl7IIUtil u = new Hl7IIUtil();
        consumer.addId(u.toII(patID));
        consumer.setOtherIDsScopingOrganization(u.toII(dataSourceIDs));
        // algorithm must not be null, since name() is called on it.
        consumer.setMatchAlgorithm(algorithm.name());
        return consumer.findCandidatesQuery();
    }

    public Patient queryPdqPatientExists(PatID patID, List<PatID> dataSourceIDs, STL stl, Element assertion,
        PDQAlgorithm algorithm, Domains domainsFilter)
            throws SException
    {
        PdqResponse rsp = queryPdq(patID, dataSourceIDs, stl, assertion, algorithm);
        // Throws unless the response holds exactly one patient, so get(0) below is that patient.
        checkPatientExists(rsp, patID);
        Patient pat = rsp.getPatients().get(0);
        // Without a filter the patient is returned as is; with one, a patient none of whose IDs
        // falls in a filtered domain is reported as not found.
        if (domainsFilter == null) return pat;
        if (filterID(pat, domainsFilter) != null) return pat;
        else
            throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, patID.toString(),
                buildCfgHierarchyInfo());
    }

    public void checkPatientExists(PdqResponse rsp, PatID queryPid)
        throws SException
    {
        if (rsp == null) throw new SException(SExceptionInfoHl7V3Client.PDQQueryResponseIsNull, buildCfgHierarchyInfo());
        if (rsp.getThrowable() != null)
            throw new SException(SExceptionInfoHl7V3Client.ReceivedThrowableFromPdqClientInResponse,
                rsp.getThrowable().getMessage(), buildCfgHierarchyInfo(), rsp.getThrowable());

        // Checks run in order: null response, carried throwable, zero patients, then more than
        // one; e.g. two candidates fail with MultiplePatientsFoundInPIXUsingPDQ.
        if (rsp.getPatients().size() == 0)
            throw new SException(SExceptionInfoHl7V3Client.PatientNotFoundInPIXUsingPDQ, "using " + queryPid + " and "
                + wse(), buildCfgHierarchyInfo());
        if (rsp.getPatients().size() > 1)
            throw new SException(SExceptionInfoHl7V3Client.MultiplePatientsFoundInPIXUsingPDQ, "Domain :" + queryPid
                + ", using " + wse(), buildCfgHierarchyInfo());
    }

    public PatID filterID(Patient pat, Domains domainsFilter)
        throws SException
    {
        Hl7IIUtil u = new Hl7IIUtil();
        List<PatID> ids = u.toXC(PatientExtractor.extractGroupedIDs(pat));
        // Returns the first grouped ID, in extraction order, whose domain the filter accepts, or
        // null if none does; an exception from domainExists is rethrown as an UnexpectedError
        // SException.
        for (PatID id : ids) {
            try
            {
                if (domainsFilter.domainExists(id.getDomain())) return id;
            } catch (Exception e)
            {
                throw new SException(SExceptionInfoHl7V3Client.UnexpectedError, e.getMessage(), buildCfgHierarchyInfo(),
                    e);
            }
        }
        return null;
    }

    public PatID queryPdqPatientExistsPID(PatID patID, List<PatID> dataSourceIDs, STL stl, Element assertion,
        PDQAlgorithm algorithm, Domains domainsFilter)
            throws SException
    {
        // Repeats the domain pick after the existence check so the caller gets the matching ID
        // rather than the whole patient.
        Patient pat = queryPdqPatientExists(patID, dataSourceIDs, stl, assertion, algorithm, domainsFilter);
        return filterID(pat, domainsFilter);
    }
}
