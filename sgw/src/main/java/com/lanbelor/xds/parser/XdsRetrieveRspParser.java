/*
 * Reads a retrieve response in the constructor: its status through an XdsStatusParser, and one
 * XdsRetrieveItemRsp per DocumentResponse element in document order. The getters return these
 * stored results.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsRetrieveItemRsp;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * parser of a retrieve response (xdsb:RetrieveDocumentSetResponse): its RegistryResponse status and DocumentResponses
 */
public class XdsRetrieveRspParser {

	private final Element body;
	private final XdsStatusParser status;
	private final List<XdsRetrieveItemRsp> items = new ArrayList<XdsRetrieveItemRsp>();

	/** @param body the RetrieveDocumentSetResponse or the SOAP Body holding it */
	public XdsRetrieveRspParser(Element body, STL stl) throws SException {
		Element root = XdsParser.first(body, XdsParser.NS_XDSB, "RetrieveDocumentSetResponse");
		// The body may be the response itself or the SOAP Body holding it. If no
		// RetrieveDocumentSetResponse is found, the given element is kept as the root.
		this.body = root != null ? root : body;
		// Receives the original body, not the root. XdsStatusParser finds the nested
		// RegistryResponse on its own.
		this.status = new XdsStatusParser(body, stl);
		for (Element e : XdsParser.all(body, XdsParser.NS_XDSB, "DocumentResponse")) {
			items.add(new XdsRetrieveItemRsp(e));
		}
	}

	public List<XdsRetrieveItemRsp> items() {
		return items;
	}

	public XdsStatusParser status() {
		return status;
	}

	public Element getBodyRootElem() {
		return body;
	}
}
