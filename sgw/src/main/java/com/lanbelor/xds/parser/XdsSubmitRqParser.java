package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagString;

import org.w3c.dom.Element;

/**
 * parser of a submit request: provide and register (xdsb:ProvideAndRegisterDocumentSetRequest), register and
 * update (lcm:SubmitObjectsRequest), delete (lcm:RemoveObjectsRequest)
 */
public class XdsSubmitRqParser extends XdsSubmitRqQueryRspParser {

	public XdsSubmitRqParser(Element body, STL stl) throws SException {
		super(body, stl);
	}

	/** true if an association's type is t or ends with ":"+t (e.g. "RPLC", "UpdateAvailabilityStatus") */
	public boolean assocRelationTypeExists(String t) {
		for (XdsAssoc a : getAssocs()) {
			String type = a.associationType();
			if (type != null && (type.equals(t) || type.endsWith(":" + t))) {
				return true;
			}
		}
		return false;
	}

	/** sets the patient id (CX) of every document entry, submission set and folder of the request */
	public void changePatientID(String cx, STL stl) throws SException {
		for (XdsDoc d : getDocs()) changePatientID(d, XdsDoc.T_PatId, cx, stl);
		for (XdsSubSet s : getSubSets()) changePatientID(s, XdsSubSet.T_PatId, cx, stl);
		for (XdsFolder f : getFodlers()) changePatientID(f, XdsFolder.T_PatId, cx, stl);
	}

	private void changePatientID(XdsObjBase obj, XdsTagString tag, String cx, STL stl) {
		for (Element e : XdsTagReaderFac.children(obj.getXmlRef(), "ExternalIdentifier")) {
			if (tag.getId().equals(e.getAttribute("identificationScheme"))) {
				if (stl != null) stl.debug("change patientID '" + e.getAttribute("value") + "' to '" + cx + "' of " + obj.getClass().getSimpleName() + " " + obj.getId());
				e.setAttribute("value", cx);
			}
		}
		obj.getTagMap().remove(tag.getId());
	}

	/** the sourcePatientId slot of the first document entry, null if none */
	public String getSourcePatientID() throws SException {
		if (getDocs().size() == 0) return null;
		XdsValueString v = XdsDoc.T_SourcePatientId.read(getDocs().get(0), false);
		return v == null ? null : v.value();
	}

	/** the repositoryUniqueId slot of the document entries (the first found), null if none carries one */
	public String repositoryUid() throws SException {
		for (XdsDoc d : getDocs()) {
			XdsValueString v = XdsDoc.T_RepositoryUniqueId.read(d, false);
			if (v != null) return v.value();
		}
		return null;
	}

	/** throws IHE_XDSRepositoryMetadataError if the document entries carry different repositoryUniqueIds */
	public void checkSameRepositoryUid() throws SException {
		String uid = repositoryUid();
		for (XdsDoc d : getDocs()) {
			XdsValueString v = XdsDoc.T_RepositoryUniqueId.read(d, false);
			if (v != null && !v.value().equals(uid)) {
				throw new SException(SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, "different repositoryUniqueIds in one submit request: " + uid + " / " + v.value(), (String) null);
			}
		}
	}
}
