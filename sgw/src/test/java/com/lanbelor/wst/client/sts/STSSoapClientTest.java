package com.lanbelor.wst.client.sts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.stubs.sts.STSStandIn;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.wstrust.WSTClaimTSConstants;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The STS client against the STS stand-in on a free localhost port: treatment assertions for an allowed patient,
 * a denied treatment request for another.
 */
public class STSSoapClientTest {

    private static STSStandIn sts;
    private static WSE wse;
    private static Element[] input;
    private final STL stl = new STL();

    @BeforeClass
    public static void startStandIn() throws Exception {
        sts = new STSStandIn(0, Collections.singleton("pat-1"), 300, null, null, null);
        sts.start();
        final String url = sts.url();
        wse = new WSE() {
            public String url() { return url; }
            public URL URL() throws MalformedURLException { return new URL(url); }
            public int connecTimeout() { return 5000; }
            public int readTimeout() { return 10000; }
            public boolean isSecure() { return false; }
            public SSLConfig sslConfig(SSLConfigType type) { return null; }
        };
        // The assertion ID _in1 is the same value passed as the last argument of both
        // issueGenericTreatment calls in the test.
        String user = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_in1\" Version=\"2.0\""
                + " IssueInstant=\"2024-01-01T00:00:00Z\"><saml2:Issuer>idp</saml2:Issuer>"
                + "<saml2:Subject><saml2:NameID>dr.test</saml2:NameID></saml2:Subject></saml2:Assertion>";
        input = new Element[] { parse(user) };
    }

    @AfterClass
    public static void stopStandIn() {
        sts.stop();
    }

    /**
     * Namespace awareness is needed so the saml2 prefix resolves to the SAML assertion namespace
     * in the resulting DOM.
     */
    private static Element parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Maps each attribute name to the text of its first value. A repeated name keeps the last one
     * seen, and an attribute with no values makes get(0) throw.
     */
    private static Map<String, String> attributes(Assertion a) {
        Map<String, String> m = new HashMap<String, String>();
        for (AttributeStatement s : a.getAttributeStatements())
            for (Attribute at : s.getAttributes())
                m.put(at.getName(), at.getAttributeValues().get(0).getDOM().getTextContent());
        return m;
    }

    @Test
    public void treatmentIsDeniedForAPatientTheStsDoesNotAllow() throws Exception {
        STSSoapClient client = new STSSoapClient(wse, input, stl, null);
        String tt = WSTClaimTSConstants.URI_TokenType_TREATMENT_ASSERTION.toString();
        List<WrappedSAMLAssertion> ok = client.issueGenericTreatment("pat-1", "urn:svc:xds", "urn:action:query",
                "urn:facade:gw", null, tt, "_in1");
        assertEquals(1, ok.size());
        assertEquals("pat-1", attributes(ok.get(0).assertion()).get(WSTClaimTSConstants.URI_PatientID.toString()));
        // fail throws an AssertionError, which the SException catch does not take, so a call that
        // returns instead of denying still fails the test.
        try {
            client.issueGenericTreatment("pat-2", "urn:svc:xds", "urn:action:query", "urn:facade:gw", null, tt, "_in1");
            fail("treatment for pat-2 must be denied");
        } catch (SException e) {
            assertEquals(SExceptionInfoEnforce.AccessDenied.getCode(), e.getInfo().getCode());
        }
    }
}
