/*
 * JUnit tests for the three createErrorMessage overloads. The SOAP-level tests build a request
 * with createSoapMessage, first in SOAP 1.1 and then in SOAP 1.2, and pass it through the creator.
 * They check that the reply keeps the request's envelope namespace and carries the expected
 * WS-Addressing headers. They also check that the reply holds an MCCI_IN000002UV01 acknowledgement
 * whose first detail text is the error string. The Node-level test marshals HL7 messages built
 * with creators and checks that the acknowledgement targets the original message id.
 */
package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCancelQueryCreator;
import com.lanbelor.hl7v3.messages.creators.RecordAddedCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;

import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ErrorSOAPMessageCreatorTest {

    /**
     * Must match the namespace used by ErrorSOAPMessageCreator, since headers are looked up by
     * namespace and local name.
     */
    private static final String XMLNS_WSA = "http://www.w3.org/2005/08/addressing";
    private static final String WSA_ANONYMOUS = "http://www.w3.org/2005/08/addressing/anonymous";

    @Test
    public void testCreateErrorMessageStringSOAPMessageString() {
        try {
            // Only checks that a null action and message return without throwing; the result is
            // not asserted.
            ErrorSOAPMessageCreator.createErrorMessage((String) null, (SOAPMessage) null, null);

            String msgId = "uuid:" + UUID.randomUUID().toString();
            SOAPMessage input = createSoapMessage("SOAP 1.1 Protocol", msgId);
            // The string form is resolved via HL7V3Action.forName; the asserted Action shows this
            // request action maps to the MCCI_IN000002UV01 response action.
            SOAPMessage output = ErrorSOAPMessageCreator.createErrorMessage("urn:hl7-org:v3:PRPA_IN201301UV02", input, "errorMessage");
            // A SOAP 1.1 request must yield a reply body in the SOAP 1.1 namespace.
            Assert.assertEquals("http://schemas.xmlsoap.org/soap/envelope/", output.getSOAPBody().getElementQName().getNamespaceURI());
            Assert.assertEquals("urn:hl7-org:v3:MCCI_IN000002UV01", getTextContent(output, "Action"));
            // RelatesTo must echo the request's MessageID; MessageID itself is random, so it is
            // only checked for non-null.
            Assert.assertEquals(msgId, getTextContent(output, "RelatesTo"));
            Assert.assertEquals(WSA_ANONYMOUS, getTextContent(output, "To"));
            Assert.assertNotNull(getTextContent(output, "MessageID"));
            // The reply body is built fresh and receives only the marshalled document, so its
            // first child is the acknowledgement element.
            Assert.assertEquals("MCCI_IN000002UV01", output.getSOAPBody().getFirstChild().getNodeName());
            MCCIIN000002UV01 msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getSOAPBody().getFirstChild());
            // The error string passed in must come back as the text of the first acknowledgement
            // detail.
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());

            // The same checks are repeated on a SOAP 1.2 request; reusing msgId is fine because
            // each input is a new message.
            input = createSoapMessage("SOAP 1.2 Protocol", msgId);
            output = ErrorSOAPMessageCreator.createErrorMessage("urn:hl7-org:v3:PRPA_IN201301UV02", input, "errorMessage");
            Assert.assertEquals("http://www.w3.org/2003/05/soap-envelope", output.getSOAPBody().getElementQName().getNamespaceURI());
            Assert.assertEquals("urn:hl7-org:v3:MCCI_IN000002UV01", getTextContent(output, "Action"));
            Assert.assertEquals(msgId, getTextContent(output, "RelatesTo"));
            Assert.assertEquals(WSA_ANONYMOUS, getTextContent(output, "To"));
            Assert.assertNotNull(getTextContent(output, "MessageID"));
            Assert.assertEquals("MCCI_IN000002UV01", output.getSOAPBody().getFirstChild().getNodeName());
            msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getSOAPBody().getFirstChild());
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());

        } catch (Exception e) {
            // Any exception fails the test with its message after printing the trace.
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }
    }

    @Test
    public void testCreateErrorMessageHL7V3ActionSOAPMessageString() {
        try {
            // Unlike the string test, this one asserts the null result for a null action and
            // message.
            Assert.assertEquals(null, ErrorSOAPMessageCreator.createErrorMessage((HL7V3Action) null, (SOAPMessage) null, null));

            String msgId = "uuid:" + UUID.randomUUID().toString();
            SOAPMessage input = createSoapMessage("SOAP 1.1 Protocol", msgId);
            SOAPMessage output = ErrorSOAPMessageCreator.createErrorMessage(HL7V3Action.PATIENT_INSERT, input, "errorMessage");
            Assert.assertEquals("http://schemas.xmlsoap.org/soap/envelope/", output.getSOAPBody().getElementQName().getNamespaceURI());
            // Compares against responseAction() rather than a literal, so the test follows
            // whatever the enum maps PATIENT_INSERT to.
            Assert.assertEquals(HL7V3Action.PATIENT_INSERT.responseAction(), getTextContent(output, "Action"));
            Assert.assertEquals(msgId, getTextContent(output, "RelatesTo"));
            Assert.assertEquals(WSA_ANONYMOUS, getTextContent(output, "To"));
            Assert.assertNotNull(getTextContent(output, "MessageID"));
            Assert.assertEquals("MCCI_IN000002UV01", output.getSOAPBody().getFirstChild().getNodeName());
            MCCIIN000002UV01 msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getSOAPBody().getFirstChild());
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());

            input = createSoapMessage("SOAP 1.2 Protocol", msgId);
            output = ErrorSOAPMessageCreator.createErrorMessage(HL7V3Action.PATIENT_INSERT, input, "errorMessage");
            Assert.assertEquals("http://www.w3.org/2003/05/soap-envelope", output.getSOAPBody().getElementQName().getNamespaceURI());
            Assert.assertEquals(HL7V3Action.PATIENT_INSERT.responseAction(), getTextContent(output, "Action"));
            Assert.assertEquals(msgId, getTextContent(output, "RelatesTo"));
            Assert.assertEquals(WSA_ANONYMOUS, getTextContent(output, "To"));
            Assert.assertNotNull(getTextContent(output, "MessageID"));
            Assert.assertEquals("MCCI_IN000002UV01", output.getSOAPBody().getFirstChild().getNodeName());
            msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getSOAPBody().getFirstChild());
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());

        } catch (Exception e) {
            Assert.fail(e.getMessage());
        }
    }

    @Test
    public void testCreateErrorMessageHL7V3ActionNodeString() {
        try {
            // The Node overload checks the node before touching the action, so a null action with
            // a null node returns null rather than throwing.
            Assert.assertEquals(null, ErrorSOAPMessageCreator.createErrorMessage((HL7V3Action) null, (Node) null, null));

            // Builds a RecordAdded message with sender, receiver, patient id, one name, gender and
            // birth time as the input to reject.
            RecordAddedCreator creator = new RecordAddedCreator();
            creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addPatientId(IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addPersonName("family", "given", "suffix", "prefix");
            creator.setPersonAdministrativeGender("M");
            creator.setPersonBirthTime("19200101");

            Document output;
            MCCIIN000002UV01 msg;
            // The document element of the marshalled message is the HL7 root that the creator
            // unmarshals.
            Document input = MessageMarshaller.toDocument(creator.getMessage());

            output = ErrorSOAPMessageCreator.createErrorMessage(HL7V3Action.PATIENT_INSERT, input.getDocumentElement(), "errorMessage");
            // The returned Document's root element is unmarshalled directly, with no SOAP wrapper
            // around it.
            msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getDocumentElement());
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());
            // The acknowledgement's target message id, both extension and root, must equal the id
            // of the message being rejected.
            Assert.assertEquals(creator.getMessage().getId().getExtension(), msg.getAcknowledgement().get(0).getTargetMessage().getId().getExtension());
            Assert.assertEquals(creator.getMessage().getId().getRoot(), msg.getAcknowledgement().get(0).getTargetMessage().getId().getRoot());

            // A cancel query built with FindCandidatesCancelQueryCreator gives a second message
            // type as input.
            FindCandidatesCancelQueryCreator creator2 = new FindCandidatesCancelQueryCreator();
            creator2.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator2.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator2.setQueryId(IdentifierCreator.createIdentifier("1.2.3.4", "extension"));
            input = MessageMarshaller.toDocument(creator2.getMessage());

            // This second round trip checks the same acknowledgement fields against the id of
            // creator2's message.
            output = ErrorSOAPMessageCreator.createErrorMessage(HL7V3Action.PATIENT_INSERT, input.getDocumentElement(), "errorMessage");
            msg = (MCCIIN000002UV01) MessageUnmarshaller.unmarshall(output.getDocumentElement());
            Assert.assertEquals("errorMessage", msg.getAcknowledgement().get(0).getAcknowledgementDetail().get(0).getText().getValue());
            Assert.assertEquals(creator2.getMessage().getId().getExtension(), msg.getAcknowledgement().get(0).getTargetMessage().getId().getExtension());
            Assert.assertEquals(creator2.getMessage().getId().getRoot(), msg.getAcknowledgement().get(0).getTargetMessage().getId().getRoot());
        } catch (Exception e) {
            e.printStackTrace();
            Assert.fail(e.getMessage());
        }
    }

    /**
     * Returns the text of the first header with the given WS-Addressing local name, or null when
     * the message, the name or the header is missing, since next() on an empty iterator throws and
     * is swallowed.
     */
    private static String getTextContent(SOAPMessage sm, String nodeName) {
        String ret = null;
        if (sm != null && nodeName != null) {
            try {
                ret = ((SOAPElement) sm.getSOAPHeader().getChildElements(new QName(XMLNS_WSA, nodeName)).next()).getTextContent();
            } catch (Exception ignored) {
            }
        }
        return ret;
    }

    /**
     * Builds a request envelope of the given protocol with Action, MessageID, ReplyTo and To
     * headers and a RecordAdded payload in the body; returns null if the protocol is null.
     */
    private static SOAPMessage createSoapMessage(String soapProtocol, String msgId) throws Exception {
        SOAPMessage ret = null;
        if (soapProtocol != null) {
            ret = MessageFactory.newInstance(soapProtocol).createMessage();
            SOAPEnvelope envelope = ret.getSOAPPart().getEnvelope();
            // This Action is the request action that the string-based test passes to the creator.
            ret.getSOAPHeader().addHeaderElement(envelope.createName("Action", "wsa", XMLNS_WSA)).addTextNode("urn:hl7-org:v3:PRPA_IN201301UV02");
            ret.getSOAPHeader().addHeaderElement(envelope.createName("MessageID", "wsa", XMLNS_WSA)).addTextNode(msgId);
            // ReplyTo nests an Address element, unlike the flat headers; the creator never reads
            // it and always answers to the anonymous address.
            ret.getSOAPHeader().addHeaderElement(envelope.createName("ReplyTo", "wsa", XMLNS_WSA)).addChildElement(envelope.createName("Address", "wsa", XMLNS_WSA)).addTextNode(WSA_ANONYMOUS);
            ret.getSOAPHeader().addHeaderElement(envelope.createName("To", "wsa", XMLNS_WSA)).addTextNode("http://10.10.40.1:8080/HL7V3/PIXManager");
            RecordAddedCreator creator = new RecordAddedCreator();
            creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null), IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addPatientId(IdentifierCreator.createIdentifier("1.2.3.4", null));
            creator.addPersonName("family", "given", "suffix", "prefix");
            creator.setPersonAdministrativeGender("M");
            creator.setPersonBirthTime("19200101");
            // The marshalled HL7 document becomes the body content, which the creator later finds
            // as the first element child.
            ret.getSOAPBody().addDocument(MessageMarshaller.toDocument(creator.getMessage()));
        }
        return ret;
    }
}
