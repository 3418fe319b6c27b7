/*
 * Holds nine ERROR-level infos for SOAP handling: null or uncreatable messages, access to the
 * request body, XML creation and serialization, an endpoint URL from configuration, and forwarding
 * or sending to a web service endpoint.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of SOAP message handling */
public class SExceptionInfoSoap extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes SOAP-0001 to SOAP-0009 follow declaration order. 0007 is a missing forward endpoint
	 * and 0008 a failed send to an endpoint.
	 */
	public static final SExceptionInfoSoap SOAPMessageIsNull = new SExceptionInfoSoap("the SOAP message is null", "SOAP-0001");
	public static final SExceptionInfoSoap UnableToCreateUrlFromCfgValue = new SExceptionInfoSoap("unable to create an URL from the configured value", "SOAP-0002");
	public static final SExceptionInfoSoap UnableToCreateXml = new SExceptionInfoSoap("unable to create the XML", "SOAP-0003");
	public static final SExceptionInfoSoap UnableToGetSoapBodyFromRqMessage = new SExceptionInfoSoap("unable to get the SOAP body of the request", "SOAP-0004");
	public static final SExceptionInfoSoap UnableToProcessSoapRq = new SExceptionInfoSoap("unable to process the SOAP request", "SOAP-0005");
	public static final SExceptionInfoSoap UnableToSerializeXMLElementToByteArray = new SExceptionInfoSoap("unable to serialize the XML element to a byte array", "SOAP-0006");
	public static final SExceptionInfoSoap NoForwardWse = new SExceptionInfoSoap("no web service endpoint to forward the request to", "SOAP-0007");
	public static final SExceptionInfoSoap UnableToSendSoapRq = new SExceptionInfoSoap("unable to send the SOAP request to the web service endpoint", "SOAP-0008");
	public static final SExceptionInfoSoap UnableToCreateSoapMessage = new SExceptionInfoSoap("unable to create the SOAP message", "SOAP-0009");

	/**
	 * All SOAP infos share prefix SOAP and the SERVER, NO, NO flags, so none carries
	 * ExternReturnable.YES.
	 */
	private SExceptionInfoSoap(String text, String code) {
		super(STLLevel.ERROR, text, "SOAP", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
