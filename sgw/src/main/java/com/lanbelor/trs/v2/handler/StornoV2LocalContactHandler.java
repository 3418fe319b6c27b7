/*
 * Cancels a locally stored contact by setting its state to invalidated. This execute replaces the
 * inherited one completely, so neither the time tolerance check nor the PIX check runs here. It
 * builds the received DTO, checks that the patient-ID domain is trusted, and looks up the stored
 * contact with the same patient, provider, type, case and exact date. If no contact is found or it
 * is already invalidated, the request is answered with success and processing stops. Otherwise the
 * state is changed and written back.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

public class StornoV2LocalContactHandler extends StoreV2ContactHandler {

  @Override
  public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {

    // The transaction is opened before the lookup so that finding and updating the stored contact
    // share one transaction.
    boolean opened = false;
    if(useTransaction() && !trans.dbAccess().connection().connectionOpen()) {
      opened = true;
      trans.dbAccess().connection().openTransaction();
    }
    try {
      TRSDto dto = getTRSDto(trans);

      // Parsing throws an SException with NOValidCXPatID when the received value is not a valid CX
      // patient ID.
      PatID receivedPID = patID(dto.getPatientID());
      checkDomainTrusted(trans, receivedPID.getDomain());
      TRSDto dbDto = checkReceivedContactExists(trans, dto);
      // A missing contact is answered with success instead of an error, and the STOP termination
      // ends further processing.
      if(dbDto == null) {
        new STLException(new Exception("no contact to storno found in local KBS")).add(trans.stl(), STLLevel.NOTICE);
        trans.stl().notice("no contact to storno found in local KBS DB");
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }
      if(dbDto.getState().intValue() == TRSDBAccess.STATE_INVALIDATED.intValue()) {
        new STLException(new Exception("contact already locally INVALIDATED")).add(trans.stl(), STLLevel.NOTICE);
        trans.stl().notice("contact to storno PK '"+dbDto.getPk()+" already locally INVALIDATED");
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
      }
      // Only the state changes; the other fields of the stored contact are written back as they
      // were read.
      dbDto.setState(TRSDBAccess.STATE_INVALIDATED.intValue());
      trans.stl().debug("Update local contact '"+dbDto.getPk()+"' to STATE_INVALIDATED");
      trans.dbAccess().update(dbDto);

    } finally {
      // register commit/rollback handling only if the transaction was opened by this method
      if(useTransaction() & opened) {
        new DBCommitRollbackHandler(trans.dbAccess().connection()).addCommitRollbackCallBack(trans);
      }
      trans.stl().stopActPart();
    }
    return HandlerTerminationCondition.CONTINUE;
  }
}
