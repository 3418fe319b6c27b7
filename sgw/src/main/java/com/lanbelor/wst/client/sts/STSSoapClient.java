/*
 * Talks WS-Trust to a security token service. Each public call has STSRstRstrClient build a
 * RequestSecurityToken element; send wraps the call in a logged communication part, posts it
 * through SusiSoapClient and returns the answer body as a standalone DOM document. Issue answers
 * are scanned for SAML 2 assertions, which are copied into fresh documents before wrapping, while
 * validate answers are judged by their status code. All instances share one static flag, so the
 * WS-Trust library is initialized once before the first request is built.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTrustLib;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * STSSoapClient - sends the WS-Trust requests built by {@link STSRstRstrClient} as SOAP 1.2 messages (SusiSoapClient)
 * to the STS endpoint (WSE) and reads its answers. The input assertions go into the wsse:Security header.
 * Issued assertions are taken from wst:RequestedSecurityToken, a validation from wst:Status/wst:Code.
 * A SOAP fault with the subcode wst:FailedAuthentication is a denial (SExceptionInfoEnforce.AccessDenied).
 */
public class STSSoapClient {

    public static final String WST_NS = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
    public static final String SAML2_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
    public static final String STATUS_VALID = WST_NS + "/status/valid";
    public static final QName FAULT_FAILED_AUTHENTICATION = new QName(WST_NS, "FailedAuthentication");

    /**
     * Read and written only inside the synchronized initWSTrustLib, which makes the check followed
     * by init atomic across threads.
     */
    private static boolean wsTrustLibInitialized = false;

    private final WSE wse;
    private final Element[] inputAssertions;
    private final STL stl;
    private final SusiTransactionData data;
    private final STSRstRstrClient rstClient = new STSRstRstrClient();

    public STSSoapClient(WSE wse, Element[] inputAssertions, STL stl, SusiTransactionData data) throws SException {
        // Initialization comes first, so a failure aborts construction before any request can be
        // built.
        initWSTrustLib();
        this.wse = wse;
        this.inputAssertions = inputAssertions;
        this.stl = stl;
        this.data = data;
    }

    /**
     * registers the WS-Trust claim elements with OpenSAML once, before the first request is built
     */
    private static synchronized void initWSTrustLib() throws SException {
        if (wsTrustLibInitialized)
            return;
        try {
            WSTrustLib.init();
        } catch (ConfigurationException e) {
            throw new SException(SExceptionInfo.UnexpectedError, "WSTrustLib.init() failed :" + e.getMessage(), "STSSoapClient", e);
        }
        // Set only after init has succeeded, so a failed init is tried again by the next
        // constructor call.
        wsTrustLibInitialized = true;
    }

    public WrappedSAMLAssertion issueHCP(String role, DateTime created, DateTime expires) throws SException {
        stl.debug("issueHCP role :" + role + " using " + wse.url());
        // issue may return several assertions; only the first is returned, and an empty result
        // throws NoAssertionInRSTR.
        return firstAssertion(issue(rstClient.createIssueHCPElem(role, created, expires)));
    }

    public WrappedSAMLAssertion issueGenericAssertion(String tokenType, DateTime created, DateTime expires) throws SException {
        stl.debug("issueGenericAssertion tokenType :" + tokenType + " using " + wse.url());
        return firstAssertion(issue(rstClient.createIssueGenericElem(tokenType, created, expires)));
    }

    /**
     * @return the assertions of the RSTR(C), may be empty
     */
    public List<WrappedSAMLAssertion> issueGenericTreatment(String patientID, String callingService, String action,
            String callingFacade, String communities, String tokenType, String actAsAssertionID) throws SException {
        // A null tokenType stays a null URI; a malformed one is reported as WrongUriSyntaxForRST
        // before anything is sent.
        URI tokenTypeUri = null;
        if (tokenType != null) {
            try {
                tokenTypeUri = new URI(tokenType);
            } catch (URISyntaxException e) {
                throw new SException(SExceptionInfoWST.WrongUriSyntaxForRST, "tokenType :" + tokenType, "STSSoapClient", e);
            }
        }
        // the ActAs reference points at the input assertion of the wsse:Security header
        String actAs = actAsAssertionID;
        // Examples: "abc" becomes "#abc", "#abc" stays as it is, and null or "" pass through
        // unchanged.
        if (actAs != null && actAs.length() > 0 && !actAs.startsWith("#"))
            actAs = "#" + actAs;
        stl.debug("issueGenericTreatment tokenType :" + tokenType + ", patient :" + patientID + " using " + wse.url());
        return issue(rstClient.createIssueGenericTreatmentElem(patientID, callingService, action, callingFacade,
                communities, tokenTypeUri, actAs));
    }

    /**
     * throws an SException unless the STS answers with the status valid
     */
    public void validateAssertion(URI tokenType, Assertion assertion) throws SException {
        stl.debug("validateAssertion id :" + assertion.getID() + " tokenType :" + tokenType + " using " + wse.url());
        // The copy keeps the caller's assertion DOM in its own document while the RST is built.
        Element rst = rstClient.createValidateAssertionElem(tokenType, detachedCopy(assertion));
        Document rsp = send(rst, "Validate");
        Element code = firstElement(rsp, WST_NS, "Code");
        Element reason = firstElement(rsp, WST_NS, "Reason");
        // A missing wst:Code gives a null status, which never equals STATUS_VALID and so is
        // rejected like any other status.
        String status = code == null ? null : code.getTextContent().trim();
        if (!STATUS_VALID.equals(status))
            throw new SException(SExceptionInfoSTS.AssertionNotValid, "status :" + status
                    + (reason == null ? "" : ", reason :" + reason.getTextContent()), wse.url());
        stl.debug("assertion '" + assertion.getID() + "' is valid");
    }

