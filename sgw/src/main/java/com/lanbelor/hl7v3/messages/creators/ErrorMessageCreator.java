/*
 * Chooses the error reply by the runtime type of the received message and builds it from a shared
 * header and an AE acknowledgement aimed at the received message's id. The two query replies also
 * get a control act whose trigger event names the reply and whose query ack carries response code
 * AE; any other message type gets the accept acknowledgement from createAcceptError. Every method
 * is static and keeps no state, so each call builds new objects.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AcknowledgementDtCreator;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01QueryAck;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02MFMIMT700711UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02MFMIMT700711UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.ProcessingID;
import com.lanbelor.hl7v3.ws.common.ProcessingMode;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import java.util.Date;

/**
 * Builds the error reply (acknowledgement AE) to a received message: a PRPA_IN201306UV02 to a PDQ
 * query, a PRPA_IN201310UV02 to a PIX query, an accept acknowledgement
 * MCCI_IN000002UV01 to anything else. The acknowledgement targets the request id and carries one
 * detail only if a text, code or location is given. A null message gives null.
 */
public class ErrorMessageCreator {

	/**
	 * Same reply, with no detail code and no location.
	 */
	public static Message createErrorMessage(Message message, String text) throws InvalidFieldException {
		return createErrorMessage(message, text, null, null);
	}

	public static Message createErrorMessage(Message message, String text, CE code, String location)
			throws InvalidFieldException {
		// Needed before the type checks: a null would fall through to createAcceptError, which
		// calls message.getId().
		if (message == null) {
			return null;
		}
		// A PDQ query gets a PRPA_IN201306UV02 reply, whose acknowledgement uses the
		// MCCI_MT000300UV01 class.
		if (message instanceof PRPAIN201305UV02) {
			PRPAIN201306UV02 ret = header(new PRPAIN201306UV02(), "PRPA_IN201306UV02");
			// If the acknowledgement creator returns null, addIfNotNull leaves the acknowledgement
			// list empty.
			CommandUtils.addIfNotNull(ret.getAcknowledgement(), AcknowledgementDtCreator.createAcknowledgement(message.getId(),
					AcknowledgementType.AE, text, AcknowledgementDetailType.E, code, location, MCCIMT000300UV01Acknowledgement.class));
			PRPAIN201306UV02MFMIMT700711UV01ControlActProcess cap = new PRPAIN201306UV02MFMIMT700711UV01ControlActProcess();
			cap.setCode(BasicCreator.createControlActProcessCode("PRPA_TE201306UV02"));
			cap.setQueryAck(queryAck());
			ret.setControlActProcess(cap);
			return ret;
		}
		// A PIX query gets a PRPA_IN201310UV02 reply, built the same way with its own trigger
		// event.
		if (message instanceof PRPAIN201309UV02) {
			PRPAIN201310UV02 ret = header(new PRPAIN201310UV02(), "PRPA_IN201310UV02");
			CommandUtils.addIfNotNull(ret.getAcknowledgement(), AcknowledgementDtCreator.createAcknowledgement(message.getId(),
					AcknowledgementType.AE, text, AcknowledgementDetailType.E, code, location, MCCIMT000300UV01Acknowledgement.class));
			PRPAIN201310UV02MFMIMT700711UV01ControlActProcess cap = new PRPAIN201310UV02MFMIMT700711UV01ControlActProcess();
			cap.setCode(BasicCreator.createControlActProcessCode("PRPA_TE201310UV02"));
			cap.setQueryAck(queryAck());
			ret.setControlActProcess(cap);
			return ret;
		}
		// Any other type, such as a patient feed, continue or cancel message, falls back to an
		// accept acknowledgement.
		return createAcceptError(message, text, code, location);
	}

	/** The error reply to a query cancel: an accept acknowledgement AE. */
	public static Message createQueryNullifyErrorMessage(Message message, String text, CE code, String location)
			throws InvalidFieldException {
		if (message == null) {
			return null;
		}
		// There is no type dispatch here: even a PDQ or PIX query passed in gets an
		// MCCI_IN000002UV01 reply.
		return createAcceptError(message, text, code, location);
	}

	private static Message createAcceptError(Message message, String text, CE code, String location)
			throws InvalidFieldException {
		// Accept acknowledgements use the MCCI_MT000200UV01 acknowledgement class, unlike the
		// query replies.
		MCCIIN000002UV01 ret = header(new MCCIIN000002UV01(), "MCCI_IN000002UV01");
		CommandUtils.addIfNotNull(ret.getAcknowledgement(), AcknowledgementDtCreator.createAcknowledgement(message.getId(),
				AcknowledgementType.AE, text, AcknowledgementDetailType.E, code, location, MCCIMT000200UV01Acknowledgement.class));
		return ret;
	}

	/**
	 * A new query ack is made for each reply, so two replies never share one object.
	 */
	private static MFMIMT700711UV01QueryAck queryAck() {
		MFMIMT700711UV01QueryAck ack = new MFMIMT700711UV01QueryAck();
		ack.setQueryResponseCode(CodeCreator.createCode("AE", CS.class));
		return ack;
	}

	/**
	 * Fills the header fields shared by all three reply types and returns the same instance, so
	 * callers keep its concrete type.
	 */
	private static <T extends Message> T header(T ret, String messageType) {
		// The extension is the current epoch time in milliseconds as a decimal string: a clock
		// reading of 1234 ms gives extension 1234 under the fixed root.
		ret.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.13", String.valueOf(new Date().getTime())));
		ret.setCreationTime(BasicCreator.createActualTime());
		ret.setInteractionId(BasicCreator.createInteractionID(messageType));
		ret.setVersionCode(BasicCreator.createHL7VersionCode());
		ret.setITSVersion("XML_1.0");
		// Processing code P (production) and processing mode T (current processing), as HL7 v3
		// defines them, are wrapped as CS.
		ret.setProcessingCode(CodeCreator.createCode(ProcessingID.P.value(), CS.class));
		ret.setProcessingModeCode(CodeCreator.createCode(ProcessingMode.T.value(), CS.class));
		// Accept ack code NE: the reply itself asks for no accept acknowledgement.
		ret.setAcceptAckCode(CodeCreator.createCode(AcknowledgementCondition.NE.value(), CS.class));
		return ret;
	}
}
