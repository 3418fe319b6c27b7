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

public class IndividualRequestPolicyImpl extends AbstractSAMLObject implements
		IndividualRequestPolicy {

	/** List of all "unknown" child elements. */
	private final IndexedXMLObjectChildrenList<XMLObject> unknownChildren;

	/** Map of namespace qualified attributes. */
	private final AttributeMap unknownAttributes;
	
	/**
	 * Typed reference to a child that is also held in unknownChildren.
	 */
	private PolicyType pol;
	
	private PolicySetType polset;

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
	protected IndividualRequestPolicyImpl(String namespaceURI,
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
		// prepareForAssignment sets this object as the new value's parent, which the list's add
		// then accepts. An earlier policy is removed from unknownChildren first.
		unknownChildren.remove(this.pol);
		this.pol = prepareForAssignment(this.pol, pol);
		unknownChildren.add(this.pol);
		
	}

	public void setPolicySet(PolicySetType policyset) {
		// Same rule as setPolicy: an earlier policy set is removed from unknownChildren first.
		unknownChildren.remove(this.polset);
		this.polset = prepareForAssignment(this.polset, policyset);
		unknownChildren.add(this.polset);		
	}

	public PolicySetType getPolicySet() {
		
		return polset;
	}

	public PolicyType getPolicy() {
		return pol;
	}
}
