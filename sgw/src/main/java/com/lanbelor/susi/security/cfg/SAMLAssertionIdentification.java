package com.lanbelor.susi.security.cfg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;

/**<pre>
 * identifies the type of a received assertion:
 *  type    the assertion type (default: the key)
 *  issuer  regular expression the saml:Issuer must match (none: every assertion)
 * its value resolver children are the values resolvers of the assertions of this type
 * </pre>
 */
public class SAMLAssertionIdentification extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private transient Pattern issuer;
	private transient List<ValueResolverBase<?>> valuesResolver;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String i = getAttrVal("issuer", null);
		issuer = i == null ? null : Pattern.compile(i);
	}

	public String type() {
		return getAttrVal("type", getKey());
	}

	public boolean identifies(WrappedSAMLAssertion a) {
		if (issuer == null) return true;
		NodeList l = a.assertionElement().getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "Issuer");
		return l.getLength() > 0 && issuer.matcher(((Element) l.item(0)).getTextContent().trim()).matches();
	}

	public synchronized List<ValueResolverBase<?>> valuesResolver() {
		if (valuesResolver == null) {
			List<ValueResolverBase<?>> l = new ArrayList<ValueResolverBase<?>>();
			if (getChilds() != null)
				for (CodeObject c : getChilds())
					if (c instanceof ValueResolverBase) l.add((ValueResolverBase<?>) c);
			valuesResolver = l;
		}
		return valuesResolver;
	}
}
