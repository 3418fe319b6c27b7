/*
 * Collects the DocumentRequest elements into XdsRetrieveItems, in document order, when the parser
 * is constructed. The message carries no patient id of its own. getPatientID therefore always
 * depends on the resolver, which receives the requested documents' uniqueIds. splitToCommunities
 * groups the requests by home community so each group can be handled separately.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * parser of a retrieve request (xdsb:RetrieveDocumentSetRequest): its DocumentRequests; it carries no patient id
 * (the documents' uniqueIds refer to it)
 */
public class XdsRetrieveRqParser extends XdsParser {

	private final List<XdsRetrieveItem> items = new ArrayList<XdsRetrieveItem>();

	public XdsRetrieveRqParser(Element body, STL stl) throws SException {
		super(body, stl);
		// Searches all descendants in the XDS.b namespace. A body without DocumentRequests gives
		// an empty list, not an error.
		for (Element e : all(body, NS_XDSB, "DocumentRequest")) {
			items.add(new XdsRetrieveItem(e));
		}
	}

	public List<XdsRetrieveItem> items() {
		return items;
	}

	/** throws IHE_XDSMissingHomeCommunityId if a DocumentRequest has no HomeCommunityId */
	public void checkHomeIdExists(STL stl) throws SException {
		for (XdsRetrieveItem item : items) {
			if (item.hcID() == null) {
				// Stops at the first item without a HomeCommunityId. The exception's location is
				// the log's act identifier, or null when no log is given.
				throw new SException(SExceptionInfoXDS.IHE_XDSMissingHomeCommunityId, "DocumentRequest " + item, stl != null ? stl.getActIdent() + "" : null);
			}
		}
	}

	/** the DocumentRequests by HomeCommunityId (in request order) */
	public Map<String, List<XdsRetrieveItem>> splitToCommunities() throws SException {
		// LinkedHashMap keeps the community ids in order of first appearance. For example, items
		// with ids A, B, A give {A: [item1, item3], B: [item2]}. Items without an id are grouped
		// under a null key.
		Map<String, List<XdsRetrieveItem>> map = new LinkedHashMap<String, List<XdsRetrieveItem>>();
		for (XdsRetrieveItem item : items) {
			List<XdsRetrieveItem> list = map.get(item.hcID());
			if (list == null) {
				list = new ArrayList<XdsRetrieveItem>();
				map.put(item.hcID(), list);
			}
			list.add(item);
		}
		return map;
	}

	@Override
	protected String patientIDOfMessage() {
		// Always null, so getPatientID always goes to the resolver.
		return null;
	}

	@Override
	protected List<String> objectUidsOfMessage() {
		List<String> uids = new ArrayList<String>();
		for (XdsRetrieveItem item : items) {
			// Items without a document uniqueId are skipped.
			if (item.docUid() != null) uids.add(item.docUid());
		}
		return uids;
	}
}
