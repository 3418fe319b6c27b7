/*
 * Builds a QUQI_IN000003UV01 message that carries a query continuation marked "aborted". The
 * constructor stamps a time-based id, sets the accept-ack code to AL, and prepares a control act
 * with that continuation and one empty acknowledgement. setQueryId later names the query by
 * writing one identifier into both the continuation and that acknowledgement, so it must run after
 * construction. Sender, receivers, data enterers and authors are added through the overrides, each
 * wrapped in its message-specific type.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.InitiatorMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Sender;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01QueryContinuation;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

/**
 * FindCandidatesCancelQuery Creator
 *
 */
public class FindCandidatesCancelQueryCreator extends BasicMessageCreator<QUQIIN000003UV01Type>
	implements InitiatorMessageCreator<QUQIIN000003UV01Type> {
	
	/**
	 * The constructor attaches this instance to the message, and the author setters append to it
	 * directly. Their changes therefore reach the message only while this same instance stays
	 * attached.
	 */
	QUQIMT000001UV01ControlActProcess controlActProcess = new QUQIMT000001UV01ControlActProcess();
	
	/**
	 * Constructor
	 */
	public FindCandidatesCancelQueryCreator() throws InvalidFieldException {
		// The extension is the creation time in epoch milliseconds; for example, 1000 ms gives
		// "1000". Two creators built within the same millisecond therefore get the same id.
		message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", String.valueOf(new Date().getTime())));
		
		/**Set Acceptance Ack Flag **/
		setAcceptAckCode(AcknowledgementCondition.AL);
		
		QUQIMT000001UV01QueryContinuation queryContinuation = new QUQIMT000001UV01QueryContinuation();
		
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		controlActProcess.setCode(BasicCreator
				.createControlActProcessCode("PRPA_TE000003UV01"));		
		// The continuation is sent with status "aborted" and start result number "0"; its query id
		// stays unset until setQueryId is called.
		queryContinuation.setStatusCode(CodeCreator.createCode("aborted", CS.class));
		INT startResultNumber = new INT();
		startResultNumber.setValue("0");
		queryContinuation.setStartResultNumber(startResultNumber);
		controlActProcess.setQueryContinuation(queryContinuation);
		// Pre-creates the acknowledgement at index 0 that setQueryId later fills in; without it,
		// the get(0) calls there would throw.
		message.getAcknowledgement().add(new MCCIMT000300UV01Acknowledgement());
		
		message.setControlActProcess(controlActProcess);
	}
	
	/**
	 * Sets the queryId of request message
	 * 
	 * @param value
	 */
	public void setQueryId(II value){
		// The same II object goes to the continuation's query id and to the acknowledgement's
		// target message. Calling this again replaces both and sets the type code once more.
		controlActProcess.getQueryContinuation().setQueryId(value);
		MCCIMT000300UV01TargetMessage targetMessage = new MCCIMT000300UV01TargetMessage();
		targetMessage.setId(value);
		message.getAcknowledgement().get(0).setTargetMessage(targetMessage);
		// Type code AA is set only here, so before setQueryId the acknowledgement has neither a
		// type code nor a target.
		message.getAcknowledgement().get(0).setTypeCode(CodeCreator.createCode(AcknowledgementType.AA.value(), CS.class));
	}
	
	@Override
	public void setSender(II id, II organizationId)
			throws InvalidFieldException {
		// Replaces any earlier sender, while addReceiver appends, so several receivers can be
		// added.
		message.setSender(SenderCreator
				.createSender(id, organizationId, MCCIMT000300UV01Sender.class));
	}
	
	@Override
	public void addReceiver(II id, II organizationId)
			throws InvalidFieldException {
		CommandUtils.addIfNotNull(message.getReceiver(), ReceiverCreator
				.createReceiver(id, organizationId, MCCIMT000300UV01Receiver.class));
	}
		
	@Override
	public void addDataEnterer(II id, EN name)
			throws InvalidFieldException {
		// Reaches the control act through the message rather than through the field; this is the
		// object the constructor attached.
		CommandUtils.addIfNotNull(
				message.getControlActProcess().getDataEnterer(),
				DataEntererCreator.createDataEnterer(id, name,
						QUQIMT000001UV01DataEnterer.class));
	}
	
	@Override
	public void setAuthorAssignedPersonId(II id)
			throws InvalidFieldException {
		CommandUtils.addIfNotNull(
				controlActProcess.getAuthorOrPerformer(),
				AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id,
						QUQIMT000001UV01AuthorOrPerformer.class));
	}
	
	@Override
	public void setAuthorAssignedDeviceId(II id)
			throws InvalidFieldException {
		CommandUtils.addIfNotNull(
				controlActProcess.getAuthorOrPerformer(),
				AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id,
						QUQIMT000001UV01AuthorOrPerformer.class));
	}
	
	@Override
	protected Class<QUQIIN000003UV01Type> getMessageClazz() {
		// Message class matching the type parameter, alongside the interaction id string below.
		return QUQIIN000003UV01Type.class;
	}

	@Override
	protected String getMessageType() {
		return "QUQI_IN000003UV01";
	}
}
