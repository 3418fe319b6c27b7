/*
 * Sets out the setters a message builder must provide for the message header (creation time, id,
 * security text, sequence number, processing and acknowledgement codes, sender and receivers) and
 * for the control act process. The setters take HL7 datatypes. Default overloads accept plain
 * strings, wrap them in the matching datatype and call the typed setter, so implementers write
 * only the typed versions. Some wrappers skip null input and others pass it on.
 */
package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.ProcessingID;
import com.lanbelor.hl7v3.ws.common.ProcessingMode;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TS;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public interface MessageCreator<T extends Message> {
  /**
   * Gives back the message object being filled in by the setters.
   */
  T getMessage();

  void setCreationTime(TS value) throws InvalidFieldException;

  void setId(II value) throws InvalidFieldException;

  void setSecurityText(ST value) throws InvalidFieldException;

  void setSequenceNumber(INT value) throws InvalidFieldException;

  void setProcessingCode(ProcessingID value) throws InvalidFieldException;

  void setProcessingModeCode(ProcessingMode value) throws InvalidFieldException;

  void setAcceptAckCode(AcknowledgementCondition value) throws InvalidFieldException;

  void addControlActProcessReasonCode(CE value) throws InvalidFieldException;

  void setSender(II id, II organizationId) throws InvalidFieldException;

  void addReceiver(II id, II organizationId) throws InvalidFieldException;

  void setControlActProcessClassCode(ActClassControlAct value) throws InvalidFieldException;

  void setControlActProcessMoodCode(XActMoodIntentEvent value) throws InvalidFieldException;

  void setControlActProcessLanguageCode(CE value) throws InvalidFieldException;

  void setControlActProcessCode(CD value) throws InvalidFieldException;

  void setControlActProcessEffectiveTime(IVLTS value) throws InvalidFieldException;

  /**
   * Utility Setters
   */
  default void setCreationTime(String value) throws InvalidFieldException {
    // A null string makes the call do nothing, so the typed setter is not reached and any creation
    // time already set stays. The same holds for the security text, sequence number and
    // effective-time wrappers.
    if (value != null) {
      TS ts = new TS();
      ts.setValue(value);
      setCreationTime(ts);
    }
  }

  default void setId(String extension, String root, String assigningAuthorityName)
    throws InvalidFieldException {
    // Parameters arrive as extension then root, but IdentifierCreator receives root first. This
    // wrapper has no null check, so nulls reach the typed setter.
    setId(IdentifierCreator.createIdentifier(root, extension, assigningAuthorityName));
  }

  default void setSecurityText(String value) throws InvalidFieldException {
    if (value != null) {
      ST x = new ST();
      x.setValue(value);
      setSecurityText(x);
    }
  }

  default void setSequenceNumber(String value) throws InvalidFieldException {
    if (value != null) {
      INT x = new INT();
      // The text is stored as given, and no numeric check happens in this method.
      x.setValue(value);
      setSequenceNumber(x);
    }
  }

  default void setControlActProcessLanguageCode(String c) throws InvalidFieldException {
    // Unlike the wrappers with null checks, this one and setControlActProcessCode pass any input,
    // null included, to CodeCreator and then to the typed setter.
    setControlActProcessLanguageCode(CodeCreator.createCode(c, CE.class));
  }

  default void setControlActProcessCode(String c) throws InvalidFieldException {
    setControlActProcessCode(CodeCreator.createCode(c));
  }

  default void setControlActProcessEffectiveTime(String value) throws InvalidFieldException {
    // A null value keeps the existing effective time instead of clearing it.
    if (value != null) {
      IVLTS time = new IVLTS();
      time.setValue(value);
      setControlActProcessEffectiveTime(time);
    }
  }
}
