/*
 * Forwards a stored HL7 V2 contact to the remote TRS web service over SOAP with delegated SAML
 * assertions. classLoaded additionally resolves the trsWse endpoint. execute fetches the
 * assertions for that endpoint, fails when none exist, and hands them to forwardToElga.
 * forwardToElga reads the organization ID from the first assertion and the patient ID from the
 * "elgaPID" cache entry. It sends the contact and records the returned forward ID on the DTO. The
 * previously active contact, if one is cached, is marked inactive in the same transaction.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Date;
import java.util.List;

public class V2ELGAContactHandler extends StoreV2ContactHandler {

  /**
   * Set only in classLoaded and used both for the assertion lookup and as the SOAP endpoint.
   */
  private transient WSE trsWse = null;

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
    trsWse = (WSE)handler().filter().resolveHierarchicalNN("trsWse");
  }

  public WSE trsWse() {
    return trsWse;
  }

  @Override
  public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
    trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");

    List<WrappedSAMLAssertion> assertions = SusiSoapSecurityTransaction.assertions4WSE(trsWse, trans);
    // Forwarding without an assertion is rejected with NOSamlAssertionFound. Several assertions
    // only produce a warning and are all passed on.
    if(assertions.size() == 0) {
      throw new SException(SExceptionInfoWSSE.NOSamlAssertionFound,
                           "UNABLE to forward contact without assertion - configure assertionDelegation in trsWse :"+trsWse,
                           handler().buildCfgHierarchyInfo());
    }
    if(assertions.size() > 1) {
      trans.stl().warn("found multiple assertions for trsWse ");
    }

    // Subclasses override forwardToElga, for example to invalidate instead of add, while keeping
    // the assertion checks above.
    HandlerTerminationCondition termC = forwardToElga(trans, assertions);

    trans.stl().trace("end handling check if HL7 V2 contact should be processed");
    // The success response is set whatever termination forwardToElga returned, including the STOP
    // case.
    trans.data().setSuccessRsp();
    return termC;
  }

  protected HandlerTerminationCondition forwardToElga(TRSV2TransactionInstance trans, List<WrappedSAMLAssertion> assertions) throws SException {
    trans.stl().startPart(this.getClass(), "forwardToElga");

    boolean opened = false;
    if(useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
      opened = true;
      trans.dbAccess().connection().openTransaction();
    }

    try {
      // Only the first assertion supplies the organization ID, although the client below receives
      // every assertion.
      WrappedSAMLAssertion assertion = assertions.get(0);

      String providerElga = (String)SAMLAssertionReader.XSPA_ORG_ID.read(assertion, true);

      TRSDto dto = getTRSDto(trans);

      // ELGA patient ID taken from the transaction cache
      PatID elgaPID = (PatID)trans.data().getCachedObject("elgaPID");

      TRSSoapClient client = new TRSSoapClient(trsWse, WrappedSAMLAssertion.toElementArray(assertions), (QuareTec)trans.stl());
      // Contact type and identification method are mapped through the database access to their
      // code values before sending.
      String elgaContactID = client.addContact(trans.dbAccess().contactType4(dto.getContactType()).stringValue(),
                                               trans.dbAccess().identMethod4(dto.getIdentificationMethod()).stringValue(),
                                               providerElga, patIDXC(elgaPID), dto.getDate());

      // An empty or whitespace-only ID, or "IGNORED", stops processing without changing any stored
      // contact.
      if(elgaContactID.trim().length() == 0 || elgaContactID.equals("IGNORED")) {
        trans.stl().notice("received IGNORED or empty contactID from ELGA - do not store active and update forwarded contact");
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }

      // The forward data is set only after a usable ID arrived. The update below requires the DTO
      // to refer to an existing database row.
      dto.setForwardDate(new Date());
      dto.setForwardID(elgaContactID);
      trans.stl().addIndexIDs(dto.getForwardID());
      dto.setForwardState(TRSDBAccess.STATE_ELGA_ACTIVE.intValue());

      trans.stl().debug("update ELGA contact to STATE_ELGA_ACTIVE forwardID to :"+elgaContactID+", contactDate:"+dto.getDate()+", forwardDate :"+dto.getForwardDate());
      trans.dbAccess().update(dto);

      // The previously active contact is marked inactive only after the new one was updated, and
      // both updates share one transaction.
      TRSDto activeELGAContact = (TRSDto)trans.data().getCachedObject("activeELGAContact");
      if(activeELGAContact != null) {
        trans.stl().debug("update old active ELGA contact to STATE_ELGA_INACTIVE");
        activeELGAContact.setForwardState(TRSDBAccess.STATE_ELGA_INACTIVE.intValue());
        trans.dbAccess().update(activeELGAContact);
      }
    } finally {
      // The callback is registered only when this method opened the transaction, so a transaction
      // opened by the caller is committed or rolled back by the caller.
      if(useTransaction() & opened) {
        new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
      }
      trans.stl().stopActPart();
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
