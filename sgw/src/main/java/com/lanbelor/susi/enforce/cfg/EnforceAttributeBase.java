package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**<pre>
 * one attribute of the XACML request and where its value comes from:
 *  attribute  the XACML AttributeId
 *  dataType   the XACML DataType (default http://www.w3.org/2001/XMLSchema#string)
 * the values resolver is the child values resolver of this element
 * </pre>
 */
public abstract class EnforceAttributeBase<T> extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;

   public String attribute() {
      return getAttrVal("attribute");
   }

   public String dataType() {
      return getAttrVal("dataType", "http://www.w3.org/2001/XMLSchema#string");
   }

   /** the first child that is a values resolver, or null */
   @SuppressWarnings("unchecked")
   public T valuesResolver() {
      if (getChilds() != null)
         for (CodeObject c : getChilds())
            if (c instanceof SusiValuesResolver) return (T) c;
      return null;
   }
}
