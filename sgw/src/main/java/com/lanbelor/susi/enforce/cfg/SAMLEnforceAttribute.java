package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**<pre>
 * an attribute of the XACML request whose value is read from the SAML assertions of the transaction (the ones
 * the SAMLResolverRq of the enforcement allows): the first value of the saml:Attribute named samlAttribute
 * (default: the XACML attribute id). It is its own values resolver.
 * </pre>
 */
public class SAMLEnforceAttribute extends EnforceAttributeBase<SusiValuesResolver> implements SusiValuesResolver {

   private static final long serialVersionUID = 1L;

   @Override
   public SusiValuesResolver valuesResolver() {
      return this;
   }

   @Override
   public String resolveValue(SusiTransactionData data, Object samlResolverRq, STL stl) throws SException {
      List<String> values = resolveValueList(data, samlResolverRq, stl);
      return values.isEmpty() ? null : values.get(0);
   }

   @Override
   public List<String> resolveValueList(SusiTransactionData data, Object samlResolverRq, STL stl) throws SException {
      return values(getAttrVal("samlAttribute", attribute()), data, (SAMLResolverRq) samlResolverRq);
   }

   @Override
   public ValuesResolverType type() {
      return null;
   }

   /** all values of the saml:Attribute with the name in the assertions the request allows */
   static List<String> values(String samlAttribute, SusiTransactionData data, SAMLResolverRq rq) {
      List<String> values = new ArrayList<String>();
      for (WrappedSAMLAssertion a : rq.assertions(data)) {
         NodeList attrs = a.assertionElement().getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "Attribute");
         for (int i = 0; i < attrs.getLength(); i++)
            if (samlAttribute.equals(((Element) attrs.item(i)).getAttribute("Name"))) {
               NodeList v = ((Element) attrs.item(i)).getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "AttributeValue");
               for (int j = 0; j < v.getLength(); j++)
                  values.add(v.item(j).getTextContent().trim());
            }
      }
      return values;
   }
}
