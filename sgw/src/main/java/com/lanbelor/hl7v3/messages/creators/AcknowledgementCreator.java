/*
 * Builds an MCCI_IN000002UV01 acknowledgement message in the message field inherited from
 * BasicMessageCreator. That base constructor fills the header and a placeholder sender, and then
 * this class's constructor assigns a time-based id. Callers next set the sender and add receivers
 * and acknowledgements through the add methods. They finish with getValidatedMessage, which checks
 * that receiver, sender and acknowledgement parts exist before returning the same message object.
 * The three severity helpers all pass into addAcknowledgement with fixed type and detail codes.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AcknowledgementDtCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.exception.MissingParameterException;
import com.lanbelor.hl7v3.messages.creators.interfaces.ResponderMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Sender;

import java.util.Date;

public class AcknowledgementCreator extends
		BasicResponderMessageCreator<MCCIIN000002UV01> implements
		ResponderMessageCreator<MCCIIN000002UV01> {

	/**
	 * Runs after both superclass constructors, so no earlier step has set an id to replace. The
	 * extension is the current epoch milliseconds as text: if getTime() returns 12345, the
	 * extension is "12345", so two creators built in the same millisecond get equal ids.
	 */
	public AcknowledgementCreator() throws InvalidFieldException {
		message.setId(IdentifierCreator.createIdentifier(
				"1.3.6.1.4.1.21998.2.1.10.11",
				String.valueOf(new Date().getTime())));
	}
	
	public MCCIIN000002UV01 getValidatedMessage() throws MissingParameterException {
		validate();
		return getMessage();
	}
	
	/**
	 * Checks run in a fixed order and the first gap throws. A message with a sender and
	 * acknowledgements but an empty receiver list fails with "acknowledgment.receiver" even when
	 * other parts are missing too.
	 */
	private void validate() throws MissingParameterException {
		if (message.getReceiver() == null || message.getReceiver().size()  == 0) {
			throw new MissingParameterException("acknowledgment.receiver");
		} else if (message.getSender() == null) {
			throw new MissingParameterException("acknowledgment.sender");
		} else if (message.getAcknowledgement() == null || message.getAcknowledgement().size()  == 0) {
			throw new MissingParameterException("acknowledgment.acknowledgment");
		} 
	}
	
	@Override
	public void setSender(II id, II organizationId) throws InvalidFieldException {
		message.setSender(SenderCreator.createSender(id, organizationId, MCCIMT000200UV01Sender.class));
	}

	@Override
	public void addReceiver(II id, II organizationId) throws InvalidFieldException {
		CommandUtils.addIfNotNull(message.getReceiver(), ReceiverCreator.createReceiver(id, organizationId, MCCIMT000200UV01Receiver.class));
	}
	
	@Override
	public void addINFOAcknowledgement(II targetMessageId, String acknowledgementMessage,
			CE detailCode, String location) throws InvalidFieldException {
		addAcknowledgement(targetMessageId, AcknowledgementType.CA,
				acknowledgementMessage, AcknowledgementDetailType.I, detailCode, location);
		
	}

	@Override
	public void addWARNINGAcknowledgement(II targetMessageId, String acknowledgementMessage,
			CE detailCode, String location) throws InvalidFieldException {
		addAcknowledgement(targetMessageId, AcknowledgementType.CA,
				acknowledgementMessage, AcknowledgementDetailType.W, detailCode, location);
	}

	@Override
	public void addERRORAcknowledgement(II targetMessageId, String acknowledgementMessage,
			CE detailCode, String location) throws InvalidFieldException {
		addAcknowledgement(targetMessageId, AcknowledgementType.CE,
				acknowledgementMessage, AcknowledgementDetailType.E, detailCode, location);
	}
	
	@Override
	public void addAcknowledgement(II targetMessageId,
			AcknowledgementType typeCode, String acknowledgementMessage,
			AcknowledgementDetailType acknowledgementDetailType, CE detailCode, String location) throws InvalidFieldException {
		
		CommandUtils.addIfNotNull(message.getAcknowledgement(), AcknowledgementDtCreator
				.createAcknowledgement(targetMessageId, typeCode, acknowledgementMessage, acknowledgementDetailType, detailCode,
						location, MCCIMT000200UV01Acknowledgement.class));
		
	}

	@Override
	protected Class<MCCIIN000002UV01> getMessageClazz() {
		return MCCIIN000002UV01.class;
	}

	/**
	 * Read by the BasicMessageCreator constructor to build the interaction id, so it must return a
	 * constant and not rely on this class's own state.
	 */
	@Override
	protected String getMessageType() {
		return "MCCI_IN000002UV01";
	}


	protected boolean isFeed() {
		return true;
	}

	
}
