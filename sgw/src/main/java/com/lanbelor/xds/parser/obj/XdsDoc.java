/*
 * Models one XDS document entry on top of XdsObjBase: a fixed set of tag definitions describes
 * which metadata it carries and how each value is read. Two static maps index those tags by id and
 * by short name, and the overridden getters hand the same maps to every instance. registerTags can
 * add tags to both maps at runtime, which changes them for all documents at once. Apart from
 * metadata, the class pulls the document's content bytes out of a SOAP message, and it picks one
 * entry from the reference id list by identifier type.
 */
package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocChilds;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorDocParent;
import com.lanbelor.xds.parser.obj.iterator.XdsIteratorFolderParent;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Both constructors pass TYPE_DOC to the base, so every instance of this class is typed as a
 * document there.
 */
public class XdsDoc extends XdsObjBase {
    /**
     * Keyed by tag id and shared by all instances. It is filled by the static block below and
     * grown by registerTags.
     */
    private static HashMap<String, XdsTagBase> readerMap = new HashMap();
    /**
     * Keyed by a short lower camel name. It starts with a smaller subset than readerMap, and
     * registerTags adds to it using each tag's getName().
     */
    private static HashMap<String, XdsTagBase> readerNameMap = new HashMap();
    /**
     * Each constant pairs an id with a display name and a reader from XdsTagReaderFac. The reader
     * kind chosen here (attribute, slot, date slot, multi slot, classification, classification
     * list or external identifier) decides how the value is located, and the tag class decides the
     * value's type.
     */
    public static final XdsTagString T_MimeType = new XdsTagString("mimeType", "MimeType", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_Status = new XdsTagString("status", "Status", XdsTagReaderFac.getTagReaderAttribute());
    /**
     * Hash and Size are read as plain strings through the single-value slot reader, so no numeric
     * parsing happens at this level.
     */
    public static final XdsTagString T_Hash = new XdsTagString("hash", "Hash", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_Size = new XdsTagString("size", "Size", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_LanguageCode = new XdsTagString("languageCode", "LanguageCode", XdsTagReaderFac.getTagReaderSlot());
    /**
     * The three time tags use the date slot reader and XdsTagDate, unlike the other slot tags,
     * which stay strings.
     */
    public static final XdsTagDate T_CreationTime = new XdsTagDate("creationTime", "CreationTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagDate T_ServiceStartTime = new XdsTagDate("serviceStartTime", "ServiceStartTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagDate T_ServiceStopTime = new XdsTagDate("serviceStopTime", "ServiceStopTime", XdsTagReaderFac.getTagReaderSlotDate());
    public static final XdsTagString T_SourcePatientId = new XdsTagString("sourcePatientId", "SourcePatientId", XdsTagReaderFac.getTagReaderSlot());
    /**
     * T_UniqueID and T_PatId are the only tags here that use the external identifier reader. Their
     * ids are fixed URNs rather than slot names, and readerNameMap exposes them as "uniqueId" and
     * "patId".
     */
    public static final XdsTagString T_UniqueID = new XdsTagString("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab", "DocumentUniqueID", XdsTagReaderFac.getTagReaderExtIndentifier());
    public static final XdsTagString T_RepositoryUniqueId = new XdsTagString("repositoryUniqueId", "RepositoryUniqueId", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_PatId = new XdsTagString("urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427", "DocumentPatientID", XdsTagReaderFac.getTagReaderExtIndentifier());
    /**
     * The eight XdsTagStringList tags from here on use the multi-value slot reader, so one tag can
     * yield several strings.
     */
    public static final XdsTagStringList T_AuthorPerson = new XdsTagStringList("authorPerson", "AuthorPerson", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorInstitution = new XdsTagStringList("authorInstitution", "AuthorInstitution", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorDepartment = new XdsTagStringList("authorDepartment", "AuthorDepartment", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorRole = new XdsTagStringList("authorRole", "AuthorRole", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorSpeciality = new XdsTagStringList("authorSpeciality", "AuthorSpeciality", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_AuthorTelecommunication = new XdsTagStringList("authorTelecommunication", "AuthorTelecommunication", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_LegalAuthenticator = new XdsTagStringList("legalAuthenticator", "LegalAuthenticator", XdsTagReaderFac.getTagReaderSlotMulti());
    public static final XdsTagStringList T_SourcePatientInfo = new XdsTagStringList("sourcePatientInfo", "SourcePatientInfo", XdsTagReaderFac.getTagReaderSlotMulti());
    /**
     * The six single classification tags are keyed by fixed URNs. T_EventCode below is the only
     * one that uses the list variant and can hold several codes.
     */
    public static final XdsTagClassification T_TypeCode = new XdsTagClassification("urn:uuid:f0306f51-975f-434e-a61c-c59651d33983", "TypeCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassification T_PracticeSettingCode = new XdsTagClassification("urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead", "PracticeSettingCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassification T_HealthcareFacilityTypeCode = new XdsTagClassification("urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1", "HealthcareFacilityTypeCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassification T_FormatCode = new XdsTagClassification("urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d", "FormatCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassification T_ConfidentialityCode = new XdsTagClassification("urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f", "ConfidentialityCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassification T_ClassCode = new XdsTagClassification("urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a", "ClassCode", XdsTagReaderFac.getTagReaderClassification());
    public static final XdsTagClassificationList T_EventCode = new XdsTagClassificationList("urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4", "EventCode", XdsTagReaderFac.getTagReaderClassificationList());
    /**
     * ObjectType is read as an attribute, like MimeType and Status.
     */
    public static final XdsTagString T_ObjectType = new XdsTagString("objectType", "ObjectType", XdsTagReaderFac.getTagReaderAttribute());
    /**
     * These study and series tags are single-value string slots, including the two "number"
     * counts, which stay strings.
     */
    public static final XdsTagString T_AccessionNumber = new XdsTagString("accessionNumber", "AccessionNumber", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_NumberStudyRelatedImages = new XdsTagString("numberStudyRelatedImages", "NumberStudyRelatedImages", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_NumberStudyRelatedInstances = new XdsTagString("numberStudyRelatedInstances", "NumberStudyRelatedInstances", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_SeriesDescription = new XdsTagString("seriesDescription", "SeriesDescription", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_StudyDescription = new XdsTagString("studyDescription", "StudyDescription", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_StudyId = new XdsTagString("studyId", "StudyId", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_StudyInstanceUID = new XdsTagString("studyInstanceUID", "StudyInstanceUID", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_ReferringPhysician = new XdsTagString("referringPhysician", "ReferringPhysician", XdsTagReaderFac.getTagReaderSlot());
    /**
     * getRefIdListValue reads this tag. Its id is used as the slot name for the multi-value slot
     * reader.
     */
    public static final XdsTagStringList T_RefIdList = new XdsTagStringList("urn:ihe:iti:xds:2013:referenceIdList", "RefIdList", XdsTagReaderFac.getTagReaderSlotMulti());
    /**
     * T_ElgaFlag and T_ElgaHash are single-value slots whose ids carry a prefix and a colon,
     * unlike the plain slot names above.
     */
    public static final XdsTagString T_ElgaFlag = new XdsTagString("urn:elga-bes:elgaFlag", "ElgaFlag", XdsTagReaderFac.getTagReaderSlot());
    public static final XdsTagString T_ElgaHash = new XdsTagString("urn:elga-bes:elgaHash", "ElgaHash", XdsTagReaderFac.getTagReaderSlot());
    /**
     * Per-instance cache filled by attachmentForUUID. It stays null until a lookup returns bytes.
     */
    private byte[] attachment = null;

    static {
        // Maps each tag's id to its reader definition. For attribute and slot tags the id is the
        // attribute or slot name. For classification and external identifier tags it is the URN
        // given in the constant.
        readerMap.put(T_ID.getId(), T_ID);
        // T_ID, T_Home, T_Name and T_Description are not declared in this class and come through
        // inheritance. Because put replaces on an equal key, ids must stay distinct or a later
        // line silently overwrites an earlier tag.
        readerMap.put(T_Home.getId(), T_Home);
        readerMap.put(T_Name.getId(), T_Name);
        readerMap.put(T_Description.getId(), T_Description);
        readerMap.put(T_MimeType.getId(), T_MimeType);
        readerMap.put(T_Status.getId(), T_Status);
        readerMap.put(T_Hash.getId(), T_Hash);
        readerMap.put(T_Size.getId(), T_Size);
        readerMap.put(T_LanguageCode.getId(), T_LanguageCode);
        readerMap.put(T_CreationTime.getId(), T_CreationTime);
        readerMap.put(T_ServiceStartTime.getId(), T_ServiceStartTime);
        readerMap.put(T_ServiceStopTime.getId(), T_ServiceStopTime);
        readerMap.put(T_SourcePatientId.getId(), T_SourcePatientId);
        readerMap.put(T_RepositoryUniqueId.getId(), T_RepositoryUniqueId);
        readerMap.put(T_UniqueID.getId(), T_UniqueID);
        readerMap.put(T_PatId.getId(), T_PatId);
        readerMap.put(T_AuthorPerson.getId(), T_AuthorPerson);
        readerMap.put(T_AuthorInstitution.getId(), T_AuthorInstitution);
        readerMap.put(T_AuthorDepartment.getId(), T_AuthorDepartment);
        readerMap.put(T_AuthorRole.getId(), T_AuthorRole);
        readerMap.put(T_AuthorSpeciality.getId(), T_AuthorSpeciality);
        readerMap.put(T_AuthorTelecommunication.getId(), T_AuthorTelecommunication);
        readerMap.put(T_LegalAuthenticator.getId(), T_LegalAuthenticator);
        readerMap.put(T_SourcePatientInfo.getId(), T_SourcePatientInfo);
        readerMap.put(T_TypeCode.getId(), T_TypeCode);
        readerMap.put(T_PracticeSettingCode.getId(), T_PracticeSettingCode);
        readerMap.put(T_HealthcareFacilityTypeCode.getId(), T_HealthcareFacilityTypeCode);
        readerMap.put(T_FormatCode.getId(), T_FormatCode);
        readerMap.put(T_ConfidentialityCode.getId(), T_ConfidentialityCode);
        readerMap.put(T_ClassCode.getId(), T_ClassCode);
        readerMap.put(T_EventCode.getId(), T_EventCode);
        readerMap.put(T_ObjectType.getId(), T_ObjectType);
        readerMap.put(T_AccessionNumber.getId(), T_AccessionNumber);
        readerMap.put(T_NumberStudyRelatedImages.getId(), T_NumberStudyRelatedImages);
        readerMap.put(T_NumberStudyRelatedInstances.getId(), T_NumberStudyRelatedInstances);
        readerMap.put(T_SeriesDescription.getId(), T_SeriesDescription);
        readerMap.put(T_StudyDescription.getId(), T_StudyDescription);
        readerMap.put(T_StudyId.getId(), T_StudyId);
        readerMap.put(T_StudyInstanceUID.getId(), T_StudyInstanceUID);
        readerMap.put(T_ReferringPhysician.getId(), T_ReferringPhysician);
        readerMap.put(T_RefIdList.getId(), T_RefIdList);
        readerMap.put(T_ElgaFlag.getId(), T_ElgaFlag);
        readerMap.put(T_ElgaHash.getId(), T_ElgaHash);
        // Only this subset of tags can be looked up by short name. Other tags are reachable only
        // through readerMap by id.
        readerNameMap.put("refIdList", T_RefIdList);
        // The keys here are lower camel forms and differ from the display names in the constants.
        // For example, T_UniqueID is found as "uniqueId" even though its display name is
        // "DocumentUniqueID".
        readerNameMap.put("uniqueId", T_UniqueID);
        readerNameMap.put("patId", T_PatId);
        readerNameMap.put("typeCode", T_TypeCode);
        readerNameMap.put("practiceSettingCode", T_PracticeSettingCode);
        readerNameMap.put("healthcareFacilityTypeCode", T_HealthcareFacilityTypeCode);
        readerNameMap.put("formatCode", T_FormatCode);
        readerNameMap.put("confidentialityCode", T_ConfidentialityCode);
        readerNameMap.put("classCode", T_ClassCode);
        readerNameMap.put("eventCode", T_EventCode);
        readerNameMap.put("elgaFlag", T_ElgaFlag);
        readerNameMap.put("elgaHash", T_ElgaHash);
    }

    /**
     * Package-private, so only code in this package builds a document from a parsed DOM element
     * together with its owning container.
     */
    XdsDoc(XdsObjFacCfg cfg, XdsContainerBase<XdsDoc> container, Element elem) {
        super(cfg, container, elem, TYPE_DOC);
    }

    /**
     * Public constructor for a document known only by id, with no backing element.
     */
    public XdsDoc(XdsObjFacCfg cfg, String id) {
        super(cfg, id, TYPE_DOC);
    }

    /**
     * Takes the single parent reference at index 0. The cast is raw, so the XdsSubSet type
     * argument is not checked when the value is returned.
     */
    public XdsParent<XdsSubSet> getSubSetRef() {
        return (XdsParent)this.getSingleParentRef(0);
    }

    public XdsIteratorDocChilds iteratorDocChilds() {
        // Wraps the child collection. Which children are yielded is decided by
        // XdsIteratorDocChilds.
        return new XdsIteratorDocChilds(this.getChilds());
    }

    public XdsIteratorFolderParent iteratorFolderParents() {
        // This and iteratorDocParents receive the same parents collection. Each iterator class
        // decides which of those parents it yields.
        return new XdsIteratorFolderParent(this.getParents());
    }

    public XdsIteratorDocParent iteratorDocParents() {
        return new XdsIteratorDocParent(this.getParents());
    }

    @Override
    public String toString() {
        // Delegates to the two-argument form with null and 0 as the starting arguments.
        return this.toString(null, 0);
    }

    /**
     * Returns the shared static map itself, so changes made through it affect every XdsDoc.
     */
    public static HashMap<String, XdsTagBase> getReaderMapS() {
        return readerMap;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderMap() {
        // The instance form returns the very same static map as getReaderMapS, not a per-document
        // copy.
        return readerMap;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderNameMap() {
        // Returns the shared short-name map, including any tags added through registerTags.
        return readerNameMap;
    }

    /**
     * Adds a tag built from a code object to both static maps. It applies to all XdsDoc instances
     * from then on. A tag with an id or name already present replaces the earlier entry.
     */
    public static void registerTags(CodeObject co, STL stl) throws Exception {
        // The tag is built by getXdsTagForCode from the code object. It is then stored under two
        // different keys: getId() in readerMap and getName() in readerNameMap.
        XdsTagBase tag = getXdsTagForCode(co);
        stl.debug("add additional XdsDoc tag :" + tag + " of type " + tag.getClass().getName() + " using reader :" + tag.getReader().getClass().getName());
        readerMap.put(tag.getId(), tag);
        readerNameMap.put(tag.getName(), tag);
    }

    /**
     * Lazily fills and caches the attachment bytes. The soap argument is only read while nothing
     * is cached; later calls return the cached array even for a different message. A null result
     * is not cached, so such a document is searched again on every call.
     */
    public byte[] attachmentForUUID(SOAPMessage soap, STL log) throws SException {
        if (this.attachment == null) {
            // The lookup key is the value of this document's id tag. It must equal the "id"
            // attribute of a Document element in the message.
            this.attachment = attachmentForDocUUID(soap, this.getId().value(), log);
        }

        return this.attachment;
    }

    /**
     * Finds the content of the xds-b Document element whose "id" attribute equals UUID. It returns
     * null only when the body has no Document element at all. If Document elements exist but none
     * yields content, it throws IHE_XDSMissingDocument. The content is either an XOP Include
     * pointing to a MIME attachment or inline Base64 text.
     */
    public static byte[] attachmentForDocUUID(SOAPMessage soap, String UUID, STL log) throws SException {
        // UUID is compared with equals on each Document's id, so the match is exact and
        // case-sensitive.
        log.trace("XdsDoc attachmentForDocUUID :" + UUID);
        if (soap == null) {
            // A null message fails immediately, before any element is searched.
            throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, log.getActIdent().toString());
        } else {
            Element body;
            try {
                body = soap.getSOAPBody();
            } catch (SOAPException e) {
                // A failure to reach the body is reported as its own SOAP error rather than being
                // passed on as SOAPException.
                throw new SException(SExceptionInfoSoap.UnableToGetSoapBodyFromRqMessage, log.getActIdent().toString());
            }

            // The namespace-aware search covers every descendant of the body at any depth, not
            // just its direct children.
            NodeList nl = body.getElementsByTagNameNS("urn:ihe:iti:xds-b:2007", "Document");
            if (nl != null && nl.getLength() != 0) {
                // Because the method either returns or throws for a match, only the first Document
                // that yields content counts, even when several share the UUID.
                int len = nl.getLength();
                log.debug("XdsDoc attachmentForDocUUID 'Document' NodeList len :" + len);

                // A matching Document whose Include finds no attachment only logs an error and the
                // loop goes on. A later Document with the same id can still supply the content.
                for(int i = 0; i < len; ++i) {
                    Element elemDoc = (Element)nl.item(i);
                    // DOM getAttribute returns an empty string when the attribute is missing, so a
                    // Document without an id never matches a non-empty UUID.
                    String uuidDoc = elemDoc.getAttribute("id");
                    if (!UUID.equals(uuidDoc)) {
                        log.trace("XdsDoc attachmentForDocUUID UUID from Document Elem '" + uuidDoc + "' NOT equals UUID '" + UUID + "', continue searching ...");
                    } else {
                        log.trace("XdsDoc attachmentForDocUUID UUID from Document Elem '" + uuidDoc + "' matches UUID '" + UUID + "', read Attach with includeHref");
                        // Include elements are searched at any depth under this Document, in the
                        // W3C XOP include namespace.
                        NodeList nlInculde = elemDoc.getElementsByTagNameNS("http://www.w3.org/2004/08/xop/include", "Include");
                        if (nlInculde != null && nlInculde.getLength() != 0) {
                            int lenNInclude = nlInculde.getLength();
                            // More than one Include under one Document is rejected rather than
                            // picking one.
                            if (lenNInclude > 1) {
                                throw new SException(SExceptionInfoXDS.MultipleIncludeElementsFoundForOneDoc, "NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' - for UUID :" + UUID, log.getActIdent().toString());
                            } else {
                                Element elemInclude = (Element)nlInculde.item(0);
                                // An absent href comes back as an empty string and ends in
                                // IncludeHrefIsNull below.
                                String hrefID = elemInclude.getAttribute("href");
                                if (hrefID != null && hrefID.length() != 0) {
                                    // Example: href "cid:part%401" loses the "cid:" prefix here
                                    // and is URL-decoded to "part@1". It then matches the
                                    // attachment whose Content-ID is "<part@1>". URLDecoder also
                                    // turns '+' into a space.
                                    if (hrefID.startsWith("cid:")) {
                                        hrefID = hrefID.substring("cid:".length());
                                    }

                                    // The single-argument URLDecoder.decode uses the platform
                                    // default charset for percent escapes.
                                    hrefID = URLDecoder.decode(hrefID);
                                    log.debug("XdsDoc attachmentForDocUUID found hrefIDPlain :" + elemInclude.getAttribute("href") + ", hrefIDUsed :" + hrefID);
                                    // Attachments are read from the same SOAP message that
                                    // supplied the body.
                                    Iterator itAttach = soap.getAttachments();

                                    int countAttachments;
                                    // Every attachment is checked in message order until the first
                                    // one whose Content-ID matches, so countAttachments in the
                                    // error log is the total number of attachments seen.
                                    for(countAttachments = 0; itAttach.hasNext(); ++countAttachments) {
                                        // The cast assumes getAttachments yields AttachmentPart
                                        // objects, as the SAAJ contract defines.
                                        AttachmentPart usedAttachPart = (AttachmentPart)itAttach.next();
                                        if (log.shouldLog().debug()) {
                                            // The size only feeds the debug log, so a failing
                                            // getSize() is logged and the -1 is kept. Integer
                                            // division prints -1 as 0 kb and 2047 bytes as 1 kb.
                                            int size = -1;

                                            try {
                                                size = usedAttachPart.getSize();
                                            } catch (Exception e) {
                                                log.notice(e);
                                            }

                                            log.debug("XdsUtil found attachment, contType :" + usedAttachPart.getContentType() + ", contID :" + usedAttachPart.getContentId() + ", size :" + size / 1024 + ".kb" + ", search for hrefID :" + hrefID);
                                        }

                                        // Any attachment without a Content-ID aborts the whole
                                        // search, even one that comes before the matching
                                        // attachment.
                                        if (usedAttachPart.getContentId() != null && usedAttachPart.getContentId().length() != 0) {
                                            // the attachment Content-ID must be the href enclosed in '<' and '>'
                                            boolean missingStartEndHref = hrefID.equals(usedAttachPart.getContentId());
                                            // A Content-ID equal to the bare href means the angle
                                            // brackets are missing. This is treated as an error,
                                            // not as a match.
                                            if (missingStartEndHref) {
                                                throw new SException(SExceptionInfoXDS.IllegalAttachementContentIDMissingStartEnd, "href is '" + hrefID + "' but should be '<" + hrefID + ">'", log.getActIdent().toString());
                                            }

                                            // The comparison is an exact, case-sensitive string
                                            // match, including the angle brackets.
                                            if (usedAttachPart.getContentId().equals("<" + hrefID + ">")) {
                                                log.debug("XdsDoc attachmentForDocUUID found matching hrefID :" + usedAttachPart.getContentId() + ", return AttachmentPart....");
                                                // The buffer grows to the full attachment size. The
                                                // bytes are returned only after the copy finishes.
                                                ByteArrayOutputStream out = new ByteArrayOutputStream();

                                                try {
                                                    // The whole attachment stream is copied into memory.
                                                    // Any failure while copying becomes
                                                    // UnableToCopyDocumentAttachmentBuffer for this
                                                    // UUID.
                                                    FileSystemUtil.copyInOut(usedAttachPart.getDataHandler().getInputStream(), out);
                                                    // Returning here ends both loops, so later
                                                    // attachments and Documents are never examined.
                                                    return out.toByteArray();
                                                } catch (Exception e) {
                                                    throw new SException(SExceptionInfoXDS.UnableToCopyDocumentAttachmentBuffer, "for UUID :" + UUID, log.getActIdent().toString());
                                                }
                                            }
                                        } else {
                                            throw new SException(SExceptionInfoXDS.AttachmentPartContentIDisNull, "href is '" + hrefID + "', AttachmentPart.ContentID is null", log.getActIdent().toString());
                                        }
                                    }

                                    // When no attachment matched, execution falls back to the
                                    // outer loop and tries the next Document. If no later Document
                                    // matches, the exception after the loop is thrown.
                                    log.error("XdsDoc NO attachment found for href :" + hrefID + ", countAttachments :" + countAttachments);
                                } else {
                                    // An Include with an empty or absent href fails the whole
                                    // lookup instead of moving on to the next Document.
                                    throw new SException(SExceptionInfoXDS.IncludeHrefIsNull, log.getActIdent().toString());
                                }
                            }
                        } else {
                            log.trace("XdsDoc attachmentForDocUUID 'nlInculde == NULL OR nlInculde.getLength() == 0' for NS 'http://www.w3.org/2004/08/xop/include' and localName 'Include' -> decode Base64 from Document");
                            // Without an Include, the Document's first child node is taken as the
                            // Base64 text of the content.
                            if (elemDoc.getFirstChild() == null) {
                                throw new SException(SExceptionInfoXDS.UnableToDecodeB64Doc, "for UUID :" + UUID, log.getActIdent().toString());
                            }

                            // Only the first child node's value is used. Text split across several
                            // child nodes is not joined.
                            String doc = elemDoc.getFirstChild().getNodeValue();

                            try {
                                // The MIME decoder skips line breaks and other characters outside
                                // the Base64 alphabet. For example, "SGk=\r\n" decodes to the two
                                // bytes of "Hi", while bad padding raises
                                // IllegalArgumentException.
                                return Base64.getMimeDecoder().decode(doc);
                            } catch (IllegalArgumentException e) {
                                throw new SException(SExceptionInfoXDS.UnableToDecodeB64Doc, "for UUID :" + UUID, log.getActIdent().toString());
                            }
                        }
                    }
                }

                // Reached when no Document carried the UUID, or when every matching Document only
                // logged a missing attachment.
                throw new SException(SExceptionInfoXDS.IHE_XDSMissingDocument, "for UUID :" + UUID, log.getActIdent().toString());
            } else {
                log.debug("XdsDoc attachmentForDocUUID NodeList == NULL for NS 'urn:ihe:iti:xds-b:2007' and localName 'Document' return null");
                // The null return here is what attachmentForUUID leaves uncached.
                return null;
            }
        }
    }

    /**
     * Returns the first reference id that contains "^" + identifierType + "^". For example,
     * identifierType "X" matches "123^^^&1.2&ISO^X^^". errorIfNull is passed on to the tag read
     * and also decides whether a missing match throws or returns null.
     */
    public String getRefIdListValue(String identifierType, boolean errorIfNull, STL stl) throws SException {
        // With errorIfNull true, the read itself may already fail when the slot is missing, before
        // the search below runs.
        XdsValueStringList listV = T_RefIdList.read(this, errorIfNull);
        String refIdValue = null;
        // The caret on both sides prevents partial matches. For example, type "X" does not match
        // "1^^^&1.2&ISO^XY^^" because "^X^" is absent.
        String eqType = "^" + identifierType + "^";
        if (listV != null && listV.value() != null) {
            // The raw cast expects the list to hold strings. Each entry is cast as it is read.
            Iterator it = ((List)listV.value()).iterator();

            while(it.hasNext()) {
                String refId = (String)it.next();
                // Entries are checked in list order, and the marker may appear anywhere in the
                // entry.
                if (refId.indexOf(eqType) != -1) {
                    return refId;
                }
            }
        }

        if (errorIfNull) {
            // The exception context comes from the log's current identifier, or from this
            // document's id when no log is given.
            throw new SException(SExceptionInfoXDS.SpecificRefIdListValueNotFound, identifierType, stl != null ? stl.getActIdent().toString() : "XdsDoc :" + this.getId());
        } else {
            // refIdValue is never reassigned, so this path always returns null.
            return refIdValue;
        }
    }

}
