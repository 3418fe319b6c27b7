package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Creator of a message that starts an exchange: it names its author and data enterer.
 */
public interface InitiatorMessageCreator<T extends Message> extends MessageCreator<T> {

  void setAuthorAssignedPersonId(II id) throws InvalidFieldException;

  void setAuthorAssignedDeviceId(II id) throws InvalidFieldException;

  void addDataEnterer(II id, EN name) throws InvalidFieldException;
}
