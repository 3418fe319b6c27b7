/*
 * Holds twenty ERROR-level infos for the PIX and PDQ query clients: configuration, patient id
 * resolution, query responses and client failures. Every constant goes through one private
 * constructor with prefix HL7V3C and ClientServer.CLIENT, ExternReturnable.NO. The side flag is
 * therefore CLIENT, yet no entry is marked returnable.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**
 * exception infos of the HL7 V3 (PIX/PDQ) clients.
 */
public class SExceptionInfoHl7V3Client extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Patient lookup outcomes are split finely: several matches via PDQ (0002), several ids in an
	 * insertable domain (0001), no insertable id (0003), and a patient not found in PIX (0009),
	 * not found via PDQ (0010) or reported as not existing (0008).
	 */
	public static final SExceptionInfoHl7V3Client MultiplePatientIDsFoundInPIXForInsertableDomains = new SExceptionInfoHl7V3Client("more than one patient id found in PIX for an insertable domain", "HL7V3C-0001");
	public static final SExceptionInfoHl7V3Client MultiplePatientsFoundInPIXUsingPDQ = new SExceptionInfoHl7V3Client("more than one patient found using PDQ", "HL7V3C-0002");
	public static final SExceptionInfoHl7V3Client NOInsertableIDFoundInPixForPatient = new SExceptionInfoHl7V3Client("no patient id of an insertable domain found in PIX", "HL7V3C-0003");
	/**
	 * 0004 and 0005 cover a missing PDQ or PIX client configuration. They are separate from 0017,
	 * where a client exists in the configuration but cannot be built from it.
	 */
	public static final SExceptionInfoHl7V3Client NOPdqV3ClientConfigured = new SExceptionInfoHl7V3Client("no PDQ V3 client configured", "HL7V3C-0004");
	public static final SExceptionInfoHl7V3Client NOPixV3ClientConfigured = new SExceptionInfoHl7V3Client("no PIX V3 client configured", "HL7V3C-0005");
	public static final SExceptionInfoHl7V3Client NOValidCXPatID = new SExceptionInfoHl7V3Client("no valid CX patient id", "HL7V3C-0006");
	public static final SExceptionInfoHl7V3Client PIXQueryResponseIsNull = new SExceptionInfoHl7V3Client("the PIX query response is null", "HL7V3C-0007");
	public static final SExceptionInfoHl7V3Client PatientDoesNotExistsInPIX = new SExceptionInfoHl7V3Client("the patient does not exist in PIX", "HL7V3C-0008");
	public static final SExceptionInfoHl7V3Client PatientNotFoundInPIX = new SExceptionInfoHl7V3Client("patient not found in PIX", "HL7V3C-0009");
	public static final SExceptionInfoHl7V3Client PatientNotFoundInPIXUsingPDQ = new SExceptionInfoHl7V3Client("patient not found using PDQ", "HL7V3C-0010");
	/**
	 * Acknowledgement checks: 0012 is a missing type code, and 0011 is a type code that reports no
	 * success but gives no detail. 0013 is the general failed query.
	 */
	public static final SExceptionInfoHl7V3Client PixQueryAcknowledgmentTypeCodeIsNotSuccesButNoAcknowledgementDetailFound = new SExceptionInfoHl7V3Client("the PIX query was not successful but has no acknowledgement detail", "HL7V3C-0011");
	public static final SExceptionInfoHl7V3Client PixQueryAcknowledgmentTypeCodeNotFound = new SExceptionInfoHl7V3Client("the PIX query response has no acknowledgement type code", "HL7V3C-0012");
	public static final SExceptionInfoHl7V3Client PixQueryFailed = new SExceptionInfoHl7V3Client("PIX query failed", "HL7V3C-0013");
	public static final SExceptionInfoHl7V3Client PixQueryIDIsNull = new SExceptionInfoHl7V3Client("the PIX query id is null", "HL7V3C-0014");
	/**
	 * 0015 and 0020 cover a throwable reported back by the PIX or PDQ client. They are distinct
	 * from a null response, which is 0007 for PIX and 0019 for PDQ.
	 */
	public static final SExceptionInfoHl7V3Client ReceivedThrowableFromPixCLientInResponse = new SExceptionInfoHl7V3Client("the PIX client failed", "HL7V3C-0015");
	public static final SExceptionInfoHl7V3Client UnableToAccessPatIDDomainList = new SExceptionInfoHl7V3Client("unable to access the patient id domain list", "HL7V3C-0016");
	public static final SExceptionInfoHl7V3Client UnableToCreateV3ConsumerFromConfig = new SExceptionInfoHl7V3Client("unable to create the V3 client from the configuration", "HL7V3C-0017");
	/**
	 * 0018 is the catch-all. 0019 and 0020, the PDQ counterparts of 0007 and 0015, come after it,
	 * so new codes continue at 0021.
	 */
	public static final SExceptionInfoHl7V3Client UnexpectedError = new SExceptionInfoHl7V3Client("unexpected error in the HL7 V3 client", "HL7V3C-0018");
	public static final SExceptionInfoHl7V3Client PDQQueryResponseIsNull = new SExceptionInfoHl7V3Client("the PDQ query response is null", "HL7V3C-0019");
	public static final SExceptionInfoHl7V3Client ReceivedThrowableFromPdqClientInResponse = new SExceptionInfoHl7V3Client("the PDQ client failed", "HL7V3C-0020");

	private SExceptionInfoHl7V3Client(String text, String code) {
		super(STLLevel.ERROR, text, "HL7V3C", code, ClientServer.CLIENT, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
