package com.lanbelor.susi.security.cfg.values;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * the first value of a saml:Attribute of an assertion of the transaction:
 *  attribute      the Name of the saml:Attribute (mandatory)
 *  assertionType  the type of the assertion (none: the single assertion of the transaction)
 *  mandatory      default true: no value is an SException
 * </pre>
 */
public class SAMLStringAttribute extends SAMLAttributeResource {

	private static final long serialVersionUID = 1L;

	@Override
	public String resolveValue(SusiTransactionData data, STL stl) throws SException {
		boolean mandatory = getAttrValBool("mandatory", true);
		String type = getAttrVal("assertionType", null);
		SAMLAssertionContainer c = data.getCachedObject(SAMLAssertionContainer.CACHE_KEY);
		WrappedSAMLAssertion a = c == null ? null : type == null ? c.singleAssertion() : c.assertion(type);
		if (a == null) {
			if (mandatory) throw new SException(SExceptionInfoWSSE.SpecificAssertionNotFound, "assertion type '" + type + "'", buildCfgHierarchyInfo());
			return null;
		}
		String v = SAMLAssertionReader.readString(getAttrVal("attribute"), a, mandatory);
		if (stl.shouldLog().debug()) stl.debug(buildCfgHierarchyInfo() + " resolved '" + v + "'");
		return v;
	}
}
