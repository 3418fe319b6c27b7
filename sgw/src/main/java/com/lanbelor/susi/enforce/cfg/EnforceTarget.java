/*
 * Resource section of the XACML request; its static filter picks this node out among siblings, and
 * attributes() returns its attribute children.
 */
package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/** the resource of the XACML request: its attributes are the EnforceAttribute children */
public class EnforceTarget extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;

   public static final COBIteratorFilter COB_FILTER_ENFORCE_TARGET = new COBIteratorFilter() {
      @Override
      public boolean matches(CodeObject c) {
         return c instanceof EnforceTarget;
      }
   };

   public Iterable<EnforceAttributeBase<?>> attributes() {
      // Any EnforceAttributeBase subtype counts, e.g. SAMLEnforceAttributeList next to
      // DataEnforceAttribute; other children are ignored.
      return new IteratorCOBFilter<EnforceAttributeBase<?>>(new COBIteratorFilterClass(EnforceAttributeBase.class), getChilds()).getList();
   }
}
