package com.lanbelor.hl7v3.messages;

import com.lanbelor.hl7v3.ws.common.ObjectFactory;
import com.lanbelor.hl7v3.ws.common.PEConsumerObjectFactory;
import com.lanbelor.hl7v3.ws.common.PixManagerObjectFactory;

/**
 * The object factories of the PIX manager, PDQ supplier and PE consumer messages.
 */
public class ObjectFactories {

    public static final PixManagerObjectFactory pixmanagerObjectFactory = new PixManagerObjectFactory();
    public static final ObjectFactory pdqsupplierObjectFactory = new ObjectFactory();
    public static final PEConsumerObjectFactory peconsumerObjectFactory = new PEConsumerObjectFactory();
}
