package com.lanbelor.wstrust.claims.policies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xacml.policy.PolicySetType;
import org.opensaml.xacml.policy.PolicyType;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class IndividualResponsePolicyImpl extends AbstractSAMLObject implements
		IndividualResponsePolicy {

	/** List of all "unknown" child elements. */
	private final IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

	/** Map of namespace qualified attributes. */
	private final AttributeMap unknownAttributes;

	/**
	 * Typed reference to a child that is also held in unknownChildren.
	 */
	private PolicySetType polset;

	private PolicyType pol;

	/**
	 * Constructor.
	 * 
	 * @param namespaceURI
	 *            the namespace the element is in
	 * @param elementLocalName
	 *            the local name of the XML element this Object represents
	 * @param namespacePrefix
	 *            the prefix for the given namespace
	 */
	protected IndividualResponsePolicyImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		// The list is owned by this object, so added children get this object as their parent.
		unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		unknownAttributes = new AttributeMap(this);

	}

	/**
	 * just not needed.
	 * 
	 * @return hashcode
	 */
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Only unknownChildren is marshalled, so pol and polset reach the output only because the
	 * setters append them there.
	 */
	public List<XMLObject> getOrderedChildren() {

		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);

		return Collections.unmodifiableList(children);
	}

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;

	}

	public List<XMLObject> getUnknownXMLObjects() {
		return unknownChildren;

	}

	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		return (List<XMLObject>) unknownChildren.subList(typeOrName);

	}

	public void setPolicy(PolicyType pol) {
		// prepareForAssignment sets this object as parent before the list's add. Each call
		// replaces; an earlier policy is removed from unknownChildren first.
		unknownChildren.remove(this.pol);
		this.pol = prepareForAssignment(this.pol, pol);
		unknownChildren.add(this.pol);
	}

	public PolicyType getPolicy() {
		return pol;
	}

	public void setPolicySet(PolicySetType policyset) {
		// Same rule as setPolicy: an earlier policy set is removed from unknownChildren first.
		unknownChildren.remove(this.polset);
		this.polset = prepareForAssignment(this.polset,
				policyset);
		unknownChildren.add(this.polset);
	}

	public PolicySetType getPolicySet() {
		return polset;
	}
}
