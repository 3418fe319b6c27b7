/*
 * Holds the fixed set of XDS error infos and a way to map a received IHE error code back to an
 * info. Every constant goes through the private constructor, which fixes ERROR level, group "XDS",
 * server side and ExternReturnable.YES. So the constants differ only in text, code and whether
 * they are protocol specific. The IHE_ constants carry the bare IHE name as their code, the others
 * a numbered "XDS-nnnn" code. forReceivedCode first asks the inherited code lookup and only builds
 * a new, unregistered info when that finds nothing.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * exception infos of the XDS service and parser.
 * the IHE_XDS... infos are protocol specific (returned as XDS RegistryError); their code is the IHE error code.
 * a RegistryError received with an unknown code gets a (not registered) info of its own ({@link #forReceivedCode(String)}).
 * </pre>
 */
public class SExceptionInfoXDS extends SExceptionInfo {

	/**
	 * Fixed stream version id, so serialized infos of this class stay readable across builds as
	 * long as the id is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protocol specific group: the code is the IHE error name itself, so a RegistryError code
	 * received from a peer, such as "XDSUnknownPatientId", goes through forReceivedCode and
	 * resolves to the matching constant here. Renaming one of these codes breaks that match, and
	 * received errors with the old name would then fall through to the generic info built in
	 * forReceivedCode.
	 */
	public static final SExceptionInfoXDS IHE_XDSMissingDocument = new SExceptionInfoXDS("document not found", "XDSMissingDocument", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRegistryMetadataError = new SExceptionInfoXDS("error in the registry metadata", "XDSRegistryMetadataError", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRepositoryError = new SExceptionInfoXDS("repository error", "XDSRepositoryError", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSRepositoryMetadataError = new SExceptionInfoXDS("error in the repository metadata", "XDSRepositoryMetadataError", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSUnavailableCommunity = new SExceptionInfoXDS("community not available", "XDSUnavailableCommunity", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSUnknownPatientId = new SExceptionInfoXDS("unknown patient id", "XDSUnknownPatientId", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSUnknownRepositoryId = new SExceptionInfoXDS("unknown repository id", "XDSUnknownRepositoryId", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSMissingHomeCommunityId = new SExceptionInfoXDS("missing home community id", "XDSMissingHomeCommunityId", ProtocolSpecificError.YES, true);
	public static final SExceptionInfoXDS IHE_XDSPatientIdDoesNotMatch = new SExceptionInfoXDS("the patient ids of the objects do not match", "XDSPatientIdDoesNotMatch", ProtocolSpecificError.YES, true);
	/**
	 * One code covers three cases (an unsupported stored query, return type or composed objects
	 * setting), and the text does not say which one applied.
	 */
	public static final SExceptionInfoXDS IHE_XDSUnknownStoredQuery = new SExceptionInfoXDS("unsupported stored query, return type or composed objects setting", "XDSUnknownStoredQuery", ProtocolSpecificError.YES, true);

	/**
	 * Group that is not protocol specific: codes run from XDS-0001 to XDS-0051 in the alphabetical
	 * order of the constant names, with no gaps. A new constant needs a code not used here,
	 * because exceptionInfoForCode maps one code to one info.
	 */
	public static final SExceptionInfoXDS AccessViolation = new SExceptionInfoXDS("access violation", "XDS-0001", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS AttachmentPartContentIDisNull = new SExceptionInfoXDS("the Content-ID of the attachment part is null", "XDS-0002", ProtocolSpecificError.NO, true);
	/**
	 * Three separate failures cover getting the patient id from the cache: no cache present
	 * (XDS-0003), the cache lookup failed (XDS-0038), and the entry has no patient id (XDS-0039).
	 * Pick the one that matches the step that failed.
	 */
	public static final SExceptionInfoXDS CacheProvIsNullUnableToGetPatientIDFromRq = new SExceptionInfoXDS("no metadata cache: unable to get the patient id of the request", "XDS-0003", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DocumentQueryDenied = new SExceptionInfoXDS("document query denied", "XDS-0004", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DocumentRetrieveDenied = new SExceptionInfoXDS("document retrieve denied", "XDS-0005", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DocumentStatusUpdateDenied = new SExceptionInfoXDS("document status update denied", "XDS-0006", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS DocumentSubmitDenied = new SExceptionInfoXDS("document submit denied", "XDS-0007", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS IllegalAttachementContentIDMissingStartEnd = new SExceptionInfoXDS("the Content-ID of the attachment misses the enclosing '<' and '>'", "XDS-0008", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS IncludeHrefIsNull = new SExceptionInfoXDS("the href of the xop:Include is null", "XDS-0009", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingMandatoryValueForEnforcement = new SExceptionInfoXDS("missing mandatory value for the enforcement", "XDS-0010", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingMandatoryXdsAttribute = new SExceptionInfoXDS("missing mandatory XDS attribute", "XDS-0011", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingPatientContext = new SExceptionInfoXDS("missing patient context", "XDS-0012", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRepositoryUid = new SExceptionInfoXDS("missing repository unique id", "XDS-0013", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissingRetrieveDocumentSetRequestInRetrieveTransaction = new SExceptionInfoXDS("no DocumentRequest in the retrieve transaction", "XDS-0014", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MissmatchOfHcIdOfRetrieveItemAndTreatmentAssertion = new SExceptionInfoXDS("home community id of the retrieve item and of the treatment assertion differ", "XDS-0015", ProtocolSpecificError.NO, true);
	/**
	 * Four codes cover the SOAP form mismatch, split by request or response and by which form
	 * arrived: XDS-0016 and XDS-0017 when multipart arrived, XDS-0031 and XDS-0032 when simple
	 * SOAP arrived.
	 */
	public static final SExceptionInfoXDS MultipartSoapRqReceivedButShouldBeSimpleSoap = new SExceptionInfoXDS("multipart SOAP request received but a simple SOAP is expected", "XDS-0016", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipartSoapRspReceivedButShouldBeSimpleSoap = new SExceptionInfoXDS("multipart SOAP response received but a simple SOAP is expected", "XDS-0017", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleAssertionsWithTreatmentRstTypesFound = new SExceptionInfoXDS("multiple assertions with a treatment RST type found", "XDS-0018", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS MultipleIncludeElementsFoundForOneDoc = new SExceptionInfoXDS("multiple xop:Include elements found for one document", "XDS-0019", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NOAssertionWithTreatmentRstTypeFound = new SExceptionInfoXDS("no assertion with a treatment RST type found", "XDS-0020", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NOCommunitiesConfigurationFound = new SExceptionInfoXDS("no communities configured", "XDS-0021", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NOValidCXPatID = new SExceptionInfoXDS("no valid CX patient id", "XDS-0022", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoLocalCommunityConfigured = new SExceptionInfoXDS("no local community configured", "XDS-0023", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoTreatmentAssertionReceivedForHCID = new SExceptionInfoXDS("no treatment assertion received for the home community id", "XDS-0024", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoValidELGADocRefIdValue = new SExceptionInfoXDS("no valid ELGA document reference id value", "XDS-0025", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoXdsRegistryEndpointForLocalCommunity = new SExceptionInfoXDS("no XDS registry endpoint for the local community", "XDS-0026", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS NoXdsRepositoryForLocalCommunity = new SExceptionInfoXDS("no XDS repository for the local community", "XDS-0027", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS ReceivedDifferentRepoUidsInOneRetrieveRq = new SExceptionInfoXDS("different repository unique ids in one retrieve request", "XDS-0028", ProtocolSpecificError.NO, true);
	/**
	 * Distinct from XDSRequestFailed (XDS-0049): this one is for a forwarded request whose
	 * response came back but was not a success.
	 */
	public static final SExceptionInfoXDS ReceivedFailedResponse4ForwardXdsRequest = new SExceptionInfoXDS("the response to the forwarded XDS request is not success", "XDS-0029", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS STSEndpointConfigurationIsNull = new SExceptionInfoXDS("no STS endpoint configured", "XDS-0030", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS SimpleSoapRqReceivedButShouldBeMultipart = new SExceptionInfoXDS("simple SOAP request received but a multipart SOAP is expected", "XDS-0031", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS SimpleSoapRspReceivedButShouldBeMultipart = new SExceptionInfoXDS("simple SOAP response received but a multipart SOAP is expected", "XDS-0032", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS SpecificRefIdListValueNotFound = new SExceptionInfoXDS("reference id list value of the identifier type not found", "XDS-0033", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS TreatmentAssertionListIsNullInTransactionDatas = new SExceptionInfoXDS("no treatment assertions in the transaction data", "XDS-0034", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToCopyDocumentAttachmentBuffer = new SExceptionInfoXDS("unable to copy the document attachment", "XDS-0035", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToCreateB64FromXdsRequest = new SExceptionInfoXDS("unable to create base64 of the XDS request", "XDS-0036", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToDecodeB64Doc = new SExceptionInfoXDS("unable to decode the base64 document", "XDS-0037", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToGetPatientIDForRqFromCacheProvider = new SExceptionInfoXDS("unable to get the patient id of the request from the metadata cache", "XDS-0038", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToGetPatientIDForRqTagNullInCacheEntry = new SExceptionInfoXDS("metadata cache entry has no patient id", "XDS-0039", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToLocateCommunityForID = new SExceptionInfoXDS("unable to locate the community for the id", "XDS-0040", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToParseXDSQueryRq = new SExceptionInfoXDS("unable to parse the XDS query request", "XDS-0041", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToParseXDSQueryRsp = new SExceptionInfoXDS("unable to parse the XDS query response", "XDS-0042", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToParseXdsSubmitRq = new SExceptionInfoXDS("unable to parse the XDS submit request", "XDS-0043", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnableToReadMetadataAttribute = new SExceptionInfoXDS("unable to read the metadata attribute", "XDS-0044", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnexpectedErrorWhilePerformingXCARetrieve = new SExceptionInfoXDS("unexpected error while performing the XCA retrieve", "XDS-0045", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnsupportedDatatypeForOperation = new SExceptionInfoXDS("unsupported data type for the operation", "XDS-0046", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS UnsupportedTransaction = new SExceptionInfoXDS("unsupported transaction", "XDS-0047", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS WrongHcIDReceived = new SExceptionInfoXDS("wrong home community id received", "XDS-0048", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS XDSRequestFailed = new SExceptionInfoXDS("the XDS request failed", "XDS-0049", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS XdsItemForValuesResolverIsNull = new SExceptionInfoXDS("no XDS item for the values resolver", "XDS-0050", ProtocolSpecificError.NO, true);
	public static final SExceptionInfoXDS XdsMetadataCacheServiceIsNull = new SExceptionInfoXDS("no XDS metadata cache configured", "XDS-0051", ProtocolSpecificError.NO, true);

	/**
	 * Private, so the only instances are the constants above and those built by forReceivedCode.
	 * register is true for every constant and false only on the forReceivedCode path. The other
	 * super fields are fixed here, so each XDS info is a server side ERROR marked
	 * ExternReturnable.YES.
	 */
	private SExceptionInfoXDS(String text, String code, ProtocolSpecificError protocolSpecificError, boolean register) {
		// Unlike the seven-argument super calls of the WSSE, WST and VeldaVio infos, this call
		// passes the register flag through as an eighth argument.
		super(STLLevel.ERROR, text, "XDS", code, ClientServer.SERVER, ExternReturnable.YES, protocolSpecificError, register);
	}

	/** loads the infos so that {@link SExceptionInfoBase#exceptionInfoForCode(String)} finds them */
	public static void init() {
	}

	/** the info of a RegistryError received with the given IHE error code (a protocol specific error) */
	public static SExceptionInfoBase forReceivedCode(String errorCode) {
		// Calling this static method initializes the class first, so all constants above already
		// exist when the lookup runs. A code such as "XDSRepositoryError" returns
		// IHE_XDSRepositoryError when the lookup holds it, and a numbered code such as "XDS-0005"
		// returns its constant the same way.
		SExceptionInfoBase info = exceptionInfoForCode(errorCode);
		if (info != null) return info;
		// Fallback for a code the lookup does not know, e.g. "XDSFooError": the result has the
		// generic text, keeps the received code and is protocol specific. With register false it
		// is not added, so a later call with the same code builds another new object, and two
		// results for one unknown code are never the same instance.
		return new SExceptionInfoXDS("registry error received", errorCode, ProtocolSpecificError.YES, false);
	}
}
