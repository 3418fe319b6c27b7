/*
 * Builds each claim structure (ElgaToken, consent query and retrieve, policy query) through the
 * OpenSAML builder registry that WSTrustLib.init() fills. It then passes each structure through
 * roundTrip: marshal to an element, serialize, reparse, unmarshal, drop the cached DOM and marshal
 * again. The second XML must be XMLUnit-identical to the first and the class must be unchanged.
 * Typed getters on the read-back object are then checked against the values set. The last test
 * instead builds a RequestSecurityToken DOM from a WSTrustContext and looks up the expected
 * elements by namespace and local name.
 */
package com.lanbelor.wstrust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.wstrust.claims.ActAs;
import com.lanbelor.wstrust.claims.ElgaClaims;
import com.lanbelor.wstrust.claims.elgatoken.*;
import com.lanbelor.wstrust.claims.tr.*;

import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.custommonkey.xmlunit.Diff;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.ws.wssecurity.SecurityTokenReference;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.schema.XSBooleanValue;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Each claim family is built through the builders WSTrustLib.init() registers, marshalled, read back
 * through the registered unmarshallers and marshalled again: the XML and the typed values must be the
 * same.
 */
public class ClaimsRoundTripTest {

    /**
     * Every helper looks up builders, marshallers and unmarshallers in the global OpenSAML
     * Configuration, so init must run before any test.
     */
    @BeforeClass
    public static void init() throws Exception {
        WSTrustLib.init();
    }

    /**
     * The cast to T is unchecked. A mismatch between the QName's builder and the receiving
     * variable shows up as a ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T build(QName name) {
        return (T) Configuration.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /**
     * The object built for name must be an XSString, or the cast throws ClassCastException.
     */
    private static <T extends XMLObject> T text(QName name, String value) {
        T o = build(name);
        ((org.opensaml.xml.schema.XSString) o).setValue(value);
        return o;
    }

    /**
     * The false flag selects the true/false lexical form rather than 1/0, so both marshalled
     * documents carry the same literal.
     */
    private static XSBooleanValue bool(boolean b) {
        return new XSBooleanValue(b, false);
    }

    /**
     * Reparsing the serialized text into a fresh namespace-aware document makes the unmarshaller
     * work from the text alone, not from the DOM the marshaller produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends XMLObject> T roundTrip(T o) throws Exception {
        Element e = WSTrustUtilities.toElement(o);
        String xml = XMLHelper.nodeToString(e);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element read = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        XMLObject back = Configuration.getUnmarshallerFactory().getUnmarshaller(read).unmarshall(read);
        assertEquals(o.getClass(), back.getClass());
        // Releasing the cached DOM of the whole tree forces toElement to marshal again from the
        // typed fields. If the DOM were kept, the second marshal could reuse it and the comparison
        // would prove nothing.
        back.releaseChildrenDOM(true);
        back.releaseDOM();
        String again = XMLHelper.nodeToString(WSTrustUtilities.toElement(back));
        // identical() is stricter than similar(): element order, prefixes and attribute values
        // must all match. The failure message carries the element name, the diff and both
        // documents.
        Diff diff = new Diff(xml, again);
        assertTrue(o.getElementQName() + ": " + diff + "\n" + xml + "\n" + again, diff.identical());
        return (T) back;
    }

    /**
     * Asserts exactly one entry, so a list that gained or lost items during the round trip fails
     * here.
     */
    private static XMLObject only(List<? extends XMLObject> l) {
        assertEquals(1, l.size());
        return l.get(0);
    }

