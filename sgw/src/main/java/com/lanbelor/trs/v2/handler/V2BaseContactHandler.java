/*
 * Base class of the HL7 V2 contact handlers. Its default execute only sets a success response and
 * continues. The shared helpers convert between a CX patient-ID string and a PatID, and report any
 * conversion failure as an SException with NOValidCXPatID and the configuration hierarchy.
 * checkReceivedContactExists finds the stored contact that matches a received DTO, which the
 * storno handlers use to decide what to cancel.
 */
package com.lanbelor.trs.v2.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIDCX;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.trs.v2.transaction.TRSV2TransactionInstance;

import java.util.List;

public class V2BaseContactHandler extends SusiHandlerExecutionCallBack<TRSV2TransactionInstance> {

  @Override
  public void classLoaded() throws CodeSystemException {
    super.classLoaded();
  }

  @Override
  public HandlerTerminationCondition execute(TRSV2TransactionInstance trans) throws SException {
    trans.data().setSuccessRsp();
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * The string is parsed as a PatIdImpl. Any exception, including one from null or malformed
   * input, is rethrown as an SException that keeps the cause.
   */
  public PatIDCX patID(String xcPatID) throws SException {
    try {
      return new PatIdImpl(xcPatID);
    } catch (Exception ex) {
      throw new SException(SExceptionInfoTRS.NOValidCXPatID,
                          ex.getMessage(),
                           handler().buildCfgHierarchyInfo(),
                           ex);
    }
  }

  /**
   * A null patID throws a NullPointerException inside the try, so it is reported as the same
   * NOValidCXPatID SException.
   */
  public String patIDXC(PatID patID) throws SException {
    try {
      return patID.getXdsCX();
    } catch (Exception ex) {
      throw new SException(SExceptionInfoTRS.NOValidCXPatID,
                          ex.getMessage(),
                           handler().buildCfgHierarchyInfo(),
                           ex);
    }
  }

  /**
   * The database is queried by patient, provider, contact type (integer code passed as a string)
   * and case ID. From the result, the first contact whose date equals the received date to the
   * millisecond is returned. A stored time of 1001 ms does not match a received 1000 ms. It
   * returns null when the list is empty or no date matches.
   */
  protected TRSDto checkReceivedContactExists(TRSV2TransactionInstance trans,
                                              TRSDto dto) throws SException {

    trans.stl().startPart(this.getClass(), "checkReceivedContactStillExists");
    List<TRSDto> dtos = trans.dbAccess().getContactListForPatient(
                                                           dto.getPatientID(),
                                                           dto.getProviderID(),
                                                           dto.getContactTypeIntValue()+"",
                                                           dto.getCaseID());
    // The debug message is built only when debug logging is enabled, so the string is not
    // concatenated otherwise.
    if (trans.stl().shouldLog().debug()) {
      trans.stl().debug("found '" + dtos.size() + "' contacts for patient '"+dto.getPatientID()+"' provider '"+dto.getProviderID()+"' contactType '"+dto.getContactTypeIntValue()+"' and caseID '"+dto.getCaseID()+"'");
    }
    // The log part covers only the database query; the date comparison below runs outside it.
    trans.stl().stopActPart();
    for(TRSDto contact: dtos) {
      if (contact.getDate().getTime() == dto.getDate().getTime()) {
        trans.stl().info("found matching CONTACT in KBS DB for patient '"+dto.getPatientID()+"' provider '"+dto.getProviderID()+"' contactType '"+dto.getContactTypeIntValue()+"' and caseID '"+dto.getCaseID()+"' - DATE :"+dto.getDate());
        // Only the primary key of the returned contact is added as a log index ID.
        trans.stl().addIndexIDs(contact.getPk());
        return contact;
      } else if (trans.stl().shouldLog().trace()){
        trans.stl().trace("NOT matching CONTACT in KBS DB for patient '"+dto.getPatientID()+"' provider '"+dto.getProviderID()+"' contactType '"+dto.getContactTypeIntValue()+"' and caseID '"+dto.getCaseID()+"' - DATE_Received :"+dto.getDate().getTime()+", DATE_DB :"+contact.getDate().getTime());
      }
    }
    trans.stl().notice("NO matching CONTACT in KBS DB found for patient '"+dto.getPatientID()+"' provider '"+dto.getProviderID()+"' contactType '"+dto.getContactTypeIntValue()+"' and caseID '"+dto.getCaseID()+"' - DATE :"+dto.getDate()+" - possible patient merge or case-movement");
    return null;
  }
}
