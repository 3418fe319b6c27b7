package com.lanbelor.config.interfaces.hl7;

import com.lanbelor.config.interfaces.WSE;

/** the configuration of an HL7 v3 client (PIX/PDQ consumer) */
public interface V3ClientCfg {

	WSE getWSE();

	WSE wse();

	boolean useAddressing();

	IIResourceCfg authorOrPerformer();

	IIResourceCfg receiverDevice();

	IIResourceCfg receiverOrganization();

	IIResourceCfg senderOrganization();

	IIResourceCfg sendingDevice();
}
