/*
 * Decides whether a received HL7 V2 contact should be forwarded to ELGA, and lets the transaction
 * continue only when it should. execute resolves the patient ID, checks its domain, and asks PDQ
 * or PIX for the patient's ID in an insertable domain. It then calls checkForwardToElga, which
 * matches the received contact against the stored one. That method uses checkNeedForward to find
 * the latest active ELGA contact across the local facilities mapped to the resolved ELGA provider.
 * Each stop path sets a success response and ends the transaction, while results for later
 * handlers are cached in the transaction data under elgaPID, TRSDto and activeELGAContact.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterActive;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class CheckFwToELGAContactHandler extends StoreV2ContactHandler {
    /**
     * Domains in which an ELGA patient ID may be looked up; set in classLoaded, which fails if
     * none are configured.
     */
    private CheckDomain checkInsertable = null;
    /**
     * Used only by the PIX query path, passed there in negated form; the PDQ path does not read
     * it.
     */
    private boolean ignoreNoInsertableDomain = true;
    /**
     * Like ignoreNoInsertableDomain, only used, negated, by the PIX query path.
     */
    private boolean ignorePatientNotFound = true;
    /**
     * When true, only contacts already forwarded (with a forwardID) are handled, and an active
     * ELGA contact must exist; when false, only contacts not yet forwarded are handled.
     */
    private boolean updateMode = false;

    /**
     * Code object whose active children map local facility keys to an ELGA provider through their
     * value attribute.
     */
    private CodeObject facilityMapping = null;
    /**
     * Resolves the ELGA provider from the message data; its mapping resource supplies
     * facilityMapping.
     */
    private ValueResolverBase gdaiMappingResolver = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        // These flags are read once at load time, whereas usePdq is read on every query.
        ignoreNoInsertableDomain = handler().getAttrValBool("ignoreNoInsertableDomain",true);
        ignorePatientNotFound = handler().getAttrValBool("ignorePatientNotFound",true);
        updateMode = handler().getAttrValBool("updateMode", false);
        // Domains are resolved hierarchically from the handler's filter under insertableDomains;
        // the parent key and handler key joined by a slash label the check.
        checkInsertable = new CheckDomain(handler().filter().resolveDomains("insertableDomains"),handler().parentObject().getKey()+"/"+ handler().getKey(),"insertableDomains");
        if (null==checkInsertable.getDomains()) throw new CodeSystemException("NO Domains list with key 'insertableDomains' found hierarchical starting from :"+ handler().buildCfgHierarchyInfo());

        // The cast goes through Object so it compiles whatever type getCPNotNull declares; a
        // configured object that is not a ValueResolverBase fails here with a ClassCastException
        // at load time.
        gdaiMappingResolver = (ValueResolverBase)(Object)handler().getCPNotNull("gdaIMapping");
        facilityMapping = gdaiMappingResolver.mappingResource().mappingResource();
        if (facilityMapping==null) throw new CodeSystemException("NO mappingResource found in gdaIMapping valuesResolver :"+ gdaiMappingResolver.buildCfgHierarchyInfo());

    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");

        // The patient ID is resolved from the message data with no extra context and parsed into a
        // PatID, whose domain is checked before any remote query.
        PatID receivedPID = patID(patientID().resolveValue(trans.data(),null,trans.stl()));
        checkDomainTrusted(trans, receivedPID.getDomain());
        PatID id4ELGA = queryPix4ELGAContact(trans, receivedPID);
        // No ID in an insertable domain means the patient cannot be sent to ELGA; the sender still
        // gets a success response and the returned condition stops the transaction.
        if (null==id4ELGA) {
            (new STLException(new Exception("Patient has NO PID for ELGA"))).add(trans.stl(), STLLevel.NOTICE);
            trans.stl().notice("NO forwardable domain found for patient "+receivedPID+" in PIX - do NOT forward contact to ELGA - ignoreNoInsertableDomain is TRUE");
            trans.data().setSuccessRsp();
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        }
        // Cached so later handlers can use the ELGA-side patient ID.
        trans.data().storeCachedObject("elgaPID",id4ELGA);

        HandlerTerminationCondition termC = checkForwardToElga(trans, receivedPID, id4ELGA);
        trans.stl().trace("end handling check if HL7 V2 contact should be processed");
        return termC;
    }

    /**
     * Returns CONTINUE only when the received contact exists in the local DB, its forward state
     * fits the mode, and the active ELGA contact lookup allows it; every other path logs a notice,
     * sets a success response and stops.
     */
    protected HandlerTerminationCondition checkForwardToElga(TRSV2TransactionInstance trans, PatID localPID, PatID elgaPID) throws SException {
        trans.stl().startPart(this.getClass(),"checkForwardToElga");
        boolean opened=false;
        // A DB transaction is opened only if transactions are enabled and none is open yet; opened
        // records that this call owns it.
        if (useTransaction()&&!trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            // Resolved inside the try block, so a failure here still reaches the finally block.
            String providerElga = gdaiMappingResolver.resolveValue(trans.data(), null, trans.stl());

            TRSDto dto = getTRSDto(trans);
            // The DTO is built from the message and then matched with its stored counterpart; it
            // is the stored one that gets cached below, not the received one.
            TRSDto dbDto = checkReceivedContactExists(trans,dto);
            if (dbDto==null) {
                (new STLException(new Exception("contact for ELGA NOT found in local KBS"))).add(trans.stl(), STLLevel.NOTICE);
                trans.stl().notice("received contact not found in KBS DB - do not forward to ELGA");
                trans.data().setSuccessRsp();
                return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
            }

            // Example: a stored contact with a null forwardID passes in normal mode but stops in
            // update mode; with a forwardID set it is the other way round.
            if (updateMode) {
                if (dbDto.getForwardID() == null) {
                    (new STLException(new Exception("no ELGA contact - unable to update"))).add(trans.stl(), STLLevel.NOTICE);
                    trans.stl().notice("received contact found in KBS DB but is NOT forwarded to ELGA - unable to handle update mode");
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }
            } else {
                if (dbDto.getForwardID()!=null) {
                    (new STLException(new Exception("contact for ELGA already forwarded"))).add(trans.stl(), STLLevel.NOTICE);
                    trans.stl().notice("received contact found in KBS DB but alredy forwarded to ELGA (forwardID:"+dbDto.getForwardID()+")");
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }
            }

            // store the dto from KBS
            trans.data().storeCachedObject("TRSDto",dbDto);
            // look up the latest active ELGA contact to decide whether forwarding is necessary
            TRSDto activeELGAContact = checkNeedForward(trans, localPID, providerElga, dto);
            if (!updateMode) {
                // Whether a new contact goes on is left to handleSubsequentContactType, given the
                // received DTO and the latest active ELGA contact, which may be null.
                if (trans.dbAccess().handleSubsequentContactType(dto, activeELGAContact)) {
                    trans.data().storeCachedObject("activeELGAContact", activeELGAContact);
                    return HandlerTerminationCondition.CONTINUE;
                }
            } else {
                // An update needs an active ELGA contact for one of the mapped facilities; without
                // one the code falls through to the stop below.
                if (activeELGAContact!=null) {
                    trans.data().storeCachedObject("activeELGAContact", activeELGAContact);
                    return HandlerTerminationCondition.CONTINUE;
                } else {
                    (new STLException(new Exception("contact for ELGA NOT found in local KBS"))).add(trans.stl(), STLLevel.NOTICE);
                    trans.stl().notice("no contact to handle update mode found in KBS DB - skip processing");
                }
            }
            trans.stl().info("DO not forward contact to ELGA - received FALSE from checkNeedForward to ELGA");
            trans.data().setSuccessRsp();
            return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
        } finally {
            // Only the call that opened the transaction registers a commit/rollback callback, so
            // an outer owner keeps control of its own transaction; this runs on returns and
            // exceptions alike.
            if (useTransaction()&opened) {
                (new DBCommitRollbackHandler(trans.dbAccess().connection())).addCommitRollbackCallBack(trans);
            }
            // Closes the checkForwardToElga log part on every exit path.
            trans.stl().stopActPart();
        }
    }

    /**
     * Returns the most recent contact in the ELGA-active state for the patient across all local
     * facilities mapped to providerELGA, or null when none has one; throws if the mapping yields
     * no facility.
     */
    protected TRSDto checkNeedForward(TRSV2TransactionInstance trans, PatID localPID, String providerELGA, TRSDto dto)
            throws SException {

        trans.stl().startPart(this.getClass(),"checkNeedForward");
        trans.stl().startPart(this.getClass(),"mapFromGDAIToFacilities");
        // map the providerELGA to the local facilities
        List<CodeObject> localProviders = (new IteratorCOBImpl(facilityMapping.getChilds(),
                new COBIteratorFilter[]{new COBIteratorFilterActive()
                        ,new COBIteratorFilterAttribute("value",providerELGA,false)})).getList();
        trans.stl().debug("found '"+localProviders.size()+"' local facility/provider for ELGA provider :"+providerELGA);
        // Both open log parts are closed before throwing, because the stopActPart calls further
        // down are never reached on this path.
        if (localProviders.size()==0) {
            trans.stl().stopActPart();
            trans.stl().stopActPart();
            throw new SException(SExceptionInfo.UnexpectedError,"check FacilityGDAIMapping '"+facilityMapping.buildCfgHierarchyInfo()+"' "+
                    " - no Local provider configured for ELGA provider '" + providerELGA +"'",handler().buildCfgHierarchyInfo());
        }
        trans.stl().stopActPart();
        trans.stl().startPart(this.getClass(),"getLastActiveELGAContact");

        // lookup in DB if an active contact to any of the configured providers is available
        TRSDto activeELGAContact = null;
        // Each facility key serves as the provider ID for the lookup. Facilities without an active
        // contact are skipped, the first hit is kept, and a later hit replaces it only if its date
        // is strictly newer. Example: A dated day 3, B with none and C dated day 5 gives C, while
        // a tie with A's date keeps A.
        for (CodeObject fac : localProviders) {
            TRSDto activeELGAContactL = trans.dbAccess().fetchLastContactWithState(
                    fac.getKey(), dto.getPatientID(),null,TRSDBAccess.STATE_ELGA_ACTIVE,
                    false,"fetchELGAActiveContacts");
            if (null==activeELGAContactL) continue;
            if (null==activeELGAContact) {
                activeELGAContact = activeELGAContactL;
                if (trans.stl().shouldLog().debug()) trans.stl().debug("possible active ELGA contact for provider :"+
                        activeELGAContact.getProviderID()+", from date :"+activeELGAContact.getDate()+" of type :"+
                        trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).stringValue());
                continue;
            }
            // use the latest contact
            if (activeELGAContactL.getDate().getTime()>activeELGAContact.getDate().getTime()) {
                activeELGAContact = activeELGAContactL;
                if (trans.stl().shouldLog().debug()) trans.stl().debug("possible active ELGA contact for provider :"+
                        activeELGAContact.getProviderID()+", from date :"+activeELGAContact.getDate()+" of type :"+
                        trans.dbAccess().contactType4(activeELGAContact.getContactType().intValue()).stringValue());
            }
        }
        trans.stl().stopActPart();
        trans.stl().stopActPart();
        return activeELGAContact;

    }

    protected PatID queryPix4ELGAContact(TRSV2TransactionInstance trans, PatID patID) throws SException {

        // The usePdq attribute is read on every call and defaults to true; both branches search
        // only the insertable domains, and execute treats a null result as no ELGA ID.
        if (handler().getAttrValBool("usePdq",true)) {
            trans.stl().debug("use PDQuery '" + trans.service().pdqClientResourceNN().buildCfgHierarchyInfo() + "' to query for patient using NOPIX");
            return trans.service().pdqClientResourceNN().queryPdqPatientExistsPID(
                    patID,null,trans.stl(),null, PdqV3ClientResource.PDQAlgorithm.QARA,checkInsertable.getDomains());
        } else {
            trans.stl().debug("use PIXQuery '" + trans.service().pixClientResourceNN().buildCfgHierarchyInfo() + "' to query for patient using NOPIX");
            // The ignore flags are passed negated: with both at their default of true, false and
            // false go to the PIX query.
            return trans.service().pixClientResourceNN().query4InsertableIDInPix(trans, patID,
                    checkInsertable.getDomains(),!ignoreNoInsertableDomain,!ignorePatientNotFound);
        }
    }

}