    @Test
    public void elgaToken() throws Exception {
        ElgaToken t = build(ElgaToken.DEFAULT_ELEMENT_NAME);
        t.setStateID(text(StateID.DEFAULT_ELEMENT_NAME, "state-1"));
        IsOptOut opt = build(IsOptOut.DEFAULT_ELEMENT_NAME);
        opt.setValue(bool(true));
        t.setIsOptOut(opt);
        // Each row pairs a list element with its entry element. The loop builds them in row order,
        // and the setters below read the lists by index 0 to 4, so the rows must stay in the order
        // of those setters or the casts fail.
        QName[][] idLists = {
            { ServiceRestrictionList.DEFAULT_ELEMENT_NAME, ServiceRestriction.DEFAULT_ELEMENT_NAME },
            { ServiceOptOutList.DEFAULT_ELEMENT_NAME, ServiceOptOut.DEFAULT_ELEMENT_NAME },
            { ServiceDeletionList.DEFAULT_ELEMENT_NAME, ServiceDeletion.DEFAULT_ELEMENT_NAME },
            { DocumentRestrictionList.DEFAULT_ELEMENT_NAME, DocumentRestriction.DEFAULT_ELEMENT_NAME },
            { DocumentDeletionList.DEFAULT_ELEMENT_NAME, DocumentDeletion.DEFAULT_ELEMENT_NAME } };
        List<XMLObject> lists = new ArrayList<XMLObject>();
        for (QName[] q : idLists) {
            org.opensaml.xml.ElementExtensibleXMLObject list = build(q[0]);
            XMLObject entry = build(q[1]);
            // setId is called reflectively because entries are held as plain XMLObject. The id is
            // the entry's local name plus "-7", for example ServiceOptOut-7.
            entry.getClass().getMethod("setId", String.class).invoke(entry, q[1].getLocalPart() + "-7");
            list.getUnknownXMLObjects().add(entry);
            lists.add(list);
        }
        t.setServiceRestrictionList((ServiceRestrictionList) lists.get(0));
        t.setServiceOptOutList((ServiceOptOutList) lists.get(1));
        t.setServiceDeletionList((ServiceDeletionList) lists.get(2));
        t.setDocumentRestrictionList((DocumentRestrictionList) lists.get(3));
        t.setDocumentDeletionList((DocumentDeletionList) lists.get(4));
        ProviderRestrictionList prl = build(ProviderRestrictionList.DEFAULT_ELEMENT_NAME);
        ProviderRestriction pr = build(ProviderRestriction.DEFAULT_ELEMENT_NAME);
        pr.setProviderID("1.2.40.0.34.99");
        pr.setDays(14);
        prl.getUnknownXMLObjects().add(pr);
        t.setProviderRestrictionList(prl);
        SignedDocumentList sdl = build(SignedDocumentList.DEFAULT_ELEMENT_NAME);
        SignedDocument sd = build(SignedDocument.DEFAULT_ELEMENT_NAME);
        // A fixed UTC instant. It is compared after the round trip by millis, so a different time
        // zone on the parsed value does not fail the test.
        DateTime created = new DateTime(2020, 5, 17, 10, 30, 0, 0, DateTimeZone.UTC);
        sd.setId("doc-1");
        sd.setCreationDateTime(created);
        sdl.getUnknownXMLObjects().add(sd);
        t.setSignedDocumentList(sdl);
        t.setSignedDocData(text(SignedDocData.DEFAULT_ELEMENT_NAME, "c2lnbmVk"));

        // The DocumentRestriction and DocumentDeletion entries are not read back below; they are
        // checked only by the XML comparison inside roundTrip.
        ElgaToken back = roundTrip(t);

        assertEquals("state-1", back.getStateID().getValue());
        assertEquals(Boolean.TRUE, back.getIsOptOut().getValue().getValue());
        assertEquals("ServiceOptOut-7", ((ServiceOptOut) only(back.getServiceOptOutList().getUnknownXMLObjects())).getId());
        assertEquals("ServiceDeletion-7", ((ServiceDeletion) only(back.getServiceDeletionList().getUnknownXMLObjects())).getId());
        assertEquals("ServiceRestriction-7", ((ServiceRestriction) only(back.getServiceRestrictionList().getUnknownXMLObjects())).getId());
        ProviderRestriction prBack = (ProviderRestriction) only(back.getProviderRestrictionList().getUnknownXMLObjects());
        assertEquals("1.2.40.0.34.99", prBack.getProviderID());
        assertEquals(Integer.valueOf(14), prBack.getDays());
        SignedDocument sdBack = (SignedDocument) only(back.getSignedDocumentList().getUnknownXMLObjects());
        assertEquals("doc-1", sdBack.getId());
        assertEquals(created.getMillis(), sdBack.getCreationDateTime().getMillis());
        assertEquals("c2lnbmVk", back.getSignedDocData().getValue());
    }

    @Test
    public void consentQueryAndRetrieve() throws Exception {
        ConsentQuery cq = build(ConsentQuery.DEFAULT_ELEMENT_NAME);
        cq.setStatusID(text(StateID.DEFAULT_ELEMENT_NAME, "state-3"));
        cq.setPatientID(text(PatientID.DEFAULT_ELEMENT_NAME, "pat-2"));
        ReturnConsentData rcd = build(ReturnConsentData.DEFAULT_ELEMENT_NAME);
        rcd.setValue(bool(true));
        cq.setReturnConsentData(rcd);
        ReturnSignedDoc rsd = build(ReturnSignedDoc.DEFAULT_ELEMENT_NAME);
        rsd.setValue(bool(false));
        cq.setReturnSignedDoc(rsd);
        // Only the two text ids are read back; the ReturnConsentData and ReturnSignedDoc flags are
        // checked through the XML comparison alone.
        ConsentQuery cqBack = roundTrip(cq);
        assertEquals("pat-2", cqBack.getPatientID().getValue());
        assertEquals("state-3", cqBack.getStatusID().getValue());

        ConsentRetrieve cr = build(ConsentRetrieve.DEFAULT_ELEMENT_NAME);
        cr.setPatientID(text(PatientID.DEFAULT_ELEMENT_NAME, "pat-3"));
        SignedDocument sd = build(SignedDocument.DEFAULT_ELEMENT_NAME);
        sd.setId("doc-9");
        cr.setSignedDocument(sd);
        // ConsentRetrieve holds a single SignedDocument rather than a list, so its id is read
        // directly from the round-tripped object.
        assertEquals("doc-9", roundTrip(cr).getSignedDocument().getId());
    }

