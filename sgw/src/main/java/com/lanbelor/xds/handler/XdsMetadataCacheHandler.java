/*
 * Copies selected metadata of the documents, submission sets and folders in a query response or
 * submit request into the service's metadata cache. classLoaded sorts the handler's child
 * cache-item configurations into one list per object type and reads the addGlobalPatientID flag.
 * execute resolves the global patient ID from SAML assertions, then builds one value map per
 * object by calling read for each configured item. It adds all maps to the cache in a single call,
 * with each entry indexed by the object's entry ID and unique ID.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionReader;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.xds.cache.XdsCacheItemCfg;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class XdsMetadataCacheHandler extends XdsHandler {
    /**
     * Same key that execute writes literally into each cached map to record DOC, SUBSET or FOLDER.
     */
    private static final String OBJECT_TYPE_TAG = "ObjType";
    /**
     * Filled once in classLoaded. An empty list means objects of that type are not cached at all.
     */
    private List<XdsCacheItemCfg> docItems = new ArrayList();
    private List<XdsCacheItemCfg> subSetItems = new ArrayList();
    private List<XdsCacheItemCfg> folderItems = new ArrayList();
    /**
     * Defaults to true. While true, a missing global patient ID aborts the transaction.
     */
    private boolean addGlobalPatientID = true;

    public XdsMetadataCacheHandler() {
    }

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        List<XdsCacheItemCfg> items = (new IteratorCOBImpl(new COBIteratorFilterClass(XdsCacheItemCfg.class), this.handler().getChilds())).getList();
        Iterator itemIterator = items.iterator();

        while(itemIterator.hasNext()) {
            XdsCacheItemCfg item = (XdsCacheItemCfg)itemIterator.next();
            // Configurations of any other type are not kept.
            if (item.type() == XdsCacheItemCfg.XdsItemType.DOC) {
                this.docItems.add(item);
            } else if (item.type() == XdsCacheItemCfg.XdsItemType.SUBSET) {
                this.subSetItems.add(item);
            } else if (item.type() == XdsCacheItemCfg.XdsItemType.FOLDER) {
                this.folderItems.add(item);
            }
        }

        this.addGlobalPatientID = this.handler().getAttrValBool("addGlobalPatientID", true);
    }

    @Override
    public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
        // Null when the transaction has neither a query response nor a submit request parser.
        // execute then only raises an alert and continues.
        XdsSubmitRqQueryRspParser parser = trans.queryRspOrSubmitRqParser();
        if (trans.stl().shouldLog().debug()) {
            trans.stl().debug("having '" + this.docItems.size() + "' doc-, '" + this.subSetItems.size() + "' subSet- and '" + this.folderItems.size() + "' folder metadata to cache");
        }

        if (parser != null) {
            String globalPatID = null;
            if (this.addGlobalPatientID) {
                // A cached treatment-assertion list takes precedence over scanning the assertion
                // container.
                List<WrappedSAMLAssertion> ass = (List)trans.data().getCachedObject("TreatmentAssertions");
                if (ass == null) {
                    List<WrappedSAMLAssertion> wa = trans.assertionContainerNN().list();
                    Iterator assertionIterator = wa.iterator();

                    // Scans the assertions in container order and keeps the first non-null
                    // GlobalPatientID. Assertions without one are passed over.
                    while(assertionIterator.hasNext()) {
                        WrappedSAMLAssertion a = (WrappedSAMLAssertion)assertionIterator.next();
                        globalPatID = a.valuesResolverValue("GlobalPatientID", trans.data(), false);
                        if (globalPatID != null) {
                            break;
                        }
                    }
                } else {
                    // An empty cached list is an error. With a non-empty list, only the first
                    // assertion is consulted and it must carry the value.
                    if (ass.size() == 0) {
                        throw new SException(SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, this.handler().buildCfgHierarchyInfo());
                    }

                    globalPatID = ass.get(0).valuesResolverValueNN("GlobalPatientID", trans.data());
                }

                trans.stl().trace("store global patientID value '" + globalPatID + "' for key '" + "GlobalPatientID" + "'");
                // This check runs before any object is examined, so it fails even when no object
                // would be cached.
                if (globalPatID == null) {
                    throw new SException(SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, "NO treatment assertion found with a global patID", this.handler().buildCfgHierarchyInfo());
                }
            } else {
                trans.stl().trace("do not store global patientID from assertion to metadata cache - addGlobalPatientID is false");
            }

            List<ObjectMapCacheEntry> cacheObjs = new ArrayList();
            XdsDoc doc;
            if (this.docItems.size() > 0) {
                Iterator docIterator = parser.getDocs().iterator();

                while(docIterator.hasNext()) {
                    doc = (XdsDoc)docIterator.next();
                    // Each map starts with the object type and the entry ID, then gets one value
                    // per configured item from read.
                    Map<String, Object> values = new HashMap(this.docItems.size());
                    values.put("ObjType", XdsCacheItemCfg.XdsItemType.DOC.name());
                    values.put(XdsDoc.T_ID.getId(), doc.getId().value());
                    Iterator itemIterator = this.docItems.iterator();

                    while(itemIterator.hasNext()) {
                        XdsCacheItemCfg itemCfg = (XdsCacheItemCfg)itemIterator.next();
                        this.read(itemCfg, values, doc, trans);
                    }

                    // Only document entries carry the global patient ID; subset and folder entries
                    // do not.
                    if (globalPatID != null) {
                        values.put("GlobalPatientID", globalPatID);
                    }

                    // Two index keys per entry: the entry ID and the unique ID read with true as
                    // its second argument.
                    List<String> indexKeys = new ArrayList(2);
                    indexKeys.add(doc.getId().value());
                    indexKeys.add(XdsDoc.T_UniqueID.read(doc, true).value());
                    cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
                }
            }

            XdsSubSet sub;
            if (this.subSetItems.size() > 0) {
                Iterator subSetIterator = parser.getSubSets().iterator();

                // Same steps as for documents, but without the global patient ID.
                while(subSetIterator.hasNext()) {
                    sub = (XdsSubSet)subSetIterator.next();
                    Map<String, Object> values = new HashMap(this.docItems.size());
                    values.put("ObjType", XdsCacheItemCfg.XdsItemType.SUBSET.name());
                    values.put(XdsSubSet.T_ID.getId(), sub.getId().value());
                    Iterator itemIterator = this.subSetItems.iterator();

                    while(itemIterator.hasNext()) {
                        XdsCacheItemCfg itemCfg = (XdsCacheItemCfg)itemIterator.next();
                        this.read(itemCfg, values, sub, trans);
                    }

                    List<String> indexKeys = new ArrayList(2);
                    indexKeys.add(sub.getId().value());
                    indexKeys.add(XdsSubSet.T_UniqueID.read(sub, true).value());
                    cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
                }
            }

            XdsFolder folder;
            if (this.folderItems.size() > 0) {
                Iterator folderIterator = parser.getFodlers().iterator();

                // Same steps as for subsets, applied to folders.
                while(folderIterator.hasNext()) {
                    folder = (XdsFolder)folderIterator.next();
                    Map<String, Object> values = new HashMap(this.docItems.size());
                    values.put("ObjType", XdsCacheItemCfg.XdsItemType.FOLDER.name());
                    values.put(XdsFolder.T_ID.getId(), folder.getId().value());
                    Iterator itemIterator = this.folderItems.iterator();

                    while(itemIterator.hasNext()) {
                        XdsCacheItemCfg itemCfg = (XdsCacheItemCfg)itemIterator.next();
                        this.read(itemCfg, values, folder, trans);
                    }

                    List<String> indexKeys = new ArrayList(2);
                    indexKeys.add(folder.getId().value());
                    indexKeys.add(XdsFolder.T_UniqueID.read(folder, true).value());
                    cacheObjs.add(new ObjectMapCacheEntry(indexKeys, values));
                }
            }

            // The cache is touched only when at least one entry was built, and all entries go in
            // with one add call.
            if (cacheObjs.size() > 0) {
                trans.stl().info("cache metadata for '" + cacheObjs.size() + "' XDS objects");
                trans.service().metadataCacheNN(trans.stl()).add(cacheObjs);
                if (trans.stl().shouldLog().debug()) {
                    // Cache size and statistics are fetched only when debug logging is on.
                    trans.stl().debug("cacheCount :" + trans.service().metadataCacheNN(trans.stl()).size() + " - " + trans.service().metadataCacheNN(trans.stl()).stats());
                }

                if (trans.stl().shouldLog().trace()) {
                    trans.stl().trace(new STLContentString(cacheObjs.toString(), "metadataCache"));
                }
            } else {
                trans.stl().trace("NO metadata availabel for storage in cache");
            }
        } else {
            trans.stl().alert("Unable to use handler :" + this.handler().getKey() + ", because of wrong transaction phase for handler and action combination");
        }

        return HandlerTerminationCondition.CONTINUE;
    }

    /**
     * Adds one configured item's value to the map. The source is chosen in this order: a metadata
     * tag read from the object, then the first assertion whose values resolver yields the key,
     * then an assertion of a named type read by SAMLAssertionReader.
     */
    private void read(XdsCacheItemCfg itemCfg, Map<String, Object> values, XdsObjBase obj, XdsTransactionInstance trans) throws SException {
        if (itemCfg.tag() != null) {
            XdsValue<?> value = itemCfg.tag().read(obj, itemCfg.mandatory());
            // An absent tag value leaves the key out of the map, whereas the assertion branches
            // store null.
            if (value != null) {
                values.put(itemCfg.tag().getId(), value.toExternalObject());
            }
        } else {
            if (itemCfg.assertionValuesResolver()) {
                List<WrappedSAMLAssertion> assertions = trans.assertionContainerNN().list();
                String value = null;

                for (WrappedSAMLAssertion a : assertions) {
                    if (trans.stl().shouldLog().trace()) {
                        trans.stl().trace("try to read ValuesResolverValue '" + itemCfg.tagKey() + "' with assertionType :" + a.type());
                    }

                    value = a.valuesResolverValue(itemCfg.tagKey(), trans.data(), false);
                    if (value != null) {
                        trans.stl().trace("store assertion value '" + value + "' for key '" + itemCfg.tagKey() + "' from assertionType :" + a.type());
                        break;
                    }
                }

                // Only mandatory items fail on a missing value. Optional items are still stored,
                // with null.
                if (itemCfg.mandatory() && value == null) {
                    throw new SException(SExceptionInfoXDS.MissingMandatoryXdsAttribute, "Unable to read SAML assertionValuesResolver value  :" + itemCfg.tagKey());
                }

                values.put(itemCfg.tagKey(), value);
            } else {
                // A configuration with no tag, no resolver flag and no assertion type cannot be
                // served, so it fails here.
                if (itemCfg.assertionType() == null) {
                    throw new SException(SExceptionInfo.UnexpectedError, "Unable to handle cache tag :" + itemCfg.tagKey() + ", tag==null, assertionType==null, assertionValuesResolver==false");
                }

                // The assertion of the configured type is read by key, and the item's mandatory
                // flag is passed on to the reader.
                WrappedSAMLAssertion a = trans.assertionContainerNN().assertionNN(itemCfg.assertionType());
                String value = SAMLAssertionReader.readString(itemCfg.tagKey(), a, itemCfg.mandatory());
                trans.stl().trace("store assertion value '" + value + "' for key '" + itemCfg.tagKey() + "'");
                values.put(itemCfg.tagKey(), value);
            }
        }

    }
}