    /**
     * The RST takes the assertion object; marshalling moves an assertion's cached DOM into the RST, so a copy
     * is sent and the caller's element stays where it is.
     */
    private Assertion detachedCopy(Assertion assertion) throws SException {
        // Without a cached DOM there is nothing that marshalling could move, so the object is used
        // as it is.
        if (assertion.getDOM() == null)
            return assertion;
        // Copying into a new document and unmarshalling from that copy yields an assertion whose
        // DOM is the copy, not the caller's element.
        Element copy = toNewDocument(assertion.getDOM());
        try {
            return (Assertion) Configuration.getUnmarshallerFactory().getUnmarshaller(copy).unmarshall(copy);
        } catch (UnmarshallingException e) {
            throw new SException(SExceptionInfoSTS.UnableToCreateValidateAssertionRST, e.getMessage(), "STSSoapClient", e);
        }
    }

    private List<WrappedSAMLAssertion> issue(Element rst) throws SException {
        Document rsp = send(rst, "Issue");
        List<WrappedSAMLAssertion> result = new ArrayList<WrappedSAMLAssertion>();
        // The search runs by namespace over the whole answer document in document order, so every
        // token of an RSTR collection is found.
        NodeList tokens = rsp.getElementsByTagNameNS(WST_NS, "RequestedSecurityToken");
        for (int i = 0; i < tokens.getLength(); i++) {
            // Only direct children of each token are taken; an Assertion nested deeper is skipped.
            for (Node n = tokens.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && SAML2_NS.equals(n.getNamespaceURI()) && "Assertion".equals(n.getLocalName()))
                    result.add(new WrappedSAMLAssertion(toNewDocument((Element) n), stl));
            }
        }
        // Logged before returning, so an empty result shows in the transaction log before
        // firstAssertion rejects it.
        stl.debug(result.size() + " assertion(s) received from the STS");
        return result;
    }

    private WrappedSAMLAssertion firstAssertion(List<WrappedSAMLAssertion> assertions) throws SException {
        if (assertions.isEmpty())
            throw new SException(SExceptionInfoSTS.NoAssertionInRSTR, "no wst:RequestedSecurityToken/saml2:Assertion", wse.url());
        return assertions.get(0);
    }

    /**
     * posts the RST in a SOAP 1.2 envelope and returns the content of the answer's body as a document
     */
    private Document send(Element rst, String requestType) throws SException {
        // Every startPart is matched by stopActPart in the finally block, so the log part closes
        // on success and on every error.
        stl.startPart(STSSoapClient.class, "RST/" + requestType);
        try {
            stl.getActPart().setIsCommunicationPart();
            SOAPBody body;
            try {
                // The SOAP action is the WS-Trust namespace plus /RST/ and the request type, for
                // example ending in /RST/Issue.
                body = new SusiSoapClient(wse, inputAssertions, stl, null).process(rst, WST_NS + "/RST/" + requestType, null, false).soap().getSOAPBody();
            } catch (SException e) {
                // Transport errors are wrapped again as UnableToSendRSTToSTS, with the original
                // exception kept as the cause.
                throw new SException(SExceptionInfoSTS.UnableToSendRSTToSTS, e.getText(), wse.url(), e);
            }
            // The fault is checked before the content is extracted, so a fault body never reaches
            // the parsing done by the callers.
            if (body.hasFault())
                throw faultException(body.getFault());
            return body.extractContentAsDocument();
        } catch (SOAPException e) {
            throw new SException(SExceptionInfoSTS.UnableToSendRSTToSTS, e.getMessage(), wse.url(), e);
        } finally {
            stl.stopActPart();
        }
    }

    private SException faultException(SOAPFault fault) throws SOAPException {
        // The result is a denial if the top fault code or any subcode is wst:FailedAuthentication;
        // otherwise it is a generic STS fault.
        boolean denied = FAULT_FAILED_AUTHENTICATION.equals(fault.getFaultCodeAsQName());
        Iterator<?> subcodes = fault.getFaultSubcodes();
        while (subcodes.hasNext())
            denied |= FAULT_FAILED_AUTHENTICATION.equals(subcodes.next());
        String text = fault.getFaultString();
        stl.debug("STS returned the fault :" + text);
        return new SException(denied ? SExceptionInfoEnforce.AccessDenied : SExceptionInfoSTS.STSReturnedFault, text, wse.url());
    }

    /**
     * a copy of the element as the root of a new document of the default DOM implementation (the one OpenSAML
     * marshals into; nodes of the SAAJ message cannot be adopted by it)
     */
    private static Element toNewDocument(Element e) throws SException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().newDocument();
            // importNode with deep set to true copies the whole subtree, and the source stays in
            // its own document.
            Element copy = (Element) doc.importNode(e, true);
            doc.appendChild(copy);
            return copy;
        } catch (ParserConfigurationException ex) {
            throw new SException(SExceptionInfo.UnexpectedError, ex.getMessage(), "STSSoapClient", ex);
        }
    }

    private static Element firstElement(Document doc, String ns, String localName) {
        NodeList l = doc.getElementsByTagNameNS(ns, localName);
        // Returns the first match in document order, or null when there is none.
        return l.getLength() == 0 ? null : (Element) l.item(0);
    }
}
