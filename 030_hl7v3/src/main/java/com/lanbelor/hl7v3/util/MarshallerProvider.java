package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;

/**
 * The JAXB context of the HL7 v3 model and marshallers/unmarshallers of it.
 */
public class MarshallerProvider {

	private static JAXBContext context;

	public static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(ObjectFactory.class);
		}
		return context;
	}

	/** A formatted marshaller for the messages to and from a PDQ supplier. */
	public static Marshaller getPdqSupplierMarshaller() throws JAXBException {
		Marshaller m = getContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return m;
	}

	public static Marshaller getMarshaller() throws JAXBException {
		return getContext().createMarshaller();
	}

	public static Unmarshaller getUnmarshaller() throws JAXBException {
		return getContext().createUnmarshaller();
	}
}
