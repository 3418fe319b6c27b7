/*
 * Resolves an XACML list attribute from the SAML assertions the enforcement's SAMLResolverRq
 * allows, acting as its own values resolver and leaving the DOM search to
 * SAMLEnforceAttribute.values.
 */
package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;

import java.util.List;

/** like SAMLEnforceAttribute, with all values of the saml:Attribute */
public class SAMLEnforceAttributeList extends EnforceAttributeListBase<SusiValuesResolver> implements SusiValuesResolver {

   private static final long serialVersionUID = 1L;

   @Override
   public SusiValuesResolver valuesResolver() {
      // Replaces the base search for a resolver child, so no resolver child needs to be
      // configured.
      return this;
   }

   @Override
   public String resolveValue(SusiTransactionData data, Object samlResolverRq, STL stl) throws SException {
      List<String> values = resolveValueList(data, samlResolverRq, stl);
      // Returns the first value across all allowed assertions, or null when none matched.
      return values.isEmpty() ? null : values.get(0);
   }

   @Override
   public List<String> resolveValueList(SusiTransactionData data, Object samlResolverRq, STL stl) throws SException {
      // Without samlAttribute the XACML id is used, e.g. attribute role matches saml:Attribute
      // Name="role"; the resolver argument must be a SAMLResolverRq.
      return SAMLEnforceAttribute.values(getAttrVal("samlAttribute", attribute()), data, (SAMLResolverRq) samlResolverRq);
   }

   @Override
   public ValuesResolverType type() {
      return null;
   }
}
