package com.lanbelor.atna.client.serializer;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditActiveParticipant;
import com.lanbelor.audit.client.AuditCodeSystem;
import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.audit.client.AuditEventIdentification;
import com.lanbelor.audit.client.AuditParticipantObjectDescription;
import com.lanbelor.audit.client.AuditParticipantObjectDescriptionSOPClass;
import com.lanbelor.audit.client.AuditParticipantObjectDetail;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditSourceIdentification;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extends the {@link AuditSerializer} with serializing audit
 * objects into xml {@link Document} objects.
 * 
 */
class AuditSerializerXml extends AuditSerializer {

    /**
     * Builder for xml documents.
     */
    private static DocumentBuilderFactory builder = DocumentBuilderFactory.newInstance();

    /** Initialize the {@link #builder} DocumentBuilderFactory. */
    static {
        builder.setValidating(false);
        // Namespace awareness is set on the shared factory, but the elements below are created
        // without a namespace.
        builder.setNamespaceAware(true);
    }

    /**
     * Serialize an audit object into an xml document.
     * 
     * @param audit
     *            The audit object to be serialized.
     * @param stl
     *            The translog log helper.
     * @return The xml document with the {@code AuditMessage} root element.
     * @throws SException
     */
    public Document serialize2Xml(Audit audit, STL stl) throws SException {
        stl.startPart(getClass(), "serializeAudit2Xml");
        Document xml = null;
        try {
            xml = builder.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e1) {
            throw new SException(SExceptionInfoSoap.UnableToCreateXml, e1.getMessage(), stl.getActIdent().toString(), e1);
        }
        try {
            Element root = xml.createElement("AuditMessage");
            xml.appendChild(root);

            // Each writer appends its elements directly to the root, so the call order is the
            // child order in the output: EventIdentification, ActiveParticipant,
            // AuditSourceIdentification, then ParticipantObjectIdentification. Reordering these
            // calls reorders the document.
            writeEventIdentification(audit, root, stl);
            writeActiveParticipant(audit, root, stl);
            writeSourceIdentification(audit, root, stl);
            writeParticipantObjectIdentification(audit, root, stl);

            return xml;
        } finally {
            // The part is stopped even when a writer throws, keeping the log parts balanced.
            stl.stopActPart();
        }
    }

    /**
     * Serialize an audit object into byte array.
     * 
     * @param audit
     *            The audit object to be serialized.
     * @param stl
     *            The translog log helper.
     * @return The byte array written with the {@link Audit#bufferEncoding()}
     *         encoding.
     * @throws SException
     */
    @Override
    public byte[] serialize2ByteA(Audit audit, STL stl) throws SException {
        stl.startPart(getClass(), "serialize2ByteA");
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // serialize2Xml opens and closes its own nested part inside this one.
            write2Stream(serialize2Xml(audit, stl), stl, audit.bufferEncoding(), out);
            // The buffer is read only after the transform has written the whole document.
            return out.toByteArray();
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Serialize an Audit message into a stream.
     * 
     * @param audit
     *            The audit object to be serialized to the {@code out} parameter.
     * @param stl
     *            For logging / stopwatch supporting.
     * @param out
     *            The output stream where the {@code audit} should be written.
     * @throws SException
     */
    @Override
    public void serialize2Stream(Audit audit, STL stl, OutputStream out) throws SException {
        stl.startPart(getClass(), "serialize2ByteA");
        try {
            // The caller owns the stream; it is neither flushed nor closed here.
            write2Stream(serialize2Xml(audit, stl), stl, audit.bufferEncoding(), out);
        } finally {
            stl.stopActPart();
        }
    }

    /**
     * Write provided audit xml document into an output stream.
     * 
     * @param xml
     *            The audit document to be written to the {@code out} stream.
     * @param stl
     *            The translog log helper.
     * @param encoding
     *            Used to set transformer buffer encoding property. No set if
     *            null or empty.
     * @param out
     *            The output stream for the write.
     * @throws SException
     */
    private void write2Stream(Document xml, STL stl, String encoding, OutputStream out) throws SException {
        Source source = new DOMSource(xml);
        Result result = new StreamResult(out);
        try {
            // A fresh factory and transformer are created on every call, so no transformer is
            // shared between calls.
            final Transformer xformer = TransformerFactory.newInstance().newTransformer();
            // With no encoding set, the transformer uses its default for XML output, which is
            // UTF-8. Callers reading the bytes back must use the same encoding that was passed in
            // here.
            if (encoding != null && encoding.length() > 0) {
                if (stl.shouldLog().trace()) {
                    stl.trace("write2Stream - set buffer encoding to :" + encoding);
                }
                xformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            } else if (stl.shouldLog().trace()) {
                stl.trace("write2Stream - set NO specific buffer encoding");
            }

            // Indenting adds whitespace text between elements, so the serialized bytes are not a
            // compact form of the document.
            xformer.setOutputProperty(OutputKeys.INDENT, "yes");
            xformer.transform(source, result);
        } catch (Exception e) {
            throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToByteArray, e.getMessage(), stl
                    .getActIdent().toString(), e);
        }
    }

