/*
 * Holds twenty-two ERROR-level infos for the HL7 v2 server: framing of received bytes, parsing and
 * encoding, building and writing responses, checking the message id of forwarded responses,
 * resolving patient ids and handing off to the forward queue. Each constant sets its own side and
 * returnable flags, and every entry pairs CLIENT with YES and SERVER with NO. The prefix is V2SRV.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the HL7 v2 server (MelsaTix) */
public class SExceptionInfoMelsaTix extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Framing errors 0001 to 0003 are CLIENT and carry ExternReturnable.YES, unlike local output
	 * failures such as 0004.
	 */
	public static final SExceptionInfoMelsaTix NoMessageStartReceived = new SExceptionInfoMelsaTix("no start of message indicator (0x0B) received", "V2SRV-0001", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoMelsaTix MessageTerminatorNotFollowedByReturn = new SExceptionInfoMelsaTix("message terminator (0x1C) not followed by a return character", "V2SRV-0002", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoMelsaTix MessageNotTerminatedWithReturn = new SExceptionInfoMelsaTix("message not terminated with a return character", "V2SRV-0003", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoMelsaTix UnableToWriteToOutputStream = new SExceptionInfoMelsaTix("unable to write the received data to the output stream", "V2SRV-0004", ClientServer.SERVER, ExternReturnable.NO);
	/**
	 * Parsing the incoming message (0005) is CLIENT and YES, while encoding an outgoing one (0006)
	 * is SERVER and NO. 0007 guards against parsing the same message a second time.
	 */
	public static final SExceptionInfoMelsaTix UnableToParseToHapiMessage = new SExceptionInfoMelsaTix("unable to parse the HL7 v2 message", "V2SRV-0005", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoMelsaTix UnableToEncodeFromHapiMessage = new SExceptionInfoMelsaTix("unable to encode the HL7 v2 message", "V2SRV-0006", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix HapiMessageAlreadyCreated = new SExceptionInfoMelsaTix("the HL7 v2 message was already parsed", "V2SRV-0007", ClientServer.SERVER, ExternReturnable.NO);
	/**
	 * Response-path codes 0008 to 0012 are all SERVER and NO: creating the response or success
	 * ACK, a missing response, setting a new message id, and writing the response out.
	 */
	public static final SExceptionInfoMelsaTix UnableToCreateResponse = new SExceptionInfoMelsaTix("unable to create the response message", "V2SRV-0008", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix UnableToCreateSuccessACK = new SExceptionInfoMelsaTix("unable to create the success ACK", "V2SRV-0009", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix ResponseMessageIsNull = new SExceptionInfoMelsaTix("no response message to write", "V2SRV-0010", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix UnableToSetNewMsgID = new SExceptionInfoMelsaTix("unable to set a new message id", "V2SRV-0011", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix UnableToWriteResponse = new SExceptionInfoMelsaTix("unable to write the response message", "V2SRV-0012", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix ValueValidationFailed = new SExceptionInfoMelsaTix("validation of the received message failed", "V2SRV-0013", ClientServer.CLIENT, ExternReturnable.YES);
	/**
	 * 0014 to 0017 cover forwarding to a v2 client: choosing the client, then reading the
	 * response's message id, which may be unreadable, absent or not the one expected.
	 */
	public static final SExceptionInfoMelsaTix UnableToSelectV2Client = new SExceptionInfoMelsaTix("unable to select the HL7 v2 client to forward to", "V2SRV-0014", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix UnableToReadMsgIDFromResponse = new SExceptionInfoMelsaTix("unable to read the message id from the response", "V2SRV-0015", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix MsgIDInResponseIsNull = new SExceptionInfoMelsaTix("the response carries no message id", "V2SRV-0016", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix WrongResponseMsgID = new SExceptionInfoMelsaTix("the response carries a wrong message id", "V2SRV-0017", ClientServer.SERVER, ExternReturnable.NO);
	/**
	 * 0018 and 0019 separate the patient id from the merge patient id; both are CLIENT and YES,
	 * like the other input errors.
	 */
	public static final SExceptionInfoMelsaTix UnableToResolveUniquePIDWithDomain = new SExceptionInfoMelsaTix("unable to resolve a unique patient id with the domain", "V2SRV-0018", ClientServer.CLIENT, ExternReturnable.YES);
	public static final SExceptionInfoMelsaTix UnableToResolveUniqueMRGWithDomain = new SExceptionInfoMelsaTix("unable to resolve a unique merge patient id with the domain", "V2SRV-0019", ClientServer.CLIENT, ExternReturnable.YES);
	/**
	 * Forward-queue errors cover mapping values, serializing the message and notifying the queue;
	 * all are SERVER and NO.
	 */
	public static final SExceptionInfoMelsaTix ErrorMappingValuesFromMsgForDTO = new SExceptionInfoMelsaTix("error mapping values from the message for the forward queue", "V2SRV-0020", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix ErrorSerializingMessageForFQ = new SExceptionInfoMelsaTix("error serializing the message for the forward queue", "V2SRV-0021", ClientServer.SERVER, ExternReturnable.NO);
	public static final SExceptionInfoMelsaTix UnableToNotifyFQ = new SExceptionInfoMelsaTix("unable to notify the forward queue", "V2SRV-0022", ClientServer.SERVER, ExternReturnable.NO);

	/**
	 * Level and ProtocolSpecificError are fixed here. A new constant's two flags should follow the
	 * CLIENT-with-YES, SERVER-with-NO pairing used above.
	 */
	private SExceptionInfoMelsaTix(String text, String code, ClientServer clientServer, ExternReturnable externReturnable) {
		super(STLLevel.ERROR, text, "V2SRV", code, clientServer, externReturnable, ProtocolSpecificError.NO);
	}
}
