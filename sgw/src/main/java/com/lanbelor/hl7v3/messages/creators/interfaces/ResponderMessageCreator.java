/*
 * Declares how a reply creator attaches acknowledgements to the message it answers: three
 * shortcuts fix the level by name, and addAcknowledgement takes the acknowledgement type and
 * detail type explicitly.
 */
package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Creator of a message that answers another: it acknowledges the target message.
 */
public interface ResponderMessageCreator<T extends Message> extends MessageCreator<T> {

  void addINFOAcknowledgement(II targetMessageId, String acknowledgementMessage, CE detailCode,
      String location) throws InvalidFieldException;

  void addWARNINGAcknowledgement(II targetMessageId, String acknowledgementMessage, CE detailCode,
      String location) throws InvalidFieldException;

  void addERRORAcknowledgement(II targetMessageId, String acknowledgementMessage, CE detailCode,
      String location) throws InvalidFieldException;

  /**
   * Each form takes the target message id, a text, a detail code and a location; the general form
   * also takes the type code and the detail type.
   */
  void addAcknowledgement(II targetMessageId, AcknowledgementType typeCode, String acknowledgementMessage,
      AcknowledgementDetailType acknowledgementDetailType, CE detailCode, String location)
      throws InvalidFieldException;
}
