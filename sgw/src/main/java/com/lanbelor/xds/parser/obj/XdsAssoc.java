/*
 * Wraps one ebRIM Association element of a parsed message; XdsObjFac.create builds one for each
 * Association child of the RegistryObjectList. Its tags read the associationType, sourceObject,
 * targetObject and status attributes and the SubmissionSetStatus slot, and XdsObjFac.mapRelations
 * later links the source object it found among the message's objects.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * association between two objects (sourceObject -> targetObject)
 */
public class XdsAssoc extends XdsObjBase {

    /**
     * Static, so these maps are filled once and shared by every association. Nothing is put into
     * the name map here, so getTagFromReaderMap finds an association tag only by its id, e.g.
     * "sourceObject".
     */
    private static HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();
    private static HashMap<String, XdsTagBase> readerNameMap = new HashMap<String, XdsTagBase>();
    public static final XdsTagString T_AssociationType = new XdsTagString("associationType", "AssociationType", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_SourceObject = new XdsTagString("sourceObject", "SourceObject", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_TargetObject = new XdsTagString("targetObject", "TargetObject", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_Status = new XdsTagString("status", "Status", XdsTagReaderFac.getTagReaderAttribute());
    /**
     * The only tag here read from a Slot rather than from an attribute of the Association element.
     */
    public static final XdsTagString T_SubmissionSetStatus = new XdsTagString("SubmissionSetStatus", "SubmissionSetStatus", XdsTagReaderFac.getTagReaderSlot());

    static {
        readerMap.put(T_ID.getId(), T_ID);
        readerMap.put(T_Home.getId(), T_Home);
        readerMap.put(T_Name.getId(), T_Name);
        readerMap.put(T_Description.getId(), T_Description);
        readerMap.put(T_AssociationType.getId(), T_AssociationType);
        readerMap.put(T_SourceObject.getId(), T_SourceObject);
        readerMap.put(T_TargetObject.getId(), T_TargetObject);
        readerMap.put(T_Status.getId(), T_Status);
        readerMap.put(T_SubmissionSetStatus.getId(), T_SubmissionSetStatus);
    }

    XdsAssoc(XdsObjFacCfg cfg, XdsContainerBase<XdsAssoc> container, Element elem) {
        super(cfg, container, elem, TYPE_ASSOC);
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderMap() {
        return readerMap;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderNameMap() {
        return readerNameMap;
    }

    /**
     * Stays null until XdsObjFac.mapRelations runs, and also after it when no object of the
     * message has the sourceObject id.
     */
    private XdsObjBase source = null;

    /** the source object, if it is in the message (set by mapRelations) */
    public XdsObjBase source() {
        return source;
    }

    void setSource(XdsObjBase source) {
        this.source = source;
    }

    /** the associationType attribute */
    public String associationType() {
        // Read straight from the DOM, not through the tag map; a missing attribute gives the DOM's
        // empty string, and null comes only when there is no element.
        return getXmlRef() == null ? null : getXmlRef().getAttribute("associationType");
    }
}
