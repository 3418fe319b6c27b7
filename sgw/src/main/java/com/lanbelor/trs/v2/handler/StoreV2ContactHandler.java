/*
 * Validates and stores one HL7 V2 contact record. classLoaded reads the handler configuration
 * once: the optional time tolerances, the transaction and PIX flags, six value resolvers and the
 * trusted-domain check. Every field stays null until classLoaded runs, so it must run before any
 * execute call. execute builds or reuses the cached TRSDto, rejects untrusted patient-ID domains
 * and out-of-tolerance dates, and can confirm the patient in the PIX manager. It then inserts the
 * contact inside a database transaction. Subclasses reuse getTRSDto, checkDomainTrusted and
 * useTransaction for their own steps.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.time.TimeToleranceValidator;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.domain.CheckDomain;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Calendar;
import java.util.Date;

public class StoreV2ContactHandler extends V2BaseContactHandler {

  /**
   * Stays null unless at least one tolerance attribute is configured; while null,
   * validateContactTimeTolerances accepts every date.
   */
  private TimeToleranceValidator timeTolerance = null;

  /**
   * Matches the default that classLoaded passes to getAttrValBool, so the handler uses
   * transactions unless configured otherwise.
   */
  private boolean useTransaction = true;
  private boolean verifyPID = false;

  /**
   * Each resolver yields a string from the transaction data, and getTRSDto turns these strings
   * into the DTO. The contactDate resolver must yield epoch milliseconds.
   */
  private ValueResolverBase    providerID = null;
  private ValueResolverBase    patientID = null;
  private ValueResolverBase    contactType = null;
  private ValueResolverBase    identMethod = null;
  private ValueResolverBase    contactDate = null;
  private ValueResolverBase    caseID = null;

  /**
   * Built from the "trustedDomains" filter setting and consulted by checkDomainTrusted for every
   * received patient-ID domain.
   */
  private CheckDomain checkTrusted = null;

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();

    try {
      // The tolerance is created only when at least one bound is set. If only a future tolerance
      // is given, the past bound falls back to "1.second"; if only a past bound is given, the
      // future bound is passed as null.
      if(handler().getAttrVal("pastTolerance", null) != null || handler().getAttrVal("futureTolerance", null) != null) {
        timeTolerance = new TimeToleranceValidator(handler().getAttrVal("pastTolerance", "1.second"),
                                                   handler().getAttrVal("futureTolerance", null));
      }
      useTransaction = handler().getAttrValBool("useTransaction", true);
      verifyPID = handler().getAttrValBool("verifyPID", false);
    } catch (Exception ex) {
      // Any failure while reading these attributes becomes a CodeSystemException, so a bad
      // configuration fails class loading instead of a later transaction.
      throw new CodeSystemException(ex);
    }

    providerID  = handler().getCPNotNull("providerID");
    patientID   = handler().getCPNotNull("patientID");
    contactType = handler().getCPNotNull("contactType");
    identMethod = handler().getCPNotNull("identMethod");
    contactDate = handler().getCPNotNull("contactDate");
    caseID      = handler().getCPNotNull("caseID");
    // The second argument combines the parent key and the handler key, for example
    // "parent/handler", to identify this configuration.
    checkTrusted = new CheckDomain(handler().filter().resolveDomains("trustedDomains"),
                                   handler().parentObject().getKey()+"/"+handler().getKey(), "trusedDomains");
  }

  @Override
  public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
    trans.stl().trace("start to handle storage of HL7 V2 contact information");

    // Builds the DTO once per transaction and then reads it from the cache, so later handlers in
    // the same transaction work on the same object.
    TRSDto dto = getTRSDto(trans);

    // The domain of the parsed PID must be trusted before any date check, PIX query or database
    // work happens.
    PatID pid = trans.toPID(dto.getPatientID());
    checkDomainTrusted(trans, pid.getDomain());
    // A null compare date means the current time is used. Passing true makes a drift violation
    // throw instead of returning false.
    validateContactTimeTolerances(dto.getDate(), null, true, trans.stl());

    // Done only when verifyPID is configured; the transaction is aborted if the PIX manager does
    // not know the patient.
    if(verifyPID) {
      PixQueryRsp rsp = trans.service().pixClientResourceNN().queryForIdentfiers(pid, null,
                                                                                 trans.stl(), null);
      if(!rsp.patientExists()) {
        throw new SException(SExceptionInfoHl7V3Client.PatientDoesNotExistsInPIX,
                             "the PID '" + dto.getPatientID() + "' does not exist in the PIX manager :" + trans.service().pixClientResourceNN().wse(),
                              handler().buildCfgHierarchyInfo());
      }
    }

    boolean opened = false;
    // A transaction is opened only when none is open yet. Otherwise the insert joins the caller's
    // transaction, which also owns its commit or rollback.
    if(useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
      opened = true;
      trans.dbAccess().connection().openTransaction();
    }
    try {
      // The insert sits inside try so that the commit/rollback callback is still registered when
      // the insert throws, which allows the rollback.
      trans.dbAccess().insertNewContact(dto);
    } finally {
      // register commit/rollback handling only if the transaction was opened by this method
      if(useTransaction & opened) {
        new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
      }
    }
    trans.stl().trace("end handling storage of HL7 V2 contact information");
    // The success response is set only after the insert returned without an exception.
    trans.data().setSuccessRsp();
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Resolves all six values on the first call and caches the DTO under "TRSDto". Later calls in
   * the same transaction return the cached object without resolving again. Log index IDs are added
   * only when the DTO is built.
   */
  protected TRSDto getTRSDto(TRSV2TransactionInstance trans) throws SException {
    TRSDto dto = (TRSDto)trans.data().getCachedObject("TRSDto");
    if(dto == null) {
      trans.stl().startPart(StoreV2ContactHandler.class, "parseMessageAndCreateDTO");
      try {
        Calendar cal = Calendar.getInstance();
        // The resolved string is parsed as decimal milliseconds. A non-numeric value throws
        // NumberFormatException, which is not wrapped in an SException.
        cal.setTimeInMillis(Long.parseLong(contactDate.resolveValue(trans.data(), null, trans.stl())) );

        String usedPIDstr = patientID.resolveValue(trans.data(), null, trans.stl());

        dto = trans.dbAccess().createNewDTO(providerID.resolveValue(trans.data(), null, trans.stl()),
                                            usedPIDstr,
                                            cal.getTime(), contactType.resolveValue(trans.data(), null, trans.stl()),
                                            identMethod.resolveValue(trans.data(), null, trans.stl()));
        dto.setCaseID(caseID.resolveValue(trans.data(), null, trans.stl()));
        trans.data().storeCachedObject("TRSDto", dto);
        trans.stl().addIndexIDs(dto.getPatientID());
        trans.stl().addIndexIDs(dto.getCaseID());
        trans.stl().addIndexIDs(dto.getProviderID());
      } finally {
        // Closes the log part opened above, also when resolving or creating the DTO fails.
        trans.stl().stopActPart();
      }
    }
    return dto;
  }

  /**
   * Compares contactDate with compareDate, or with the current time when compareDate is null. It
   * returns false, or throws an InternalExternalException mapped to WST_InvalidRequest when
   * throwError is set. Without a configured tolerance it returns true at once.
   */
  protected boolean validateContactTimeTolerances(Date contactDate, Date compareDate, boolean throwError, STL stl) throws SException {
    if(timeTolerance == null) {
      return true;
    }
    Date now = compareDate;
    if(now == null) {
      now = Calendar.getInstance().getTime();
    }
    // The future bound is checked first, so a date that breaks both bounds reports only the future
    // violation.
    if(!timeTolerance.futureValid(contactDate, now)) {
      if(throwError) {
        throw new InternalExternalException(new SException(SExceptionInfoTRS.AllowedFutureTimeDriftExceeded,
                                            "contactDate:"+contactDate+", now :"+now+", allowed future drift :"+timeTolerance.futureToleranceInput(),
                                            handler().buildCfgHierarchyInfo()),
                                            SExceptionInfoWST.WST_InvalidRequest);
      } else {
        stl.debug("validateContactDate future drift is FALSE - contactDate:"+contactDate+", now/exists :"+now+", allowed future drift :"+timeTolerance.futureToleranceInput());
      }
      return false;
    }
    if(!timeTolerance.pastValid(contactDate, now)) {
      if(throwError) {
        throw new InternalExternalException(new SException(SExceptionInfoTRS.AllowedPastTimeDriftExceeded,
                                            "contactDate:"+contactDate+", now :"+now+", allowed past drift :"+timeTolerance.pastToleranceInput(),
                                            handler().buildCfgHierarchyInfo()),
                                            SExceptionInfoWST.WST_InvalidRequest);
      } else {
        stl.debug("validateContactDate past drift is FALSE - contactDate:"+contactDate+", now/exists :"+now+", allowed future drift :"+timeTolerance.futureToleranceInput());
      }
      return false;
    }
    stl.debug("validateContactDate is TRUE - contactDate:"+contactDate+", now/exists :"+now+", allowed future drift :"+timeTolerance.futureToleranceInput());
    return true;
  }

  /**
   * Throws an InternalExternalException mapped to WST_InvalidRequest when the domain is not
   * listed. The message carries the domain and the transaction location plus the handler name.
   */
  public void checkDomainTrusted(SusiTransactionInstance trans, String domainID) throws SException {
    if(!checkTrusted.checkDomain(domainID, trans.stl())) {
      throw new InternalExternalException(new SException(SExceptionInfoTRS.ReceivedUntrustedPatIDDomain,
                                                         domainID,
                                                         trans.location() + "/" + getName()),
                                          SExceptionInfoWST.WST_InvalidRequest);
    }
  }

  /**
   * These accessors let subclasses reach the configuration built in classLoaded.
   */
  public boolean useTransaction() {
    return useTransaction;
  }
  public ValueResolverBase providerID() {
    return providerID;
  }
  public ValueResolverBase patientID() {
    return patientID;
  }
  public ValueResolverBase contactType() {
    return contactType;
  }
  public ValueResolverBase identMethod() {
    return identMethod;
  }
  public ValueResolverBase contactDate() {
    return contactDate;
  }
  public ValueResolverBase getCaseID() {
    return caseID;
  }
}
