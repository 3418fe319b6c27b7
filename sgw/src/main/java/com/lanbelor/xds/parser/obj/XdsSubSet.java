/*
 * Declares the metadata tags of a submission set and registers them in two static maps, one keyed
 * by tag id and one by short name, which the getReaderMap and getReaderNameMap overrides return.
 * The maps are filled once when the class initializes and are shared by all instances. Each tag
 * pairs an id with a display name and an XdsTagReaderFac reader. Values are read lazily through
 * XdsTagBase.read and cached in the object's tag map.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * submission set (RegistryPackage classified as SubmissionSet)
 */
public class XdsSubSet extends XdsObjBase {

    /**
     * Keyed by tag id; a second tag with the same id would replace the first.
     */
    private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();
    /**
     * Keyed by short name; only four tags are entered here, and the rest are absent from this map.
     */
    private static HashMap<String, XdsTagBase> readerNameMap = new HashMap<String, XdsTagBase>();
    /**
     * The reader matches the ExternalIdentifier whose identificationScheme equals this id and
     * returns its value attribute.
     */
    public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8", "SubmissionSetUniqueID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446", "SubmissionSetPatientID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString T_SourceId = new XdsTagString("urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832", "SubmissionSetSourceID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString T_Status = new XdsTagString("status", "Status", XdsTagReaderFac.getTagReaderAttribute());
    /**
     * A malformed date makes XdsTagBase.read throw UnableToReadMetadataAttribute rather than
     * return null.
     */
    public static final XdsTagDate T_SubmissionTime = new XdsTagDate("submissionTime", "SubmissionTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagStringList T_AuthorPerson = new XdsTagStringList("authorPerson", "AuthorPerson", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorInstitution = new XdsTagStringList("authorInstitution", "AuthorInstitution", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagClassification T_ContentTypeCode = new XdsTagClassification("urn:uuid:aa543740-bdda-424e-8c96-df4873be8500", "ContentTypeCode", XdsTagReaderFac.getTagReaderClassification());

    static {
        // Inherited tags are registered alongside this class's own; static initializers run in
        // textual order, so the constants above are already set when this block runs.
        readerMap.put(T_ID.getId(), T_ID);
        readerMap.put(T_Home.getId(), T_Home);
        readerMap.put(T_Name.getId(), T_Name);
        readerMap.put(T_Description.getId(), T_Description);
        readerMap.put(T_UniqueID.getId(), T_UniqueID);
        readerMap.put(T_PatId.getId(), T_PatId);
        readerMap.put(T_SourceId.getId(), T_SourceId);
        readerMap.put(T_Status.getId(), T_Status);
        readerMap.put(T_SubmissionTime.getId(), T_SubmissionTime);
        readerMap.put(T_AuthorPerson.getId(), T_AuthorPerson);
        readerMap.put(T_AuthorInstitution.getId(), T_AuthorInstitution);
        readerMap.put(T_ContentTypeCode.getId(), T_ContentTypeCode);
        readerNameMap.put("uniqueId", T_UniqueID);
        readerNameMap.put("patId", T_PatId);
        readerNameMap.put("sourceId", T_SourceId);
        readerNameMap.put("contentTypeCode", T_ContentTypeCode);
    }

    XdsSubSet(XdsObjFacCfg cfg, XdsContainerBase<XdsSubSet> container, Element elem) {
        super(cfg, container, elem, TYPE_SUBSET);
    }

    public XdsSubSet(XdsObjFacCfg cfg, String id) {
        super(cfg, id, TYPE_SUBSET);
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderMap() {
        return readerMap;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderNameMap() {
        return readerNameMap;
    }
}