    /**
     * Write/Add an {@code EventIdentification} object from the {@code audit} to
     * the {@code parent} xml {@link Element}.<br/>
     * The values are mapped through the {@code getDataMapValue} method.
     * 
     * @param audit
     *            The audit where the {@code EventIdentification} object comes from.
     * @param parent
     *            The parent {@link Element} where the {@code EventIdentification} is written
     *            to.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeEventIdentification(Audit audit, Element parent, STL stl) throws SException {
        final AuditEventIdentification ident = audit.getEventIdentification();
        // A missing event identification only logs a warning; the document is still produced
        // without an EventIdentification element.
        if (ident != null) {
            if (stl.shouldLog().trace()) {
                stl.trace("write EventIdentification");
            }
            final Element event = parent.getOwnerDocument().createElement("EventIdentification");
            parent.appendChild(event);

            String actionCode = ident.getEventActionCode();
            if (actionCode != null) {
                event.setAttribute("EventActionCode", getDataMapValue(actionCode, audit, stl));
            }

            final Date date = ident.getEventDateTime();
            if (date != null) {
                // The date is converted to UTC before printing, so Joda's ISO 8601 output carries
                // millisecond precision and a "Z" zone designator regardless of the JVM default
                // zone.
                event.setAttribute("EventDateTime", new DateTime(date).toDateTime(DateTimeZone.UTC).toString());
            }

            String outcome = ident.getEventOutcomeIndicator();
            if (outcome != null) {
                event.setAttribute("EventOutcomeIndicator", getDataMapValue(outcome, audit, stl));
            }
            // A null EventID writes nothing, because writeCodeValue returns early on null.
            writeCodeValue(audit, ident.getEventID(), event, "EventID", stl);

            List<AuditCodeValue> eventTypeCodes = ident.getEventTypeCodes();
            // The event type code list must not be null; an empty list writes no EventTypeCode
            // elements.
            for (AuditCodeValue cv : eventTypeCodes) {
                writeCodeValue(audit, cv, event, "EventTypeCode", stl);
            }
        } else {
            stl.warn("AuditEventIdentification should not be null in AuditBase");
        }
    }

    /**
     * Write/Add an {@code AuditSourceIdentification} object from the {@code audit} to
     * the {@code parent} xml {@link Element}.
     * 
     * @param audit
     *            The audit where the {@code AuditSourceIdentification} object comes from.
     * @param parent
     *            The parent {@link Element} where the {@code AuditSourceIdentification} is written
     *            to.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeSourceIdentification(Audit audit, Element parent, STL stl) throws SException {
        final List<AuditSourceIdentification> idents = audit.getSourceIdentifications();
        // A null or empty source list only logs a warning, and no AuditSourceIdentification
        // element is written.
        if (idents != null && idents.size() > 0) {
            if (stl.shouldLog().trace()) {
                stl.trace("write '" + idents.size() + "' AuditSourceIdentification");
            }
            for (AuditSourceIdentification ident : idents) {
                final Element identElem = parent.getOwnerDocument().createElement("AuditSourceIdentification");
                parent.appendChild(identElem);

                // Source type codes are written in one of two forms depending on the specializer.
                // DCM writes only the first entry's code as a "code" attribute and drops the rest.
                // IHE writes one AuditSourceTypeCode child per entry. Any other specializer writes
                // neither.
                if (getUsedSpesializer().specializer() == AuditSpecializer.DCM) {
                    List<AuditCodeValue> sourceTypeCodes = ident.getAuditSourceTypeCodes();
                    if (sourceTypeCodes != null && sourceTypeCodes.size() > 0) {
                        identElem.setAttribute("code", getDataMapValue(sourceTypeCodes.get(0).getCode(), audit, stl));
                    }
                }
                String eid = ident.getAuditEnterpriseSiteID();
                if (eid != null) {
                    identElem.setAttribute("AuditEnterpriseSiteID", getDataMapValue(eid, audit, stl));
                }
                String aid = ident.getAuditSourceID();
                if (aid != null) {
                    identElem.setAttribute("AuditSourceID", getDataMapValue(aid, audit, stl));
                }

                if (getUsedSpesializer().specializer() == AuditSpecializer.IHE) {
                    // In the IHE branch the source type code list is iterated without a null
                    // check, so it must not be null there.
                    List<AuditCodeValue> sourceTypeCodes = ident.getAuditSourceTypeCodes();
                    for (AuditCodeValue cv : sourceTypeCodes) {
                        writeCodeValue(audit, cv, identElem, "AuditSourceTypeCode", stl);
                    }
                }
            }
        } else {
            stl.warn("AuditSourceIdentification list should not be null or empty");
        }
    }

    /**
     * Write/Add an {@code ActiveParticipant} object from the {@code audit} to
     * the {@code parent} xml {@link Element}.
     * 
     * @param audit
     *            The audit where the {@code ActiveParticipant} object comes from.
     * @param parent
     *            The parent {@link Element} where the {@code ActiveParticipant} is written
     *            to.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeActiveParticipant(Audit audit, Element parent, STL stl) throws SException {
        final List<AuditActiveParticipant> parts = audit.getActiveParticipants();
        // A null or empty participant list only logs a warning, and no ActiveParticipant element
        // is written.
        if (parts != null && parts.size() > 0) {
            if (stl.shouldLog().trace()) {
                stl.trace("write '" + parts.size() + "' ActiveParticipants");
            }
            for (AuditActiveParticipant part : parts) {
                Element activePart = parent.getOwnerDocument().createElement("ActiveParticipant");
                parent.appendChild(activePart);

                String val = part.getUserID();
                if (val != null) {
                    activePart.setAttribute("UserID", getDataMapValue(val, audit, stl));
                }
                val = part.getAlternativeUserID();
                if (val != null) {
                    activePart.setAttribute("AlternativeUserID", getDataMapValue(val, audit, stl));
                }
                val = part.getUserName();
                if (val != null) {
                    activePart.setAttribute("UserName", getDataMapValue(val, audit, stl));
                }
                // UserIsRequestor is always written, using the string form of the flag mapped
                // through getDataMapValue, even when the other participant attributes are absent.
                activePart.setAttribute("UserIsRequestor", getDataMapValue(part.userIsRequestor() + "", audit, stl));

                // NetworkAccessPointID
                val = part.getNetworkAccessPointID();
                if (val != null) {
                    activePart.setAttribute("NetworkAccessPointID", getDataMapValue(val, audit, stl));
                }

                String ac = part.getNetworkAccessPointTypeCode();
                if (ac != null) {
                    activePart.setAttribute("NetworkAccessPointTypeCode", getDataMapValue(ac, audit, stl));
                }
                List<AuditCodeValue> roleCodes = part.getRoleIDCodes();
                // The role code list must not be null; each entry becomes its own RoleIDCode
                // child.
                for (AuditCodeValue cv : roleCodes) {
                    writeCodeValue(audit, cv, activePart, "RoleIDCode", stl);
                }
            }
        } else {
            stl.warn("ActiveParticipant list should not be null or empty");
        }
    }

    /**
     * Write/Add an {@code ParticipantObjectIdentification} object from the
     * {@code audit} to the {@code parent} xml {@link Element}.
     * 
     * @param audit
     *            The audit where the {@code ParticipantObjectIdentification} object comes from.
     * @param parent
     *            The parent {@link Element} where the {@code ParticipantObjectIdentification} is written to.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeParticipantObjectIdentification(Audit audit, Element parent, STL stl) throws SException {
        final List<AuditParticipantObjectIdentification> parts = audit.getParticipantObjectIndentifications();
        if (parts != null && parts.size() > 0) {
            for (AuditParticipantObjectIdentification part : parts) {
                if (stl.shouldLog().trace()) {
                    stl.trace("write '" + parts.size() + "' ParticipantObjectIdentifications");
                }
                // An identification with no checkShouldAddValue is always written. If one is set
                // and getDataMapValue maps it to null, the whole ParticipantObjectIdentification
                // is skipped, including its details and descriptions.
                if (part.checkShouldAddValue() != null) {
                    String checkAddValue = getDataMapValue(part.checkShouldAddValue(), audit, stl);
                    stl.debug("AuditParticipantObjectIdentification.checkShouldAddValue '" + part.checkShouldAddValue()
                            + "' value is :" + checkAddValue);
                    if (checkAddValue == null) {
                        stl.info("AuditParticipantObjectIdentification.checkShouldAddValue is NULL - do not add AuditParticipantObjectIdentification");
                        continue;
                    }
                }
                Element partObjId = parent.getOwnerDocument().createElement("ParticipantObjectIdentification");
                parent.appendChild(partObjId);

                String val = part.getParticipantObjectID();
                if (val != null) {
                    partObjId.setAttribute("ParticipantObjectID", getDataMapValue(val, audit, stl));
                }

                String pot = part.getParticipantObjectTypeCode();
                if (pot != null) {
                    partObjId.setAttribute("ParticipantObjectTypeCode", getDataMapValue(pot + "", audit, stl));
                }
                String por = part.getParticipantObjectTypeCodeRole();
                if (por != null) {
                    partObjId.setAttribute("ParticipantObjectTypeCodeRole", getDataMapValue(por + "", audit, stl));
                }
                String pod = part.getParticipantObjectDataLifeCycle();
                if (pod != null) {
                    partObjId.setAttribute("ParticipantObjectDataLifeCycle", getDataMapValue(pod, audit, stl));
                }

                val = part.getParticipantObjectSensitivity();
                if (val != null) {
                    partObjId.setAttribute("ParticipantObjectSensitivity", getDataMapValue(val, audit, stl));
                }

                // IDTypeCode is appended before Name, Query, Detail and Description, so it always
                // comes first among the children.
                writeCodeValue(audit, part.getParticipantObjectIDTypeCode(), partObjId, "ParticipantObjectIDTypeCode",
                        stl);
                String partObjNameStr = part.getParticipantObjectName();
                String query = part.getParticipantObjectQuery();

                // Both elements are still written when both are set; this only warns, so the
                // output then holds a Name followed by a Query.
                if (query != null && partObjNameStr != null) {
                    stl.warn("ParticipantObjectName and ParticipantObjectQuery not null - this will violate the schema");
                }
                if (partObjNameStr != null) {
                    Element partObjName = parent.getOwnerDocument().createElement("ParticipantObjectName");
                    partObjId.appendChild(partObjName);
                    partObjName.setTextContent(getDataMapValue(partObjNameStr, audit, stl));
                }

                if (query != null) {
                    Element queryElem = parent.getOwnerDocument().createElement("ParticipantObjectQuery");
                    partObjId.appendChild(queryElem);
                    queryElem.setTextContent(getDataMapValue(query, audit, stl));
                }

                final List<AuditParticipantObjectDetail> details = part.getParticipantObjectDetails();
                if (details != null) {
                    for (AuditParticipantObjectDetail detail : details) {
                        // A detail element is appended even when both type and value are null,
                        // producing an empty ParticipantObjectDetail.
                        Element detailElem = parent.getOwnerDocument().createElement("ParticipantObjectDetail");
                        partObjId.appendChild(detailElem);
                        if (detail.getType() != null) {
                            detailElem.setAttribute("type", getDataMapValue(detail.getType(), audit, stl));
                        }
                        if (detail.getValue() != null) {
                            detailElem.setAttribute("value", getDataMapValue(detail.getValue(), audit, stl));
                        }
                    }
                }

                writeAuditParticipantObjectDescription(part.getParticipantObjectDescriptions(), partObjId, stl);
            }
        } else {
            // An empty or missing identification list is logged only at debug level, unlike the
            // warnings for the other sections.
            stl.debug("ParticipantObjectIdentification list should not be null or empty");
        }
    }

    /**
     * Write/Add the {@code ParticipantObjectDescription} objects ({@code dscs})
     * to the {@code parent} xml {@link Element}.
     * 
     * @param dscs
     *            The {@link AuditParticipantObjectDescription} list where the
     *            {@link AuditParticipantObjectDescription} objects will be read.
     * @param parent
     *            The parent {@link Element} where the {@code ParticipantObjectDescription} is
     *            written to.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeAuditParticipantObjectDescription(List<AuditParticipantObjectDescription> dscs, Element parent,
            STL stl) throws SException {
        // A null description list writes nothing; an empty one does the same.
        if (dscs == null) {
            return;

        }
        for (AuditParticipantObjectDescription dsc : dscs) {
            Element partObjDsc = parent.getOwnerDocument().createElement("ParticipantObjectDescription");
            parent.appendChild(partObjDsc);

            // Unlike the other writers, description values are written as given and not passed
            // through getDataMapValue. The accession, mpps, soapClass and instances lists must all
            // be non-null.
            final List<String> accs = dsc.accession();
            for (String acc : accs) {
                Element acce = partObjDsc.getOwnerDocument().createElement("Accession");
                partObjDsc.appendChild(acce);
                acce.setAttribute("Number", acc);
            }
            final List<String> mppss = dsc.mpps();
            for (String mpps : mppss) {
                Element acce = partObjDsc.getOwnerDocument().createElement("MPPS");
                partObjDsc.appendChild(acce);
                acce.setAttribute("UID", mpps);
            }
            final List<AuditParticipantObjectDescriptionSOPClass> soapClasses = dsc.soapClass();
            for (AuditParticipantObjectDescriptionSOPClass soap : soapClasses) {
                Element acce = partObjDsc.getOwnerDocument().createElement("SOPClass");
                partObjDsc.appendChild(acce);

                acce.setAttribute("UID", soap.uid());
                // NumberOfInstances comes from numberOfInstances(), not from the size of the
                // instance list written below, so the two can disagree.
                acce.setAttribute("NumberOfInstances", soap.numberOfInstances() + "");

                final List<String> instances = soap.instances();
                for (String inst : instances) {
                    Element ie = acce.getOwnerDocument().createElement("Instance");
                    acce.appendChild(ie);
                    ie.setAttribute("UID", inst);
                }
            }
        }
    }

    /**
     * Write/Add an {@code codeValue} object as a xml {@link Element} to the
     * {@code parent} xml {@link Element}.<br/>
     * The values are mapped through the {@code getDataMapValue} method.
     * 
     * @param audit
     *            The audit where the {@code codeValue} object comes from.
     * @param codeValue
     *            The code value to be written.
     * @param parent
     *            The parent {@link Element} where the code value element is
     *            written to.
     * @param codeElemName
     *            The xml qualified name of the code value element.
     * @param stl
     *            The translog log helper.
     * @throws SException
     */
    private void writeCodeValue(Audit audit, AuditCodeValue codeValue, Element parent, String codeElemName, STL stl)
            throws SException {
        // A null code value produces no element at all, rather than an empty one.
        if (codeValue == null) {
            return;
        }
        final Element codeValueElem = parent.getOwnerDocument().createElement(codeElemName);
        parent.appendChild(codeValueElem);

        String code = codeValue.getCode();
        if (code != null) {

            code = getDataMapValue(code, audit, stl);
            // The attribute name for the code comes from the specializer, so it can differ between
            // output flavours.
            codeValueElem.setAttribute(getUsedSpesializer().getCodeValueAttribute(), code);
        }
        String display;
        AuditCodeSystem cs = codeValue.getCodeSystem();
        if (cs != null) {
            String csOid = cs.getCodeSystem();
            // DCM output leaves out the codeSystem attribute but still writes codeSystemName, so a
            // DCM code element carries at most the code, codeSystemName, displayName and
            // originalText.
            if (csOid != null && getUsedSpesializer().specializer() != AuditSpecializer.DCM) {
                codeValueElem.setAttribute("codeSystem", getDataMapValue(csOid, audit, stl));
            }
            String csName = cs.getCodeSystemName();
            if (csName != null) {
                codeValueElem.setAttribute("codeSystemName", getDataMapValue(csName, audit, stl));
            }
        }

        display = codeValue.getDisplayName();
        if (display != null) {
            // The mapped value is kept in display so the DCM originalText fallback below reuses
            // it.
            display = getDataMapValue(display, audit, stl);
            codeValueElem.setAttribute("displayName", display);
        }

        if (getUsedSpesializer().specializer() == AuditSpecializer.DCM) {
            String orgTxt = codeValue.getOriginalText();
            if (orgTxt != null) {
                codeValueElem.setAttribute("originalText", getDataMapValue(orgTxt, audit, stl));
            } else {
                stl.debug("DCM audit schema requires originalText but originalText is null - use [display != null ? display : code] as originalText");
                // Under DCM the originalText attribute is always written. The fallback uses the
                // already mapped displayName, or else the mapped code, because both variables were
                // reassigned above. For example, with no originalText or displayName and a code
                // that maps to "Y", originalText becomes "Y".
                codeValueElem.setAttribute("originalText", (display != null ? display : code));
            }
        }
    }
}
