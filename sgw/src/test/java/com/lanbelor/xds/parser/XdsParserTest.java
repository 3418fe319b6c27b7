/*
 * Parses a ProvideAndRegisterDocumentSet request holding one document entry, one submission set
 * and a HasMember association, then checks the metadata the parser extracts. It also checks that
 * changePatientID rewrites both the parser's patient id and the document's patient id value.
 */
package com.lanbelor.xds.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTecSysOut;
import com.lanbelor.xds.parser.obj.XdsDoc;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** the parser rules the XDS handlers rest on: submit request metadata and the patient id switch */
public class XdsParserTest {

	private static final String RIM = "xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\"";
	/**
	 * The patient id is in XML-escaped form for use inside an attribute; after parsing, each &amp;
	 * becomes a plain &.
	 */
	private static final String PAT = "4711^^^&amp;1.2.40.0.34.99.4&amp;ISO";

	private final STL stl = new QuareTecSysOut();

	/**
	 * Parses namespace-aware from UTF-8 bytes so the rim, lcm and xdsb prefixes resolve to their
	 * namespaces.
	 */
	private static Element body(String xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	@Test
	public void submitRequestMetadataIsReadAndPatientChanged() throws Exception {
		// The ExtrinsicObject Doc1 is the document and the RegistryPackage named by the
		// Classification is the submission set; there is no folder. The slots and external
		// identifiers supply the values asserted below.
		XdsSubmitRqParser p = new XdsSubmitRqParser(body(
				"<xdsb:ProvideAndRegisterDocumentSetRequest xmlns:xdsb=\"urn:ihe:iti:xds-b:2007\" xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\" " + RIM + ">"
				+ "<lcm:SubmitObjectsRequest><rim:RegistryObjectList>"
				+ "<rim:ExtrinsicObject id=\"Doc1\" mimeType=\"text/xml\" objectType=\"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1\">"
				+ "<rim:Slot name=\"sourcePatientId\"><rim:ValueList><rim:Value>99^^^&amp;1.2.3&amp;ISO</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:Slot name=\"creationTime\"><rim:ValueList><rim:Value>20240131120000</rim:Value></rim:ValueList></rim:Slot>"
				+ "<rim:Classification classificationScheme=\"urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a\" classifiedObject=\"Doc1\" nodeRepresentation=\"11490-0\"/>"
				+ "<rim:ExternalIdentifier identificationScheme=\"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427\" value=\"" + PAT + "\"/>"
				+ "<rim:ExternalIdentifier identificationScheme=\"urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab\" value=\"1.2.3.4.5\"/>"
				+ "</rim:ExtrinsicObject>"
				+ "<rim:RegistryPackage id=\"SubmissionSet01\">"
				+ "<rim:ExternalIdentifier identificationScheme=\"urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446\" value=\"" + PAT + "\"/>"
				+ "</rim:RegistryPackage>"
				+ "<rim:Classification classifiedObject=\"SubmissionSet01\" classificationNode=\"urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd\"/>"
				+ "<rim:Association associationType=\"urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember\" sourceObject=\"SubmissionSet01\" targetObject=\"Doc1\"/>"
				+ "</rim:RegistryObjectList></lcm:SubmitObjectsRequest></xdsb:ProvideAndRegisterDocumentSetRequest>"), stl);

		// Exactly one document and one submission set are found, and getFodlers, as named, must be
		// empty.
		assertEquals(1, p.getDocs().size());
		assertEquals(1, p.getSubSets().size());
		assertEquals(0, p.getFodlers().size());
		XdsDoc doc = p.getDocs().get(0);
		assertEquals("1.2.3.4.5", XdsDoc.T_UniqueID.read(doc, true).value());
		assertEquals("11490-0", doc.getValue("classCode").toKeyObject());
		assertEquals("20240131120000", XdsDoc.T_CreationTime.read(doc, true).getValueStr());
		// The source patient id comes from the sourcePatientId slot and is returned unescaped.
		assertEquals("99^^^&1.2.3&ISO", p.getSourcePatientID());
		// Nothing in the request names a repository, and repositoryUid() must yield null. The only
		// association is HasMember, so no RPLC relation is found.
		assertNull(p.repositoryUid());
		assertFalse(p.assocRelationTypeExists("RPLC"));

		// The new id is seen both through getPatientID and through the document entry's patient
		// id, so the change reaches the parsed document as well as the parser.
		p.changePatientID("1^^^&1.2.40.0.34.99.9&ISO", stl);
		assertEquals("1^^^&1.2.40.0.34.99.9&ISO", p.getPatientID(null));
		assertEquals("1^^^&1.2.40.0.34.99.9&ISO", XdsDoc.T_PatId.read(doc, true).value());
	}
}
