/*
 * Resolves one configured XDS metadata attribute, either as a single string or as a list, from
 * whatever data object the caller supplies. afterInitCS reads the attribute name and the object
 * kind, where the kind may be given as a prefix of the attribute. resolveValue and
 * resolveValueList locate the XDS object through getXdsObjBase, read the attribute through the
 * overridable read, and convert the result. resolveValue also handles a few reserved attribute
 * names before or instead of reading metadata.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.base64.Base64Util;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xml.writer.XmlDumpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class XdsValuesResolver extends ValueResolverBase<Object>
{

   private static final long serialVersionUID = 1L;

   public enum XdsObjType
   {
      DOC, SUBSET, FOLDER, ASSOC;
   }

   /**
    * Selects which container of a submit or query-response parser is searched (documents,
    * submission sets, folders or associations).
    */
   private XdsObjType itemType = null;
   private String attribute = null;

   private String dataType = null;
   /**
    * Only decides whether a warning is logged when a container holds several objects; the first
    * object is used either way.
    */
   private boolean returnFirst = false;
   /**
    * No configuration attribute sets this, so it stays true, and the null checks in getXdsObjBase
    * and read always throw.
    */
   private boolean mandatory = true;
   /**
    * True takes the transaction's request parser, false its response parser.
    */
   private boolean rquestParser = true;

   public XdsValuesResolver()
   {
   }

   @Override
   public void afterInitCS() throws CodeSystemException
   {
      super.afterInitCS();
      attribute = getAttrValNotNull("attribute");

      // An explicit type attribute wins; otherwise the kind is taken from an attribute prefix, and
      // failing that from objectType.
      String type = getAttrVal("type", null);
      if (type != null)
      {
         itemType = XdsObjType.valueOf(type);
      }
      else
      {
         // For example "DOC.title" gives itemType DOC and attribute "title". Only an all-upper or
         // all-lower prefix is removed, so "Doc.title" selects DOC but keeps the prefix in the
         // attribute.
         if (attribute.toUpperCase().startsWith("DOC."))
         {
            itemType = XdsObjType.DOC;
            attribute = attribute.replaceFirst("DOC.", "").replaceFirst("doc.", "");
         }
         else if (attribute.toUpperCase().startsWith("SUBSET."))
         {
            itemType = XdsObjType.SUBSET;
            attribute = attribute.replaceFirst("SUBSET.", "").replaceFirst("subset.", "");
         }
         else if (attribute.toUpperCase().startsWith("FOLDER."))
         {
            itemType = XdsObjType.FOLDER;
            attribute = attribute.replaceFirst("FOLDER.", "").replaceFirst("folder.", "");
         }
         else if (attribute.toUpperCase().startsWith("ASSOC."))
         {
            itemType = XdsObjType.ASSOC;
            attribute = attribute.replaceFirst("ASSOC.", "").replaceFirst("assoc.", "");
         }
      }

      // Lowercased once here, so the comparisons in resolveValue are case-insensitive; the default
      // is "string".
      this.dataType = getAttrVal("dataType", "string").toLowerCase();
      returnFirst = getAttrValBool("returnFirst", false);
      // Reached only when neither a type attribute nor a known prefix was found; the default is
      // DOC.
      if (itemType == null)
      {
         itemType = XdsObjType.valueOf(getAttrVal("objectType", XdsObjType.DOC.name()));
      }
      this.rquestParser = getAttrValBool("rquestParser", true);
   }

   public XdsObjType itemType()
   {
      return this.itemType;
   }

   @Override
   public String resolveValue(SusiTransactionData data,
                              Object dataMap,
                              STL stl) throws SException
   {

      // Reserved name: returns the SOAP request body serialized to XML and Base64 encoded, without
      // reading metadata or calling mapValue.
      if (attribute.equals("XDS_RQ_B64"))
      {
         if (!(data instanceof SusiSoapTransactionData))
         {
            throw new SException(SExceptionInfo.WrongTransactionDataClassInstance, "expected '"
                  + SusiSoapTransactionData.class.getName() + "' received '"
                  + data.getClass().getName() + "'", buildCfgHierarchyInfo());
         }
         try
         {
            return Base64Util.encodeB64(XmlDumpUtil.elemToString(((SusiSoapTransactionData) data).soapRqBodyRootElem()));
         }
         catch (Exception e)
         {
            throw new SException(SExceptionInfoXDS.UnableToCreateB64FromXdsRequest, attribute + ", "
                  + e.getMessage(), buildCfgHierarchyInfo(), e);
         }
      }

      // Passes first=true so that an unsupported dataMap gets one retry with the cached
      // transaction instance.
      XdsObjBase xdsItem = getXdsObjBase(data, dataMap, stl, true);

      if (stl.shouldLog().trace())
      {
         stl.trace("start to resolveValue for attribute :" + attribute + ", from xdsItem :"
                   + SUtil.classNameFromClass(xdsItem.getClass()));
      }

      // These reserved names cast dataMap to XdsTransactionInstance and return the parser's
      // patient ID unmapped. They are checked only after the object lookup above, which can still
      // throw.
      if (attribute.equals("XDS_QUERY_PAT_ID"))
      {
         return ((XdsTransactionInstance) dataMap).queryRequestParser().getPatientID(null);
      }
      if (attribute.equals("XDS_SUBMIT_PAT_ID"))
      {
         return ((XdsTransactionInstance) dataMap).submitRequestParser().getPatientID(null);
      }

      XdsValue<?> obj = read(xdsItem);
      if (obj == null)
      {
         return null;
      }

      // A multivalued attribute is rejected here; resolveValueList handles lists.
      if (obj.value() instanceof List)
      {
         throw new SException(SExceptionInfoXDS.UnsupportedDatatypeForOperation, attribute
               + ", you should use XdsValuesResolverList and not XdsValuesResolver for multivalues",
                              buildCfgHierarchyInfo());
      }

      String value;
      // Dates depend on dataType: "date" gives Joda's ISO-8601 text, "long" gives epoch
      // milliseconds (the epoch itself gives "0"), and anything else gives the value's own string
      // form.
      if ((obj instanceof XdsValueDate))
      {
         if (dataType.equals("date"))
         {
            value = new DateTime(((XdsValueDate) obj).value().getTime()).toString();
         }
         else if (dataType.equals("long"))
         {
            // get long value as string
            value = ((XdsValueDate) obj).value().getTime() + "";
         }
         else
         {
            value = ((XdsValueDate) obj).getValueStr();
         }
      }
      else
      {
         value = (String) obj.toKeyObject();
      }

      if (stl.shouldLog().debug())
      {
         stl.debug("end resolvedValue for attribute :" + attribute + ", from xdsItem :"
                   + SUtil.classNameFromClass(xdsItem.getClass()) + ", value '" + value + "'");
      }

      // The base class mapValue decides the returned value, which may differ from the raw value
      // logged above.
      return mapValue(value, stl);
   }

   /**
    * Returns every value of the attribute as strings, wrapping a single value in a one-element
    * list. It does no reserved-name handling and no mapValue, and returns null when read gives
    * null.
    */
   public List<String> resolveValueList(SusiTransactionData data,
                                        Object dataMap,
                                        STL stl) throws SException
   {
      XdsObjBase xdsItem = getXdsObjBase(data, dataMap, stl, true);

      if (stl.shouldLog().trace())
      {
         stl.trace("start to resolveValueList for attribute :" + attribute + ", from xdsItem :"
                   + SUtil.classNameFromClass(xdsItem.getClass()));
      }

      XdsValue<?> obj = read(xdsItem);
      if (obj == null)
      {
         return null;
      }

      List<String> values;
      // Uses toExternalObject rather than toKeyObject, so the strings may differ from those
      // resolveValue produces.
      Object valueObj = obj.toExternalObject();
      if (valueObj instanceof List)
      {
         values = (List<String>) valueObj;
      }
      else
      {
         values = new ArrayList<String>();
         values.add((String) valueObj);
      }

      if (stl.shouldLog().debug())
      {
         stl.debug("resolvedValueList for attribute :" + attribute + ", from xdsItem :"
                   + SUtil.classNameFromClass(xdsItem.getClass()) + ", value '" + values + "'");
      }

      return values;
   }

   /**
    * Finds the XDS object by testing dataMap against a chain of types: an XdsObjBase is used as
    * is, and a transaction instance yields its request or response parser. A query parser yields
    * its query, a submit or response parser yields the container chosen by itemType, and a
    * container yields its first element. Each step can feed the next through parser or container.
    */
   private XdsObjBase getXdsObjBase(SusiTransactionData data,
                                    Object dataMap,
                                    STL stl,
                                    boolean first) throws SException
   {
      XdsObjBase obj = null;
      XdsSubmitRqQueryRspParser parser = null;
      XdsContainerBase<?> container = null;
      boolean handled = false;

      if (dataMap instanceof XdsObjBase)
      {
         handled = true;
         obj = (XdsObjBase) dataMap;
      }

      if (dataMap instanceof XdsTransactionInstance)
      {
         handled = true;
         XdsTransactionInstance trans = (XdsTransactionInstance) dataMap;
         Object parserNotNull;

         if (this.rquestParser)
         {
            parserNotNull = trans.rqParserForAction();
         }
         else
         {
            parserNotNull = trans.rspParserForAction();
         }

         if (parserNotNull instanceof XdsQueryRqParser)
         {
            // Returns at once with the query object, which skips the container step and the
            // mandatory null check at the end.
            return ((XdsQueryRqParser) parserNotNull).getQueryRq().getQuery();
         }
         else if (parserNotNull instanceof XdsSubmitRqQueryRspParser)
         {
            parser = (XdsSubmitRqQueryRspParser) parserNotNull;
         }
         else
         {
            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, attribute
                  + " - unsupported parser of Transaction :" + parserNotNull.getClass(),
                                 buildCfgHierarchyInfo());
         }
      }

      if (dataMap instanceof XdsSubmitRqQueryRspParser || parser != null)
      {
         handled = true;
         if (parser == null)
         {
            parser = (XdsSubmitRqQueryRspParser) dataMap;
         }

         if (XdsObjType.DOC == itemType)
         {
            container = (XdsContainerBase<?>) parser.getDocs();
         }
         else if (XdsObjType.SUBSET == itemType)
         {
            container = (XdsContainerBase<?>) parser.getSubSets();
         }
         else if (XdsObjType.ASSOC == itemType)
         {
            container = (XdsContainerBase<?>) parser.getAssocs();
         }
         else if (XdsObjType.FOLDER == itemType)
         {
            container = (XdsContainerBase<?>) parser.getFodlers();
         }
      }

      if (dataMap instanceof XdsContainerBase || container != null)
      {
         handled = true;
         if (container == null)
         {
            container = (XdsContainerBase<?>) dataMap;
         }
         // An empty container leaves obj null, which the mandatory check below turns into an
         // exception.
         if (container.size() > 0)
         {
            obj = (XdsObjBase) container.get(0);
         }

         if (!returnFirst && container.size() > 1)
         {
            stl.warn("returnFirst flag not set but received XdsContainer as input - return first object");
         }
      }

      if (!handled)
      {
         // The retry below runs only on the first pass, so an unsupported object is tried once
         // more and cannot recurse further.
         if (!first)
         {
            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, attribute
                  + " - received unsupported object :" + dataMap.getClass(), buildCfgHierarchyInfo());
         }
         // The transaction instance is cached in data under its class's simple name.
         SusiTransactionInstance ti = (SusiTransactionInstance) data.getCachedObject(SusiTransactionInstance.class.getSimpleName());
         obj = getXdsObjBase(data, ti, stl, false);
      }

      if (obj == null && mandatory)
      {
         throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, attribute
               + " - XDS Object is null", buildCfgHierarchyInfo());
      }

      return obj;
   }

   /**
    * Reads the attribute from the item, wrapping any exception as an SException. When mandatory, a
    * null item, a null result or a result holding null throws; otherwise these return null or the
    * value as it is.
    */
   protected XdsValue<?> read(XdsObjBase xdsItem) throws SException
   {
      if (xdsItem == null)
      {
         if (mandatory)
         {
            throw new SException(SExceptionInfoXDS.XdsItemForValuesResolverIsNull, attribute,
                                 buildCfgHierarchyInfo());
         }
         return null;
      }

      XdsValue<?> value;
      try
      {
         value = xdsItem.getValue(attribute);
      }
      catch (Exception e)
      {
         throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, attribute + " - "
               + e.getMessage(), buildCfgHierarchyInfo(), e);
      }

      if (mandatory && (value == null || value.value() == null))
      {
         throw new SException(SExceptionInfoXDS.MissingMandatoryValueForEnforcement, attribute,
                              buildCfgHierarchyInfo());
      }

      return value;
   }

   public String attribute()
   {
      return this.attribute;
   }

   /**
    * Identifies this resolver as the XDS kind to the surrounding resolver framework.
    */
   @Override
   public SusiValuesResolver.ValuesResolverType type()
   {
      return SusiValuesResolver.ValuesResolverType.XDS;
   }
}
