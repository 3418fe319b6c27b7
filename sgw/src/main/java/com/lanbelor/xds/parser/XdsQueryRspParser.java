package com.lanbelor.xds.parser;

import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.XdsAssoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsObjFac;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * parser of a stored query response (query:AdhocQueryResponse)
 */
public class XdsQueryRspParser extends XdsSubmitRqQueryRspParser {

	public XdsQueryRspParser(Element body, STL stl) throws SException {
		super(body, stl);
	}

	/** sets the relations (parents/childs, association source) from the associations of the response */
	public void mapRelations() throws SException {
		XdsObjFac.mapRelations(objectContainers(), getAssocs());
	}

	/**
	 * removes the submission sets whose HasMember associations all point to objects no longer in the response
	 * (sets without any HasMember association are kept); needs mapRelations
	 *
	 * @return the number removed
	 */
	public int removeEmptySubSets() throws SException {
		int removed = 0;
		for (Iterator<XdsSubSet> it = getSubSets().iterator(); it.hasNext();) {
			XdsSubSet sub = it.next();
			boolean hasMembers = false;
			boolean memberLeft = false;
			for (XdsAssoc a : getAssocs()) {
				if (a.source() == sub && XdsObjFac.ASSOC_HAS_MEMBER.equals(a.associationType())) {
					hasMembers = true;
					if (XdsObjFac.exists(objectContainers(), objectRefIds(), a.getXmlRef().getAttribute("targetObject"))) {
						memberLeft = true;
					}
				}
			}
			if (hasMembers && !memberLeft) {
				remove(sub, it);
				removed++;
			}
		}
		return removed;
	}

	/**
	 * removes the associations whose source or target object is not in the response (neither as object nor as
	 * ObjectRef)
	 *
	 * @return the number removed
	 */
	public int removeAssocsIfEmpty() throws SException {
		int removed = 0;
		for (Iterator<XdsAssoc> it = getAssocs().iterator(); it.hasNext();) {
			XdsAssoc a = it.next();
			boolean source = XdsObjFac.exists(objectContainers(), objectRefIds(), a.getXmlRef().getAttribute("sourceObject"));
			boolean target = XdsObjFac.exists(objectContainers(), objectRefIds(), a.getXmlRef().getAttribute("targetObject"));
			if (!source || !target) {
				remove(a, it);
				removed++;
			}
		}
		return removed;
	}

	/**
	 * removes the Classifications of the RegistryObjectList whose classifiedObject is not in the response
	 *
	 * @return the number removed
	 */
	public int removeClassificationIfEmpty() throws SException {
		int removed = 0;
		if (registryObjectList() != null) {
			for (Element c : XdsTagReaderFac.children(registryObjectList(), "Classification")) {
				if (!XdsObjFac.exists(objectContainers(), objectRefIds(), c.getAttribute("classifiedObject"))) {
					registryObjectList().removeChild(c);
					removed++;
				}
			}
		}
		return removed;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("XdsQueryRspParser");
		for (XdsObjBase o : getDocs()) sb.append('\n').append(o.toString("  ", 1));
		for (XdsObjBase o : getSubSets()) sb.append('\n').append(o.toString("  ", 1));
		for (XdsObjBase o : getFodlers()) sb.append('\n').append(o.toString("  ", 1));
		return sb.toString();
	}
}
