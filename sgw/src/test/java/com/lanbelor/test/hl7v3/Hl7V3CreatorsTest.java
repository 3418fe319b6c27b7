package com.lanbelor.test.hl7v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.creators.ErrorMessageCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator;
import com.lanbelor.hl7v3.messages.creators.GetIdentifiersQueryCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * The HL7 v3 message creators as a library: a PDQ query built and marshalled, an error reply.
 */
public class Hl7V3CreatorsTest {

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
	public void pdqQueryIsBuiltAndMarshalled() throws Exception {
		FindCandidatesCreator creator = new FindCandidatesCreator();
		creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), null);
		creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.5", null), null);
		creator.addLivingSubjectNameFamily("Muster", false);
		creator.addLivingSubjectAdministrativeGender("F");
		creator.addMothersMaidenName("Huber", null, null, null, true);

		Document doc = MessageMarshaller.toDocument(creator.getMessage());
		String p = "/h:PRPA_IN201305UV02/h:controlActProcess/h:queryByParameter/h:parameterList/";
		assertEquals("PRPA_IN201305UV02", xpath(doc, "/h:PRPA_IN201305UV02/h:interactionId/@extension"));
		assertEquals("1.2.3.4", xpath(doc, "/h:PRPA_IN201305UV02/h:sender/h:device/h:id/@root"));
		assertEquals("Muster", xpath(doc, p + "h:livingSubjectName/h:value/h:family"));
		assertEquals("SRCH", xpath(doc, p + "h:livingSubjectName/h:value/@use"));
		assertEquals("F", xpath(doc, p + "h:livingSubjectAdministrativeGender/h:value/@code"));
		assertEquals("Huber", xpath(doc, p + "h:mothersMaidenName/h:value/h:family"));
		// and it reads back
		Message back = MessageUnmarshaller.unmarshall(doc);
		assertEquals(creator.getMessage().getId().getExtension(), ((PRPAIN201305UV02) back).getId().getExtension());
	}

	@Test
	public void pixQueryErrorReplyTargetsTheQuery() throws Exception {
		GetIdentifiersQueryCreator creator = new GetIdentifiersQueryCreator();
		creator.setPatientIdentifier(IdentifierCreator.createIdentifier("1.2.3", "4711"));
		CE code = CodeCreator.createCode("204", CE.class);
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
}
