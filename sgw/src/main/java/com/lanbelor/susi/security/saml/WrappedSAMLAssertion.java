package com.lanbelor.susi.security.saml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.io.Unmarshaller;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * a SAML 2 assertion of a transaction (received in the WS-Security header or issued by an STS) with
 * its type (see SAMLAssertionIdentification), its values resolvers (a resolver gets this object as instance)
 * and its state (validated, valid, received from an STS).
 * The wrapped element may also be a response without assertion ({@link #includesAssertion()}).
 * </pre>
 */
public class WrappedSAMLAssertion {

	public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

	private final Element assertionElement;
	private final STL stl;
	private final List<ValueResolverBase<?>> valuesResolver = new ArrayList<ValueResolverBase<?>>();
	private String type;
	private boolean receivedFromSTS;
	private boolean validated;
	private boolean valid;
	private Assertion assertion;

	public WrappedSAMLAssertion(Element assertionElement, STL stl) {
		this.assertionElement = assertionElement;
		this.stl = stl;
	}

	public Element assertionElement() { return assertionElement; }

	/** true: the element is a SAML 2 assertion */
	public boolean includesAssertion() {
		return assertionElement != null && "Assertion".equals(assertionElement.getLocalName()) && SAML2_NS.equals(assertionElement.getNamespaceURI());
	}

	public String assertionID() {
		return assertionElement == null ? null : assertionElement.getAttribute("ID");
	}

	public String type() { return type; }

	public void type(String type) { this.type = type; }

	public boolean receivedFromSTS() { return receivedFromSTS; }

	public void receivedFromSTS(boolean b) { receivedFromSTS = b; }

	public boolean validated() { return validated; }

	public void validated(boolean b) { validated = b; }

	public boolean valid() { return valid; }

	public void valid(boolean b) { valid = b; }

	/** the OpenSAML (2) assertion of the element */
	public synchronized Assertion assertion() throws SException {
		if (assertion == null) {
			try {
				Unmarshaller u = Configuration.getUnmarshallerFactory().getUnmarshaller(assertionElement);
				if (u == null) {
					com.lanbelor.saml.OpenSAML2Bootstrap.bootstrap();
					u = Configuration.getUnmarshallerFactory().getUnmarshaller(assertionElement);
				}
				assertion = (Assertion) u.unmarshall(assertionElement);
			} catch (Exception e) {
				throw new SException(SExceptionInfoWSSE.UnableToReadSAMLAssertion, e.toString(), "WrappedSAMLAssertion", e);
			}
		}
		return assertion;
	}

	public void addValuesResolver(List<? extends ValueResolverBase<?>> resolvers) {
		if (resolvers != null) valuesResolver.addAll(resolvers);
	}

	/** the values resolver with the key or null */
	public ValueResolverBase<?> valuesResolver(String key) {
		for (ValueResolverBase<?> r : valuesResolver)
			if (key.equals(r.getKey())) return r;
		return null;
	}

	/** the value of the values resolver with the key (resolved for this assertion); mandatory: none is an SException */
	public String valuesResolverValue(String key, SusiTransactionData data, boolean mandatory) throws SException {
		ValueResolverBase<?> r = valuesResolver(key);
		String v = r == null ? null : r.resolveValue(data, this, stl);
		if ((v == null || v.length() == 0) && mandatory)
			throw new SException(SExceptionInfo.UnableToResolveValue, "no value '" + key + "' for assertion type '" + type + "'" + (r == null ? " (no values resolver)" : ""), "WrappedSAMLAssertion");
		return v;
	}

	public String valuesResolverValueNN(String key, SusiTransactionData data) throws SException {
		return valuesResolverValue(key, data, true);
	}

	/** the first value of the saml:Attribute with the Name or null */
	public String attributeValue(String name) {
		if (assertionElement == null) return null;
		NodeList attrs = assertionElement.getElementsByTagNameNS(SAML2_NS, "Attribute");
		for (int i = 0; i < attrs.getLength(); i++) {
			Element a = (Element) attrs.item(i);
			if (name.equals(a.getAttribute("Name"))) {
				NodeList v = a.getElementsByTagNameNS(SAML2_NS, "AttributeValue");
				return v.getLength() == 0 ? null : v.item(0).getTextContent().trim();
			}
		}
		return null;
	}

	/** true: the assertion is valid (Conditions NotOnOrAfter) for at least the given ms from now */
	public boolean validFromNow(int millis, STL stl) {
		if (!includesAssertion()) return false;
		NodeList c = assertionElement.getElementsByTagNameNS(SAML2_NS, "Conditions");
		if (c.getLength() == 0 || ((Element) c.item(0)).getAttribute("NotOnOrAfter").length() == 0) return true;
		long until = DatatypeConverter.parseDateTime(((Element) c.item(0)).getAttribute("NotOnOrAfter")).getTimeInMillis();
		boolean valid = until > System.currentTimeMillis() + millis;
		if (stl.shouldLog().debug()) stl.debug("assertion " + assertionID() + " valid until " + ((Element) c.item(0)).getAttribute("NotOnOrAfter") + " - valid for " + millis + " ms :" + valid);
		return valid;
	}

	public static Element[] toElementArray(List<WrappedSAMLAssertion> assertions) {
		Element[] a = new Element[assertions.size()];
		for (int i = 0; i < a.length; i++) a[i] = assertions.get(i).assertionElement();
		return a;
	}

	@Override
	public String toString() {
		return type + "/" + assertionID();
	}
}
