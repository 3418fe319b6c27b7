package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Base of the parsers of messages carrying metadata (RegistryObjectList): submit requests and query responses.
 * The objects are edited in place in the DOM of the message.
 */
public abstract class XdsSubmitRqQueryRspParser extends XdsParser {

	private final XdsContainerBase<XdsDoc> docs = new XdsContainerBase<XdsDoc>();
	private final XdsContainerBase<XdsSubSet> subSets = new XdsContainerBase<XdsSubSet>();
	private final XdsContainerBase<XdsFolder> folders = new XdsContainerBase<XdsFolder>();
	private final XdsContainerBase<XdsAssoc> assocs = new XdsContainerBase<XdsAssoc>();
	private final Element registryObjectList;
	/** ids of the ObjectRef elements of the message */
	private final Set<String> objectRefIds = new LinkedHashSet<String>();

	protected XdsSubmitRqQueryRspParser(Element body, STL stl) throws SException {
		super(body, stl);
		registryObjectList = first(body, NS_RIM, "RegistryObjectList");
		if (registryObjectList != null) {
			XdsObjFac.create(new XdsObjFacCfg(), registryObjectList, docs, subSets, folders, assocs);
		}
		for (Element ref : all(body, NS_RIM, "ObjectRef")) {
			objectRefIds.add(ref.getAttribute("id"));
		}
		if (stl != null && stl.shouldLog().debug()) {
			stl.debug(getClass().getSimpleName() + " docs :" + docs.size() + ", subSets :" + subSets.size() + ", folders :" + folders.size() + ", assocs :" + assocs.size() + ", objectRefs :" + objectRefIds.size());
		}
	}

	public XdsContainerBase<XdsDoc> getDocs() {
		return docs;
	}

	public XdsContainerBase<XdsSubSet> getSubSets() {
		return subSets;
	}

	public XdsContainerBase<XdsFolder> getFodlers() {
		return folders;
	}

	public XdsContainerBase<XdsAssoc> getAssocs() {
		return assocs;
	}

	/** the RegistryObjectList element or null */
	protected Element registryObjectList() {
		return registryObjectList;
	}

	protected Set<String> objectRefIds() {
		return objectRefIds;
	}

	protected List<XdsContainerBase<?>> objectContainers() {
		return Arrays.<XdsContainerBase<?>>asList(docs, subSets, folders, assocs);
	}

	/** removes the object from the message (DOM) and, through the iterator it was got from, from its container */
	public void remove(XdsObjBase obj, Iterator<?> it) throws SException {
		Node parent = obj.getXmlRef().getParentNode();
		if (parent != null) {
			parent.removeChild(obj.getXmlRef());
		}
		it.remove();
		if (stl() != null && stl().shouldLog().debug()) {
			stl().debug("removed " + obj.getClass().getSimpleName() + " " + obj.getId());
		}
	}

	/** the patient id of the submission set, else of the first document, else of the first folder */
	@Override
	protected String patientIDOfMessage() throws SException {
		XdsValueString v = null;
		if (subSets.size() > 0) v = XdsSubSet.T_PatId.read(subSets.get(0), false);
		if (v == null && docs.size() > 0) v = XdsDoc.T_PatId.read(docs.get(0), false);
		if (v == null && folders.size() > 0) v = XdsFolder.T_PatId.read(folders.get(0), false);
		return v == null ? null : v.value();
	}

	/** the ObjectRefs and the association targets not in the message (e.g. a status update, a delete) */
	@Override
	protected List<String> objectUidsOfMessage() throws SException {
		List<String> uids = new ArrayList<String>(objectRefIds);
		for (XdsAssoc a : assocs) {
			String target = a.getXmlRef().getAttribute("targetObject");
			if (!uids.contains(target) && !XdsObjFac.exists(objectContainers(), objectRefIds, target)) {
				uids.add(target);
			}
		}
		return uids;
	}
}
