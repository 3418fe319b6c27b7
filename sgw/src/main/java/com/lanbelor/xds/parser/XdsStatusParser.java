/*
 * Reads the status and errors of an XDS response once, in the constructor. The status comes from
 * the suffix of a status attribute, and each RegistryError becomes an SException. The getters only
 * return these stored results.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * the status and RegistryErrors of an XDS response (rs:RegistryResponse, query:AdhocQueryResponse, or a body
 * containing a RegistryResponse such as RetrieveDocumentSetResponse)
 */
public class XdsStatusParser {

	public enum Status {
		SUCCESS, PARTIAL_SUCCESS, FAILURE
	}

	private final String statusStr;
	private final Status status;
	private final List<SException> registryErrors = new ArrayList<SException>();

	public XdsStatusParser(Element body, STL stl) throws SException {
		if (body == null) {
			throw new SException(SExceptionInfoXDS.XDSRequestFailed, "empty XDS response", (String) null);
		}
		// Uses the element itself when it has a status attribute, as a RegistryResponse or
		// AdhocQueryResponse does. Otherwise it uses the first RegistryResponse below it, for
		// example inside a RetrieveDocumentSetResponse.
		Element rsp = body.hasAttribute("status") ? body : XdsParser.first(body, XdsParser.NS_RS, "RegistryResponse");
		statusStr = rsp == null ? null : rsp.getAttribute("status");
		// Matches by suffix, so any URN prefix works. A value ending in ":Success" gives SUCCESS.
		// Null or any unrecognized value falls through to FAILURE.
		if (statusStr != null && statusStr.endsWith(":Success")) {
			status = Status.SUCCESS;
		} else if (statusStr != null && statusStr.endsWith(":PartialSuccess")) {
			status = Status.PARTIAL_SUCCESS;
		} else {
			status = Status.FAILURE;
		}
		// Errors are collected from the whole body, whatever the status, so a SUCCESS response can
		// still report RegistryErrors.
		for (Element e : XdsParser.all(body, XdsParser.NS_RS, "RegistryError")) {
			String code = e.getAttribute("errorCode");
			// A missing location becomes null. A missing codeContext becomes the empty string
			// returned by DOM getAttribute.
			String location = e.hasAttribute("location") ? e.getAttribute("location") : null;
			registryErrors.add(new SException(SExceptionInfoXDS.forReceivedCode(code), e.getAttribute("codeContext"), location));
		}
		if (stl != null && stl.shouldLog().debug()) {
			stl.debug(toString());
		}
	}

	public boolean success() {
		return status == Status.SUCCESS;
	}

	public boolean partialSuccess() {
		return status == Status.PARTIAL_SUCCESS;
	}

	/** the status URN as received (null if the response has none) */
	public String statusStr() {
		return statusStr;
	}

	public Status status() {
		return status;
	}

	/** one SException per RegistryError (info by errorCode, text = codeContext, location) */
	public List<SException> registryErrors() {
		// Returns the internal list itself, so changes a caller makes to it are seen by this
		// parser.
		return registryErrors;
	}

	@Override
	public String toString() {
		return "XdsStatusParser status :" + statusStr + ", registryErrors :" + registryErrors.size();
	}
}
