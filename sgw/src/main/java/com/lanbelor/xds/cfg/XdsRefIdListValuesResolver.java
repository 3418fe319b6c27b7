/*
 * Resolves the configured attribute from a document's reference-ID list instead of from its
 * ordinary metadata values. It overrides only read, so resolveValue and resolveValueList in the
 * base class use it unchanged. The item must be an XdsDoc. A value is always required here, so
 * missing data throws no matter what the inherited mandatory setting is.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;

public class XdsRefIdListValuesResolver extends XdsValuesResolver
{

   private static final long serialVersionUID = 1L;

   public XdsRefIdListValuesResolver()
   {
   }

   @Override
   public void afterInitCS() throws CodeSystemException
   {
      super.afterInitCS();
   }

   @Override
   protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
   {
      // Unlike the base read, a null item always throws here instead of depending on the mandatory
      // flag.
      if (xdsItem == null)
      {
         throw new SException(SExceptionInfoXDS.XdsItemForValuesResolverIsNull, attribute(),
                              buildCfgHierarchyInfo());
      }

      if (!(xdsItem instanceof XdsDoc))
      {
         throw new SException(
                              SExceptionInfoXDS.UnableToReadMetadataAttribute,
                              "XdsRefIdListValuesResolver only supported for XdsDoc not for :"
                                    + xdsItem.getClass().getName(), buildCfgHierarchyInfo());
      }

      XdsValueString string = null;
      try
      {
         // Any exception thrown by the lookup is wrapped with the attribute name and its message.
         String valueStr = ((XdsDoc) xdsItem).getRefIdListValue(attribute(), true, null);
         if (valueStr != null)
         {
            string = new XdsValueString(valueStr);
         }
      }
      catch (Exception e)
      {
         throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, attribute() + " - "
               + e.getMessage(), buildCfgHierarchyInfo(), e);
      }

      // Both a null result and a wrapper holding null are reported as a missing mandatory value.
      if (string == null || string.value() == null)
      {
         throw new SException(SExceptionInfoXDS.MissingMandatoryValueForEnforcement, attribute(),
                              buildCfgHierarchyInfo());
      }

      return string;
   }

}
