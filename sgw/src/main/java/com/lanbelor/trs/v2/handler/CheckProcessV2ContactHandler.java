/*
 * Checks, before a received HL7 V2 contact is stored, whether a matching contact already exists in
 * the DB with a date the time-tolerance check flags, and blocks processing if so. execute builds
 * the DTO from the message, loads stored contacts with the same patient, provider, contact type
 * and case ID, and tests each date. A blocked contact either ends the transaction with a success
 * response or is handed to a SusiThrowExceptionHandler, depending on ignoreNotProcessedMessages.
 * Otherwise the transaction continues.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiThrowExceptionHandler;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;
import com.melvitro.dto.susi.DBCommitRollbackHandler;

import java.util.List;

public class CheckProcessV2ContactHandler extends StoreV2ContactHandler {

    /**
     * Default true: a blocked contact ends the transaction with a success response instead of
     * going to the exception handler.
     */
    private boolean ignoreNotProcessedMessages = true;
    private SusiThrowExceptionHandler exceptionHandler = null;
    private boolean updateMode = false;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        ignoreNotProcessedMessages = handler().getAttrValBool("ignoreNotProcessedMessages",true);
        // A default code and display are set only when no code attribute is configured, and before
        // the exception handler is created with this handler as its object.
        if (null==handler().getAttrVal("code",null)) {
            handler().setAttribute("code","CheckProcessV2ContactFailed");
            handler().setAttribute("display",
                    "the "+CheckProcessV2ContactHandler.class.getSimpleName()+" decided to not process this message");
        }
        updateMode = handler().getAttrValBool("updateMode", false);
        exceptionHandler = new SusiThrowExceptionHandler();
        exceptionHandler.object(handler()); // set back reference to consumer object, like a handler
        exceptionHandler.classLoaded();
    }

    @Override
    public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
        trans.stl().trace("start to handle check if HL7 V2 contact information should be processed");
        TRSDto dto = getTRSDto(trans);
        boolean opened=false;
        // Only the call that opened the transaction registers the commit/rollback callback in the
        // finally block below.
        if (useTransaction()&&!trans.dbAccess().connection().connectionOpen()) {
            opened = true;
            trans.dbAccess().connection().openTransaction();
        }
        try {
            // The contact type is passed as its integer in text form, so 2 becomes "2".
            List<TRSDto> dtos = trans.dbAccess().getContactListForPatient(dto.getPatientID(),dto.getProviderID(),dto.getContactTypeIntValue()+"",dto.getCaseID());
            // An empty contact list leaves this true.
            boolean process = true; // assume true
            trans.stl().debug("found '" + dtos.size() + "' contacts for patient '" + dto.getPatientID() + "' provider '" + dto.getProviderID() + "' contactType '" + dto.getContactTypeIntValue() + "' and caseID '" + dto.getCaseID()+"'");
            // check date
            if (dtos.size() != 0) {
                // decide check date
                for (TRSDto dtoExists : dtos) {
                    // The first stored contact for which validateContactTimeTolerances returns
                    // true stops processing and ends the loop; with three stored contacts and a
                    // hit on the second, the third is never checked.
                    if (validateContactTimeTolerances(dto.getDate(), dtoExists.getDate(), false,trans.stl())) {
                        process=false;
                        trans.stl().info("DO <<NOT>> process ==> received contact '" + dto.getDate() + "' did NOT validateContactTimeTolerances against than stored contact :" + dtoExists.getDate());
                        break;
                    }
                }
            } else {
                trans.stl().info("DO process ==> NO contact available");
            }
            if (!process) {
                // do something like throwing an exception to say that HL7V2 message was not to be processed
                if (ignoreNotProcessedMessages) {
                    (new STLException(new Exception("ignore received HL7V2 contact"))).add(trans.stl(), STLLevel.NOTICE);
                    trans.stl().notice("process is false and ignoreNotProcessedMessages is true - return success response ");
                    trans.data().setSuccessRsp();
                    return HandlerTerminationCondition.STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE;
                }
                trans.stl().info("process is false and ignoreNotProcessedMessages is FALSE - throw error");
                // If the exception handler returns instead of throwing, execution goes on past the
                // finally block to the success response and CONTINUE below.
                exceptionHandler.execute(trans);
            } // else just continue
        } finally {
            if (useTransaction()&opened) {
                (new DBCommitRollbackHandler(trans.dbAccess().connection())).addCommitRollbackCallBack(trans);
            }
        }
        trans.stl().trace("end handling check if HL7 V2 contact should be processed");
        // indicate that we want that this contact is later on stored
        trans.data().setSuccessRsp();
        return HandlerTerminationCondition.CONTINUE;
    }

}
