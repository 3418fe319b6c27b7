package com.lanbelor.susi.security.cfg.values;

import org.w3c.dom.NodeList;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * a value of a SAML assertion as values resolver (a property of a handler, or a values resolver of the assertions
 * of a SAMLAssertionIdentification, then resolved for each of them):
 *  attribute      the Name of the saml:Attribute whose first value is resolved (none: the NameID of the subject)
 *  assertionType  when not resolved for an assertion: the assertion of this type in the assertion container
 *                 of the transaction (none: its single assertion)
 *  mandatory, mappingResource  see ValueResolverBase
 * </pre>
 */
public class SAMLValueResolver extends ValueResolverBase<Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public String resolveValue(SusiTransactionData data, Object instance, STL stl) throws SException {
		WrappedSAMLAssertion a = null;
		if (instance instanceof WrappedSAMLAssertion) {
			a = (WrappedSAMLAssertion) instance;
		} else {
			String type = getAttrVal("assertionType", null);
			SAMLAssertionContainer c = data.getCachedObject(SAMLAssertionContainer.CACHE_KEY);
			if (c != null) a = type == null ? c.singleAssertion() : c.assertion(type);
		}
		String v = null;
		if (a != null && a.assertionElement() != null) {
			String attribute = getAttrVal("attribute", null);
			if (attribute != null) {
				v = a.attributeValue(attribute);
			} else {
				NodeList l = a.assertionElement().getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "NameID");
				if (l.getLength() > 0) v = l.item(0).getTextContent().trim();
			}
		}
		v = checkMandatory(mapValue(v, stl));
		if (stl.shouldLog().debug()) stl.debug(buildCfgHierarchyInfo() + " resolved '" + v + "' from assertion " + a);
		return v;
	}

	@Override
	public ValuesResolverType type() {
		return null;
	}
}
