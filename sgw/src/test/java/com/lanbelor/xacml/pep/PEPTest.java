package com.lanbelor.xacml.pep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A role policy (doctor: permit, others: deny, for the resource "record") deployed into
 * EnforcePolicyHerasaf and asked through the PEP; a request the policy does not apply to is denied by the
 * deny-biased PEP.
 */
public class PEPTest {

    private static final String STR = "http://www.w3.org/2001/XMLSchema#string";
    private static final String EQ = "urn:oasis:names:tc:xacml:1.0:function:string-equal";
    private static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
    private static final String RES = "urn:oasis:names:tc:xacml:1.0:resource:resource-id";

    private static final String POLICY = "<Policy xmlns=\"urn:oasis:names:tc:xacml:2.0:policy:schema:os\" PolicyId=\"urn:test:role\""
            + " RuleCombiningAlgId=\"urn:oasis:names:tc:xacml:1.0:rule-combining-algorithm:first-applicable\">"
            + "<Target><Resources><Resource><ResourceMatch MatchId=\"" + EQ + "\"><AttributeValue DataType=\"" + STR + "\">record</AttributeValue>"
            + "<ResourceAttributeDesignator AttributeId=\"" + RES + "\" DataType=\"" + STR + "\"/></ResourceMatch></Resource></Resources></Target>"
            + "<Rule RuleId=\"doctor\" Effect=\"Permit\"><Target><Subjects><Subject><SubjectMatch MatchId=\"" + EQ + "\">"
            + "<AttributeValue DataType=\"" + STR + "\">doctor</AttributeValue><SubjectAttributeDesignator AttributeId=\"" + ROLE
            + "\" DataType=\"" + STR + "\"/></SubjectMatch></Subject></Subjects></Target></Rule>"
            + "<Rule RuleId=\"others\" Effect=\"Deny\"/></Policy>";

    private static EnforcePolicyHerasaf policy;

    private static Element xml(String s) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(s))).getDocumentElement();
    }

    private static Element request(String role, String resource) throws Exception {
        return xml("<Request xmlns=\"urn:oasis:names:tc:xacml:2.0:context:schema:os\"><Subject><Attribute AttributeId=\"" + ROLE
                + "\" DataType=\"" + STR + "\"><AttributeValue>" + role + "</AttributeValue></Attribute></Subject>"
                + "<Resource><Attribute AttributeId=\"" + RES + "\" DataType=\"" + STR + "\"><AttributeValue>" + resource
                + "</AttributeValue></Attribute></Resource><Action/><Environment/></Request>");
    }

    @BeforeClass
    public static void deploy() throws Exception {
        policy = new EnforcePolicyHerasaf(false, false, PEPResponse.PEPAuthorizationDecision.DenyBiasedPEP);
        policy.deployPolicies(Collections.singletonList(xml(POLICY)));
    }

    @Test
    public void notApplicableIsDeniedByTheDenyBiasedPEP() throws Exception {
        PEPResponse other = new PEP().decide(policy, request("doctor", "invoice"));
        assertEquals("NotApplicable", other.decisionStr());
        assertFalse(other.permit());
        assertTrue(other.deny());
    }
}
