/*
 * Invalidates an already forwarded contact at the remote TRS service. It overrides forwardToElga,
 * so V2ELGAContactHandler.execute still obtains and checks the SAML assertions first. The contact
 * to invalidate comes from the "activeELGAContact" cache entry that an earlier step placed in the
 * transaction. A missing or already invalidated contact is only logged and answered with success.
 * Otherwise the remote invalidation is called, and the forward state is then persisted under the
 * usual transaction handling.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.lanbelor.wst.client.trs.TRSSoapClient;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.Date;
import java.util.List;

public class StornoV2ELGAContactHandler extends V2ELGAContactHandler {

  @Override
  protected HandlerTerminationCondition forwardToElga(TRSV2TransactionInstance trans, List<WrappedSAMLAssertion> assertions) throws SException {
    boolean opened = false;
    if(useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
      opened = true;
      trans.dbAccess().connection().openTransaction();
    }
    try {
      TRSDto activeELGAContact = (TRSDto)trans.data().getCachedObject("activeELGAContact");

      // Without a cached active contact, the storno is logged at notice level and answered with
      // success. Processing then stops through the STOP termination, and the finally block still
      // runs.
      if(activeELGAContact == null) {
        new STLException(new Exception("NO active ELGA contact found to INVALIDATE"))
           .add(trans.stl(), STLLevel.NOTICE);
        trans.stl().notice("NO active ELGA contact found to INVALIDATE  - ignore received storno message");
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }
      // The cached contact is compared by integer state, so a repeated storno is ignored instead
      // of being sent again.
      if(activeELGAContact.getForwardStateIntValue() == TRSDBAccess.STATE_ELGA_INVALIDATED.intValue()) {
        new STLException(new Exception("ELGA contact already INVALIDATED")).add(trans.stl(), STLLevel.NOTICE);
        trans.stl().notice("ELGA contact already INVALIDATED - ignore received storno message");
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }
      // The client gets all assertions and the trsWse configured in the parent class. The
      // transaction log must be a QuareTec, or the cast throws.
      TRSSoapClient client = new TRSSoapClient(trsWse(), WrappedSAMLAssertion.toElementArray(assertions), (QuareTec)trans.stl());
      client.invalidateContact(activeELGAContact.getForwardID());

      // The local forward data changes only after invalidateContact returned, so a remote failure
      // leaves the stored contact as it was.
      activeELGAContact.setForwardDate(new Date());
      trans.stl().addIndexIDs(activeELGAContact.getForwardID());
      activeELGAContact.setForwardState(TRSDBAccess.STATE_ELGA_INVALIDATED.intValue());

      trans.stl().debug("update ELGA contact to STATE_ELGA_INVALIDATED forwardID to :"+activeELGAContact.getForwardID()+", contactDate:"+activeELGAContact.getDate()+", forwardDate :"+activeELGAContact.getForwardDate());
      // Persisted inside the transaction opened above, or inside the caller's transaction; it is
      // committed through the callback registered in finally.
      trans.dbAccess().update(activeELGAContact);

    } finally {
      // register commit/rollback handling only if the transaction was opened by this method
      if(useTransaction() & opened) {
        new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
      }
      trans.stl().stopActPart();
    }
    // The parent's execute sets the success response after this returns.
    return HandlerTerminationCondition.CONTINUE;
  }
}
