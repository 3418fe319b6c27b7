/*
 * Parses an AdhocQueryRequest body once, in the constructor, into an XdsQueryRq. It then supplies
 * the two hooks that XdsParser.getPatientID calls. The patient id comes from the first patient
 * parameter that has a value. When there is none, the object ids are gathered from the reference
 * parameters, so the resolver can map them to a patient.
 */
package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsQuery;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * parser of a stored query request (query:AdhocQueryRequest); the patient id is the value of the
 * $XDSDocumentEntryPatientId, $XDSSubmissionSetPatientId, $XDSFolderPatientId or $patientId parameter; queries by
 * object (GetDocuments, GetFolders, GetAssociations, ...) refer to entryUUIDs/uniqueIds.
 */
public class XdsQueryRqParser extends XdsParser {

	/**
	 * The order is significant: patientIDOfMessage returns the value of the first parameter in
	 * this list that has one.
	 */
	private static final String[] PAT_ID_PARAMETERS = { "$XDSDocumentEntryPatientId", "$XDSSubmissionSetPatientId", "$XDSFolderPatientId", "$patientId" };

	private final XdsQueryRq queryRq;

	public XdsQueryRqParser(Element body, STL stl) throws SException {
		super(body, stl);
		// Finds the body itself or its first descendant that is a RIM-namespace AdhocQuery. A
		// request without one is rejected before any further parsing.
		Element adhocQuery = first(body, NS_RIM, "AdhocQuery");
		if (adhocQuery == null) {
			throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRq, "no AdhocQuery in " + body.getLocalName(), (String) null);
		}
		Element responseOption = first(body, NS_QUERY, "ResponseOption");
		// DOM getAttribute returns an empty string for an absent attribute, so a ResponseOption
		// without returnType yields "" rather than null.
		String returnType = responseOption == null ? null : responseOption.getAttribute("returnType");
		// Checks hasAttribute so that a missing returnComposedObjects gives null, which lets
		// callers tell "not given" apart from a value.
		String composed = responseOption == null || !responseOption.hasAttribute("returnComposedObjects") ? null : responseOption.getAttribute("returnComposedObjects");
		queryRq = new XdsQueryRq(new XdsQuery(new XdsObjFacCfg(), adhocQuery), returnType, composed);
		if (stl != null && stl.shouldLog().debug()) {
			stl.debug("XdsQueryRqParser query :" + queryRq.getStoredQueryName() + ", returnType :" + returnType + ", returnComposedObjects :" + composed);
		}
	}

	public XdsQueryRq getQueryRq() {
		return queryRq;
	}

	@Override
	protected String patientIDOfMessage() throws SException {
		for (String p : PAT_ID_PARAMETERS) {
			// Only the first value of the matching parameter is used.
			List<String> values = XdsTagReaderFac.slotValues(queryRq.getQuery(), p);
			if (values != null && values.size() > 0) {
				return XdsQuery.unquote(values.get(0));
			}
		}
		return null;
	}

	/** the values of the parameters ending in EntryUUID, UniqueId or of $uuid */
	@Override
	protected List<String> objectUidsOfMessage() throws SException {
		List<String> uids = new ArrayList<String>();
		// Only direct Slot children of the AdhocQuery element are scanned.
		for (Element slot : XdsTagReaderFac.children(queryRq.getQuery().getXmlRef(), "Slot")) {
			String name = slot.getAttribute("name");
			// Parameters are selected by name suffix, for example $XDSDocumentEntryEntryUUID or
			// $XDSDocumentEntryUniqueId, plus the exact name $uuid.
			if (name.endsWith("EntryUUID") || name.endsWith("UniqueId") || name.equals("$uuid")) {
				for (String v : XdsTagReaderFac.slotValues(queryRq.getQuery(), name)) {
					// A list value is flattened. For example, "('a','b')" loses its parentheses,
					// is split at commas into "'a'" and "'b'", and each part is unquoted. Parts
					// that are empty after unquoting are dropped.
					for (String part : v.replace("(", "").replace(")", "").split(",")) {
						String uid = XdsQuery.unquote(part);
						if (uid.length() > 0) uids.add(uid);
					}
				}
			}
		}
		return uids;
	}
}
