package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the parsers of XDS request bodies: the log and the patient id of the request.
 */
public abstract class XdsParser {

	public static final String NS_RIM = XdsObjBase.NS_RIM;
	public static final String NS_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String NS_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0";
	public static final String NS_XDSB = "urn:ihe:iti:xds-b:2007";

	private final STL stl;

	protected XdsParser(Element body, STL stl) throws SException {
		if (body == null) {
			throw new SException(SExceptionInfoXDS.UnsupportedTransaction, "SOAP body is empty", getClass().getSimpleName());
		}
		this.stl = stl;
	}

	public STL stl() {
		return stl;
	}

	/** the patient id the message carries, null if none */
	protected abstract String patientIDOfMessage() throws SException;

	/** entryUUIDs/uniqueIds of the objects the message refers to (for a message without patient id) */
	protected abstract List<String> objectUidsOfMessage() throws SException;

	/**
	 * the patient id of the message; if it carries none and a resolver is given, the patient id of the objects it
	 * refers to (all must have the same one)
	 *
	 * @throws SException MissingPatientContext if none is found and the resolver does not allow null
	 */
	public String getPatientID(XdsPatientIDResolver resolver) throws SException {
		String patID = patientIDOfMessage();
		if (patID == null && resolver != null) {
			String tag = resolver.extraPatIdTag() != null ? resolver.extraPatIdTag() : XdsDoc.T_PatId.getId();
			for (String uid : objectUidsOfMessage()) {
				String p = resolver.getPatientID(this, uid, tag);
				if (patID != null && p != null && !patID.equals(p)) {
					throw new SException(SExceptionInfoXDS.MissingPatientContext, "objects of different patients requested: " + patID + " / " + p, resolver.buildCfgHierarchyInfo());
				}
				if (p != null) patID = p;
			}
			if (patID == null && !resolver.allowNullPatID()) {
				throw new SException(SExceptionInfoXDS.MissingPatientContext, "no patient id in the request", resolver.buildCfgHierarchyInfo());
			}
		}
		if (stl != null && stl.shouldLog().debug()) {
			stl.debug(getClass().getSimpleName() + " patientID :" + patID);
		}
		return patID;
	}

	/** the first descendant element (or the element itself) with the namespace and local name, null if none */
	public static Element first(Element root, String ns, String localName) {
		if (localName.equals(root.getLocalName()) && ns.equals(root.getNamespaceURI())) return root;
		NodeList nl = root.getElementsByTagNameNS(ns, localName);
		return nl.getLength() == 0 ? null : (Element) nl.item(0);
	}

	/** all descendant elements with the namespace and local name */
	public static List<Element> all(Element root, String ns, String localName) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = root.getElementsByTagNameNS(ns, localName);
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}
}
