/*
 * Holds the configuration for one cached XDS item, read from resource attributes in afterInitCS.
 * It records the item kind (DOC, SUBSET or FOLDER, default DOC), a required tag key, a mandatory
 * flag, and an optional comma-separated assertion type list or values-resolver flag. When neither
 * the assertion types nor the resolver is set, the tag key is looked up in the reader map of a
 * shared prototype object of that kind, and the result is stored as tag. The accessors return
 * these values and are only meaningful after initialization.
 */
package com.lanbelor.xds.cache;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tags.XdsTagBase;

public class XdsCacheItemCfg extends SusiResourceImpl
{

   public enum XdsItemType
   {
      DOC, SUBSET, FOLDER;
   }

   private XdsItemType type = null;
   private XdsTagBase tag = null;
   private boolean mandatory = true;
   private String[] assertionType = null;
   private boolean assertionValuesResolver = false;
   private String tagKey = null;

   /**
    * Shared by every instance of this class and used only to look up tag readers by key; the "id"
    * passed to each is fixed.
    */
   private static final XdsDoc doc = new XdsDoc(new XdsObjFacCfg(), "id");
   private static final XdsSubSet subSet = new XdsSubSet(new XdsObjFacCfg(), "id");
   private static final XdsFolder folder = new XdsFolder(new XdsObjFacCfg(), "id");

   @Override
   public void afterInitCS() throws CodeSystemException
   {
      super.afterInitCS();

      // valueOf is outside the try block, so an unknown type name surfaces as an
      // IllegalArgumentException rather than a CodeSystemException.
      type = XdsItemType.valueOf(getAttrVal("type", XdsItemType.DOC.name()));
      tagKey = getAttrValNotNull("key");
      String assertionTypeStr = getAttrVal("assertionType", null);
      if (assertionTypeStr != null)
      {
         // Parts are not trimmed, so "a, b" yields "a" and " b".
         assertionType = assertionTypeStr.split(",");
      }
      assertionValuesResolver = getAttrValBool("assertionValuesResolver",
                                               assertionValuesResolver);
      mandatory = getAttrValBool("mandatory", true);

      try
      {
         // tag stays null whenever assertionType or assertionValuesResolver is configured, so
         // callers must check those before using tag().
         if (assertionType == null && !assertionValuesResolver)
         {
            if (type == XdsItemType.DOC)
            {
               tag = doc.getTagFromReaderMap(tagKey);
            }
            else if (type == XdsItemType.SUBSET)
            {
               tag = subSet.getTagFromReaderMap(tagKey);
            }
            else if (type == XdsItemType.FOLDER)
            {
               tag = folder.getTagFromReaderMap(tagKey);
            }
         }
      }
      catch (Exception e)
      {
         // Any failure of the tag lookup, such as an unknown key, stops initialization as a
         // CodeSystemException.
         throw new CodeSystemException(e);
      }

   }

   public XdsItemType type()
   {
      return type;
   }

   public XdsTagBase tag()
   {
      return this.tag;
   }

   public String[] assertionType()
   {
      return assertionType;
   }

   public boolean assertionValuesResolver()
   {
      return this.assertionValuesResolver;
   }

   public String tagKey()
   {
      return tagKey;
   }

   public boolean mandatory()
   {
      return mandatory;
   }
}
