package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBElement;

import org.w3c.dom.Node;

import com.lanbelor.hl7v3.ws.interfaces.Message;

/**
 * Unmarshals a message from a DOM node; null when the node is no message.
 */
public class MessageUnmarshaller {

	public static Message unmarshall(Node node) throws Exception {
		Object o = MarshallerProvider.getUnmarshaller().unmarshal(node);
		if (o instanceof JAXBElement) {
			o = ((JAXBElement<?>) o).getValue();
		}
		return o instanceof Message ? (Message) o : null;
	}
}
