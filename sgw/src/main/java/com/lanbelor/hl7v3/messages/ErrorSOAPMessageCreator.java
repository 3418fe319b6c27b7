/*
 * Builds a SOAP reply that carries an HL7 error acknowledgement for an incoming SOAP request. The
 * string overload resolves the action name and delegates to the HL7V3Action overload. That
 * overload matches the incoming SOAP version, writes WS-Addressing headers that link the reply to
 * the request, and fills the body from the Node overload. The Node overload unmarshals the request
 * payload, asks ErrorMessageCreator for the error response, and marshals it back to a DOM
 * Document. A null input at each level gives a null result instead of an exception.
 */
package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.messages.creators.ErrorMessageCreator;
import com.lanbelor.hl7v3.util.MessageMarshaller;
import com.lanbelor.hl7v3.util.MessageUnmarshaller;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.sun.xml.ws.api.SOAPVersion;

import java.util.Iterator;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ErrorSOAPMessageCreator {

    private static final String XMLNS_WSA = "http://www.w3.org/2005/08/addressing";
    private static final String WSA_ANONYMOUS = "http://www.w3.org/2005/08/addressing/anonymous";

    public static SOAPMessage createErrorMessage(String action, SOAPMessage incomingMessage, String errorMessage) throws Exception {
        SOAPMessage ret = null;

        if (action != null) {
            HL7V3Action hl7v3Action = HL7V3Action.forName(action);
            ret = createErrorMessage(hl7v3Action, incomingMessage, errorMessage);
        }
        return ret;
    }

    public static SOAPMessage createErrorMessage(HL7V3Action action, SOAPMessage incomingMessage, String errorMessage) throws Exception {
        SOAPMessage ret = null;

        if (action == null || incomingMessage == null) {
            return ret;
        }

        // SOAP 1.1 = http://schemas.xmlsoap.org/soap/envelope/
        // SOAP 1.2 = http://www.w3.org/2003/05/soap-envelope
        SOAPVersion soapVersion = SOAPVersion.fromNsUri(incomingMessage.getSOAPPart().getEnvelope().getElementQName().getNamespaceURI());

        // Any envelope namespace other than SOAP 1.2 gets a SOAP 1.1 reply.
        if (SOAPVersion.SOAP_12.equals(soapVersion)) {
            ret = MessageFactory.newInstance("SOAP 1.2 Protocol").createMessage();
        } else {
            ret = MessageFactory.newInstance("SOAP 1.1 Protocol").createMessage();
        }

        SOAPEnvelope envelope = ret.getSOAPPart().getEnvelope();

        ret.getSOAPHeader().addHeaderElement(envelope.createName("Action", "wsa", XMLNS_WSA)).addTextNode(action.responseAction());
        // Each reply gets a fresh uuid: MessageID, while RelatesTo echoes the request's MessageID
        // so the caller can pair the two.
        ret.getSOAPHeader().addHeaderElement(envelope.createName("MessageID", "wsa", XMLNS_WSA)).addTextNode("uuid:" + UUID.randomUUID().toString());
        ret.getSOAPHeader().addHeaderElement(envelope.createName("RelatesTo", "wsa", XMLNS_WSA)).addTextNode(extractMessageId(incomingMessage.getSOAPHeader()));
        ret.getSOAPHeader().addHeaderElement(envelope.createName("To", "wsa", XMLNS_WSA)).addTextNode(WSA_ANONYMOUS);

        // Only the first element child of the incoming body is treated as the HL7 payload.
        Document errorDoc = createErrorMessage(action, firstElementChild(incomingMessage.getSOAPBody()), errorMessage);
        if (errorDoc != null) {
            ret.getSOAPBody().addDocument(errorDoc);
        }

        return ret;
    }

    /**
     * Skips text, comment and other non-element nodes, such as whitespace before the payload;
     * returns null when there is no element child, and the reply body then stays empty.
     */
    private static Node firstElementChild(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return n;
            }
        }
        return null;
    }

    /**
     * Returns the text of the first wsa:MessageID header, or null when there is none, because
     * next() then throws NoSuchElementException, which is printed and swallowed.
     */
    private static String extractMessageId(SOAPHeader soapHeader) {
        String ret = null;
        try {
            Iterator<?> messageIdHeaders = soapHeader.getChildElements(new QName(XMLNS_WSA, "MessageID"));
            ret = ((SOAPElement) messageIdHeaders.next()).getTextContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Document createErrorMessage(HL7V3Action action, Node doc, String errorLog) throws Exception {
        Document ret = null;

        if (doc != null) {
            Message body;
            body = MessageUnmarshaller.unmarshall(doc);

            if (body == null) {
                throw new Exception("Error happened When Unmarshalling the Message!");
            }

            Message response;
            // A PDQ query cancel is answered with the query-nullify error form, with its last two
            // arguments null; every other action gets the generic error acknowledgement.
            if (!action.equals(HL7V3Action.PDQ_QUERY_Cancel)) {
                response = ErrorMessageCreator.createErrorMessage(body, errorLog);
            } else {
                response = ErrorMessageCreator.createQueryNullifyErrorMessage(body, errorLog, null, null);
            }

            ret = MessageMarshaller.toDocument(response);
        }
        return ret;
    }
}
