/*
 * Base for responder creators. After BasicMessageCreator sets the default header, its constructor
 * changes the accept-ack code to NE, and subclass constructors then run on top of that.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.creators.interfaces.ResponderMessageCreator;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.interfaces.Message;

public abstract class BasicResponderMessageCreator<T extends Message> extends
		BasicMessageCreator<T> implements ResponderMessageCreator<T> {

	protected BasicResponderMessageCreator() throws InvalidFieldException {
		setAcceptAckCode(AcknowledgementCondition.NE);
	}

}