    @Test
    public void policyQuery() throws Exception {
        PolicyQuery pq = build(PolicyQuery.DEFAULT_ELEMENT_NAME);
        ReturnAll ra = build(ReturnAll.DEFAULT_ELEMENT_NAME);
        ra.setValue(bool(false));
        pq.setReturnAll(ra);
        PolicySetIdList psl = build(PolicySetIdList.DEFAULT_ELEMENT_NAME);
        PolicySetId ps = build(PolicySetId.DEFAULT_ELEMENT_NAME);
        ps.setId("ps-1");
        ps.setReturnHistory(true);
        psl.getUnknownXMLObjects().add(ps);
        pq.setPolicySetIdList(psl);
        PolicyIdList pl = build(PolicyIdList.DEFAULT_ELEMENT_NAME);
        PolicyId p = build(PolicyId.DEFAULT_ELEMENT_NAME);
        p.setId("p-1");
        pl.getUnknownXMLObjects().add(p);
        pq.setPolicyIdList(pl);

        // The ReturnAll flag is not read back and is covered only by the XML comparison.
        PolicyQuery back = roundTrip(pq);

        PolicySetId psBack = (PolicySetId) only(back.getPolicySetIdList().getUnknownXMLObjects());
        assertEquals("ps-1", psBack.getId());
        assertTrue(psBack.isReturnHistory());
        assertEquals("p-1", ((PolicyId) only(back.getPolicyIdList().getUnknownXMLObjects())).getId());
    }

    @Test
    public void requestSecurityTokenWithPolicyQuery() throws Exception {
        // The context describes a validate request for a treatment assertion with one claim, a
        // claims dialect, an ActAs token reference and a policy query as validate target. No round
        // trip is done here; only the built DOM is inspected.
        WSTrustContext ctx = new WSTrustContext();
        ctx.setRequestType(WSTClaimTSConstants.URI_RequestTypeValidate);
        ctx.setTokenType(WSTClaimTSConstants.URI_TokenType_TREATMENT_ASSERTION);
        ElgaClaims claims = new ElgaClaims();
        claims.add(WSTClaimTSConstants.URI_RequestedRole, WSTClaimTSConstants.URI_DT_AnyURI, "urn:role:doctor");
        ctx.setClaims(claims);
        ctx.setDialect("urn:test:claims");
        ctx.setActAsWSSEReference(URI.create("#assertion-2"));
        final PolicySetIdContainer psc = new PolicySetIdContainer();
        psc.setId("ps-2");
        // The adapter returns one policy set and an empty policy id list. The empty list must
        // produce no PolicyIdList element at all, as the last assertion checks.
        ctx.setValidateTarget(new PolicyQueryAdapter() {
            public boolean isReturnAll() { return true; }
            public List<PolicySetIdContainer> getPolicySetIdList() { return Collections.singletonList(psc); }
            public List<PolicyIdContainer> getPolicyIdList() { return Collections.emptyList(); }
        });

        Element rst = new RequestSecurityToken(ctx).buildDOM();

        assertEquals("RequestSecurityToken", rst.getLocalName());
        // Claim and policy elements share the namespace of StateID. item(0) returns null when no
        // such element exists, so a missing element surfaces as a NullPointerException rather than
        // an assertion failure.
        String ts = StateID.DEFAULT_ELEMENT_NAME.getNamespaceURI();
        Element claim = (Element) rst.getElementsByTagNameNS(ts, "ClaimType").item(0);
        assertEquals(WSTClaimTSConstants.URI_RequestedRole.toString(), claim.getAttribute("Uri"));
        assertEquals("urn:role:doctor", claim.getTextContent());
        Element ref = (Element) rst.getElementsByTagNameNS(SecurityTokenReference.ELEMENT_NAME.getNamespaceURI(), "Reference").item(0);
        assertEquals("#assertion-2", ref.getAttribute("URI"));
        // The ActAs element must exist in the WS-Trust 1.4 namespace.
        assertNotNull(rst.getElementsByTagNameNS(ActAs.WST14_NS, "ActAs").item(0));
        Element psid = (Element) rst.getElementsByTagNameNS(ts, "PolicySetId").item(0);
        assertEquals("ps-2", psid.getAttribute("id"));
        assertEquals(0, rst.getElementsByTagNameNS(ts, "PolicyIdList").getLength());
    }
}
