package com.lanbelor.hl7v3.util;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.helpers.AbstractMarshallerImpl;
import javax.xml.transform.Result;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;

/**
 * The JAXB context of the HL7 v3 model and marshallers/unmarshallers of it.
 */
public class MarshallerProvider {

	private static JAXBContext context;

	public static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			// PRPA_IN201303UV02 (record nullified) is hand-written, not reached from the ObjectFactory
			context = JAXBContext.newInstance(ObjectFactory.class, PRPAIN201303UV02.class);
		}
		return context;
	}

	/**
	 * A formatted marshaller for the messages to and from a PDQ supplier; a continuation or cancel
	 * (QUQI_IN000003UV01, a type without root element) is written as QUQI_IN000003UV01.
	 */
	public static Marshaller getPdqSupplierMarshaller() throws JAXBException {
		final Marshaller m = getContext().createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return new AbstractMarshallerImpl() {
			@Override
			public void marshal(Object message, Result result) throws JAXBException {
				if (message instanceof QUQIIN000003UV01Type) {
					message = new ObjectFactory().createQUQIIN000003UV01((QUQIIN000003UV01Type) message);
				}
				m.marshal(message, result);
			}
		};
	}

	public static Marshaller getMarshaller() throws JAXBException {
		return getContext().createMarshaller();
	}

	public static Unmarshaller getUnmarshaller() throws JAXBException {
		return getContext().createUnmarshaller();
	}
}
