package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PEConsumerObjectFactory;

/**
 * The object factories of the PIX manager, PDQ supplier and PE consumer messages.
 */
public class ObjectFactories {

	public static final ObjectFactory pixmanagerObjectFactory = new ObjectFactory();
	public static final ObjectFactory pdqsupplierObjectFactory = new ObjectFactory();
	public static final PEConsumerObjectFactory peconsumerObjectFactory = new PEConsumerObjectFactory();
}
