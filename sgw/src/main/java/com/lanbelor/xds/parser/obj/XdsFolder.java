/*
 * Wraps a RegistryPackage that XdsObjFac.create did not judge a submission set, reading its unique
 * id and patient id from ExternalIdentifiers, its code list from Classifications, its status from
 * an attribute and lastUpdateTime from a slot. Tags are found through getValue by scheme id or by
 * the short names of the name map.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * folder (RegistryPackage classified as Folder)
 */
public class XdsFolder extends XdsObjBase {

    /**
     * Static, so filled once and shared by every folder; keys are tag ids, e.g. an
     * ExternalIdentifier's identificationScheme.
     */
    private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();
    private static HashMap<String, XdsTagBase> readerNameMap = new HashMap<String, XdsTagBase>();
    public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a", "FolderUniqueID", XdsTagReaderFac.getTagReaderExtIndentifier());
    /**
     * XdsSubmitRqParser.changePatientID rewrites the ExternalIdentifier whose identificationScheme
     * equals this id, then drops the cached value from the tag map.
     */
    public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a", "FolderPatientID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString T_Status = new XdsTagString("status", "Status", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagDate T_LastUpdateTime = new XdsTagDate("lastUpdateTime", "LastUpdateTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagClassificationList T_CodeList = new XdsTagClassificationList("urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5", "CodeList", XdsTagReaderFac.getTagReaderClassificationList());

    static {
        readerMap.put(T_ID.getId(), T_ID);
        readerMap.put(T_Home.getId(), T_Home);
        readerMap.put(T_Name.getId(), T_Name);
        readerMap.put(T_Description.getId(), T_Description);
        readerMap.put(T_UniqueID.getId(), T_UniqueID);
        readerMap.put(T_PatId.getId(), T_PatId);
        readerMap.put(T_Status.getId(), T_Status);
        readerMap.put(T_LastUpdateTime.getId(), T_LastUpdateTime);
        readerMap.put(T_CodeList.getId(), T_CodeList);
        // Lets callers ask getValue("patId") instead of the scheme id; getTagFromReaderMap tries
        // the id map first, then this one.
        readerNameMap.put("uniqueId", T_UniqueID);
        readerNameMap.put("patId", T_PatId);
        readerNameMap.put("codeList", T_CodeList);
    }

    XdsFolder(XdsObjFacCfg cfg, XdsContainerBase<XdsFolder> container, Element elem) {
        super(cfg, container, elem, TYPE_FOLDER);
    }

    /**
     * No XML element: getXmlRef is null and slot lookups find nothing.
     */
    public XdsFolder(XdsObjFacCfg cfg, String id) {
        super(cfg, id, TYPE_FOLDER);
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
