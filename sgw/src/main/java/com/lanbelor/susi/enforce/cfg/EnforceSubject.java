/*
 * Subject section of the XACML request; the static filter finds this node among its siblings, and
 * attributes() lists the attribute children it supplies.
 */
package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/** the subject of the XACML request: its attributes are the EnforceAttribute children */
public class EnforceSubject extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;

   public static final COBIteratorFilter COB_FILTER_ENFORCE_SUBJECT = new COBIteratorFilter() {
      @Override
      public boolean matches(CodeObject c) {
         return c instanceof EnforceSubject;
      }
   };

   public Iterable<EnforceAttributeBase<?>> attributes() {
      // Filtering by EnforceAttributeBase takes data, SAML and list attributes alike, while other
      // child types are skipped.
      return new IteratorCOBFilter<EnforceAttributeBase<?>>(new COBIteratorFilterClass(EnforceAttributeBase.class), getChilds()).getList();
   }
}
