/*
 * Holds twenty-eight ERROR-level infos for building WS-Trust requests to the security token
 * service, sending them and reading its answers, checking a GDA against the GDA index, and
 * threaded processing. All share one private constructor with prefix STS and the SERVER, NO, NO
 * flags. Codes 0001 to 0012 cover building requests and 0013 to 0017 null inputs; index and
 * exchange results follow.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the STS client (WS-Trust requests to the security token service) and the GDA index check */
public class SExceptionInfoSTS extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * There is one code per RST kind: issue HCP, generic treatment, treatment, user1, user2,
	 * mandate1, mandate2, service and generic, plus cancel, validate and renew.
	 */
	public static final SExceptionInfoSTS UnableToCreateIssueHCPRST = new SExceptionInfoSTS("unable to create the issue HCP assertion RST", "STS-0001");
	public static final SExceptionInfoSTS UnableToIssueGenericTreatmentAssertionRST = new SExceptionInfoSTS("unable to create the issue generic treatment assertion RST", "STS-0002");
	public static final SExceptionInfoSTS UnableToCreateIssueTreatmentRST = new SExceptionInfoSTS("unable to create the issue treatment assertion RST", "STS-0003");
	public static final SExceptionInfoSTS UnableToCreateIssueUser1RST = new SExceptionInfoSTS("unable to create the issue user1 assertion RST", "STS-0004");
	public static final SExceptionInfoSTS UnableToCreateIssueUser2RST = new SExceptionInfoSTS("unable to create the issue user2 assertion RST", "STS-0005");
	public static final SExceptionInfoSTS UnableToCreateIssueMandate1RST = new SExceptionInfoSTS("unable to create the issue mandate1 assertion RST", "STS-0006");
	public static final SExceptionInfoSTS UnableToCreateIssueMandate2RST = new SExceptionInfoSTS("unable to create the issue mandate2 assertion RST", "STS-0007");
	public static final SExceptionInfoSTS UnableToCreateIssueServiceRST = new SExceptionInfoSTS("unable to create the issue service assertion RST", "STS-0008");
	public static final SExceptionInfoSTS UnableToCreateCancelAssertionRST = new SExceptionInfoSTS("unable to create the cancel assertion RST", "STS-0009");
	public static final SExceptionInfoSTS UnableToCreateValidateAssertionRST = new SExceptionInfoSTS("unable to create the validate assertion RST", "STS-0010");
	public static final SExceptionInfoSTS UnableToCreateReNewAssertionRST = new SExceptionInfoSTS("unable to create the renew assertion RST", "STS-0011");
	public static final SExceptionInfoSTS UnableToCreateIssueGenericRST = new SExceptionInfoSTS("unable to create the issue generic assertion RST", "STS-0012");
	/**
	 * Input guards 0013 to 0017 each name one null parameter: role, patient id, calling service,
	 * action and calling facade.
	 */
	public static final SExceptionInfoSTS RequestedRoleIsNull = new SExceptionInfoSTS("the requested role is null", "STS-0013");
	public static final SExceptionInfoSTS PatientIDIsNull = new SExceptionInfoSTS("the patient id is null", "STS-0014");
	public static final SExceptionInfoSTS CallingServiceIsNull = new SExceptionInfoSTS("the calling service is null", "STS-0015");
	public static final SExceptionInfoSTS ActionIsNull = new SExceptionInfoSTS("the action is null", "STS-0016");
	public static final SExceptionInfoSTS CallingFacadeIsNull = new SExceptionInfoSTS("the calling facade is null", "STS-0017");
	/**
	 * GDA index codes are interleaved with STS codes: 0018, 0019 and 0024 to 0027 belong to the
	 * index, and 0020 to 0023 to the STS exchange.
	 */
	public static final SExceptionInfoSTS GDAIndexClientIsNull = new SExceptionInfoSTS("no GDA index client configured", "STS-0018");
	public static final SExceptionInfoSTS GDAIndexRspIsNull = new SExceptionInfoSTS("no response from the GDA index", "STS-0019");
	/**
	 * STS exchange outcomes: sending fails (0020), a SOAP fault comes back (0021), the RSTR lacks
	 * an assertion (0022), or the assertion is rejected as not valid (0023).
	 */
	public static final SExceptionInfoSTS UnableToSendRSTToSTS = new SExceptionInfoSTS("unable to send the RST to the STS", "STS-0020");
	public static final SExceptionInfoSTS STSReturnedFault = new SExceptionInfoSTS("the STS returned a SOAP fault", "STS-0021");
	public static final SExceptionInfoSTS NoAssertionInRSTR = new SExceptionInfoSTS("no assertion in the RSTR of the STS", "STS-0022");
	public static final SExceptionInfoSTS AssertionNotValid = new SExceptionInfoSTS("the STS rejected the assertion as not valid", "STS-0023");
	public static final SExceptionInfoSTS GDAIndexQueryFailed = new SExceptionInfoSTS("the query of the GDA index failed", "STS-0024");
	/**
	 * Index results narrow step by step: the GDA is unknown (0025), known but without any ELGA
	 * role (0026), or holding roles that do not include the requested one (0027).
	 */
	public static final SExceptionInfoSTS GDANotFoundInGDAIndex = new SExceptionInfoSTS("the GDA was not found in the GDA index", "STS-0025");
	public static final SExceptionInfoSTS GDAHasNoELGARole = new SExceptionInfoSTS("the GDA has no ELGA role in the GDA index", "STS-0026");
	public static final SExceptionInfoSTS GDAHasNotTheRequestedELGARole = new SExceptionInfoSTS("the GDA has not the requested ELGA role in the GDA index", "STS-0027");
	/**
	 * This one is not tied to the token exchange; a new code continues at 0029.
	 */
	public static final SExceptionInfoSTS UnableToPerformThreadedProcessing = new SExceptionInfoSTS("unable to perform the threaded processing", "STS-0028");

	/**
	 * Every STS info is SERVER and NO. A constant needing other flags would need a second
	 * constructor, as the enforcement catalogue has.
	 */
	private SExceptionInfoSTS(String text, String code) {
		super(STLLevel.ERROR, text, "STS", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
