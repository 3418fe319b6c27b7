/*
 * Builds HL7 v3 messages with the creator classes directly, without a server. The messages are an
 * error reply to a PIX identifier query, a record-added feed marshalled to DOM and checked by
 * XPath, that feed's accept acknowledgement unmarshalled back, and a record-nullified message read
 * back. The error reply is tested with detail data, without it, and with a null request. xpath()
 * binds every prefix to the HL7 v3 namespace, so expressions can use h:.
 */
package com.lanbelor.test.hl7v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.creators.AcknowledgementCreator;
import com.lanbelor.hl7v3.messages.creators.ErrorMessageCreator;
import com.lanbelor.hl7v3.messages.creators.GetIdentifiersQueryCreator;
import com.lanbelor.hl7v3.messages.creators.RecordAddedCreator;
import com.lanbelor.hl7v3.messages.creators.RecordNullifiedCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * The HL7 v3 message creators as a library: an error reply, a PIX feed and its accept acknowledgement.
 */
public class Hl7V3CreatorsTest {

	/**
	 * A new XPath is made on each call. Its namespace context answers urn:hl7-org:v3 for any
	 * prefix and "h" for any URI, which is enough for expressions that use only h:. evaluate
	 * returns the string value, such as an attribute's text, or "" when nothing matches.
	 */
	private static String xpath(Document doc, String expr) throws Exception {
		XPath xp = XPathFactory.newInstance().newXPath();
		xp.setNamespaceContext(new javax.xml.namespace.NamespaceContext() {
			public String getNamespaceURI(String p) { return "urn:hl7-org:v3"; }
			public String getPrefix(String u) { return "h"; }
			public java.util.Iterator<String> getPrefixes(String u) { return null; }
		});
		return xp.evaluate(expr, doc);
	}

	@Test
	public void pixQueryErrorReplyTargetsTheQuery() throws Exception {
		GetIdentifiersQueryCreator creator = new GetIdentifiersQueryCreator();
		creator.setPatientIdentifier(IdentifierCreator.createIdentifier("1.2.3", "4711"));
		CE code = CodeCreator.createCode("204", CE.class);
		// The reply to the query is a PRPA_IN201310UV02, which is why it is cast below. Its
		// acknowledgement has type AE, targets the query's message id and carries one detail with
		// text, code and location; its query ack also answers AE.
		Message reply = ErrorMessageCreator.createErrorMessage(creator.getMessage(), "unknown", code, "loc");

		MCCIMT000300UV01Acknowledgement ack = ((PRPAIN201310UV02) reply).getAcknowledgement().get(0);
		assertEquals("AE", ack.getTypeCode().getCode());
		assertEquals(creator.getMessage().getId().getExtension(), ack.getTargetMessage().getId().getExtension());
		AcknowledgementDetail detail = ack.getAcknowledgementDetail().get(0);
		assertEquals("unknown", detail.getText().getValue());
		assertEquals("204", detail.getCode().getCode());
		assertEquals("loc", detail.getLocation().get(0).getValue());
		assertEquals("AE", ((PRPAIN201310UV02) reply).getControlActProcess().getQueryAck().getQueryResponseCode().getCode());
		// without text, code and location: no detail
		reply = ErrorMessageCreator.createErrorMessage(creator.getMessage(), null);
		assertEquals(0, ((PRPAIN201310UV02) reply).getAcknowledgement().get(0).getAcknowledgementDetail().size());
		assertNull(ErrorMessageCreator.createErrorMessage(null, "x"));
	}

	@Test
	public void pixFeedIsBuiltAndMarshalledAndAcknowledged() throws Exception {
		RecordAddedCreator creator = new RecordAddedCreator();
		// Sender and receiver ids carry only a root; the extension and the second argument are
		// null.
		creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), null);
		creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.5", null), null);
		creator.addPatientId("4711", "1.2.3", null);
		creator.addPersonName("Muster", "Eva", null, null);
		creator.setPersonBirthTime("19700101");
		creator.addCustodian(IdentifierCreator.createIdentifier("1.2.3", null), "Spital");
		// Of all the guarantor arguments only the fourth, "20200101", is set; below it appears as
		// the low value of the guarantor role's effective time.
		creator.addGuarantor(null, null, null, "20200101", null, null, null, null, null);

		Document doc = MessageMarshaller.toDocument(creator.getMessage());
		// p is the shared path down to registrationEvent, which the patient and custodian
		// expressions continue from.
		String p = "/h:PRPA_IN201301UV02/h:controlActProcess/h:subject/h:registrationEvent/";
		assertEquals("PRPA_IN201301UV02", xpath(doc, "/h:PRPA_IN201301UV02/h:interactionId/@extension"));
		assertEquals("PRPA_TE201301UV02", xpath(doc, "/h:PRPA_IN201301UV02/h:controlActProcess/h:code/@code"));
		// The feed requests accept acknowledgement AL; its interaction id and trigger code are
		// checked just above.
		assertEquals("AL", xpath(doc, "/h:PRPA_IN201301UV02/h:acceptAckCode/@code"));
		assertEquals("4711", xpath(doc, p + "h:subject1/h:patient/h:id/@extension"));
		assertEquals("Muster", xpath(doc, p + "h:subject1/h:patient/h:patientPerson/h:name/h:family"));
		assertEquals("20200101", xpath(doc, p + "h:subject1/h:patient/h:patientPerson/h:guarantorRole/h:effectiveTime/h:low/@value"));
		assertEquals("Spital", xpath(doc, p + "h:custodian/h:assignedEntity/h:assignedOrganization/h:name"));

		// the accept acknowledgement of the feed
		AcknowledgementCreator ack = new AcknowledgementCreator();
		ack.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null), null);
		// The acknowledgement targets the feed's message id. After marshalling and unmarshalling
		// it comes back as MCCIIN000002UV01, with type CA and the same target id.
		ack.addINFOAcknowledgement(creator.getMessage().getId(), null, null, null);
		MCCIIN000002UV01 back = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(MessageMarshaller.toDocument(ack.getValidatedMessage()));
		assertEquals("CA", back.getAcknowledgement().get(0).getTypeCode().getCode());
		assertEquals(creator.getMessage().getId().getExtension(), back.getAcknowledgement().get(0).getTargetMessage().getId().getExtension());

		// record nullified: the hand-written PRPA_IN201303UV02 model reads back
		RecordNullifiedCreator nullified = new RecordNullifiedCreator();
		nullified.addPatientId("4711", "1.2.3", null);
		nullified.addPersonName("Muster", "Eva", null, null);
		// The nullified message marshals with the patient id under its own PRPA_IN201303UV02 root,
		// and unmarshals to a message with the same id extension.
		doc = MessageMarshaller.toDocument(nullified.getMessage());
		assertEquals("4711", xpath(doc, "/h:PRPA_IN201303UV02/h:controlActProcess/h:subject/h:registrationEvent/h:subject1/h:patient/h:id/@extension"));
		Message read = MessageUnmarshaller.unmarshall(doc);
		assertEquals(nullified.getMessage().getId().getExtension(), read.getId().getExtension());
	}
}
