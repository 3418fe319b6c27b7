/*
 * Builds the receiver block of an HL7 v3 message header from a device identifier and an optional
 * organization identifier, for one of three MCCI receiver variants chosen by the class passed in.
 * The single static method creates the requested class and attaches a device of the matching
 * variant. When an organization is given, it also attaches an agent that wraps a represented
 * organization. It then fills codes and identifiers through the shared Receiver, Agent and
 * Organization interfaces.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.CommunicationFunctionType;
import com.lanbelor.hl7v3.ws.common.EntityClassDevice;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Agent;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Device;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Organization;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Receiver;
import com.lanbelor.hl7v3.ws.interfaces.Agent;
import com.lanbelor.hl7v3.ws.interfaces.Organization;
import com.lanbelor.hl7v3.ws.interfaces.Receiver;

public class ReceiverCreator {

	/**
	 * Returns null unless a class and at least one identifier are given; otherwise returns a new
	 * instance with type code RCV and a device carrying whichever identifiers were supplied.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Receiver> T createReceiver(II deviceId, II organizationId, Class<T> clazz) throws InvalidFieldException{
		T ret = null;
		try{
			if(clazz != null && (deviceId != null || organizationId != null)) {
				
				// Needs an accessible no-argument constructor; any failure here or further down
				// reaches the caller as InvalidFieldException from the catch below.
				ret = clazz.newInstance();
				ret.setTypeCode(CommunicationFunctionType.RCV);

				// Device and agent types differ per variant, so each concrete receiver gets its
				// own; the interface-based code after the branches can only reach them once this
				// step has run.
				if(ret instanceof MCCIMT000100UV01Receiver) {
					((MCCIMT000100UV01Receiver)ret).setDevice(new MCCIMT000100UV01Device());

					// The agent is attached only when an organization identifier exists, which
					// matches the later block that reads it back through getAsAgent().
					if(organizationId != null) {
						MCCIMT000100UV01Agent agent = new MCCIMT000100UV01Agent();
						// The factory wraps the organization and the agent; the code below unwraps
						// them again with getValue() and casts them to the shared interfaces.
						agent.setRepresentedOrganization(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000100UV01AgentRepresentedOrganization(new MCCIMT000100UV01Organization()));
						((MCCIMT000100UV01Receiver)ret).getDevice().setAsAgent(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000100UV01DeviceAsAgent(agent));
					}
					
				} else if(ret instanceof MCCIMT000200UV01Receiver) {
					((MCCIMT000200UV01Receiver)ret).setDevice(new MCCIMT000200UV01Device());

					if(organizationId != null) {
						MCCIMT000200UV01Agent agent = new MCCIMT000200UV01Agent();
						agent.setRepresentedOrganization(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000200UV01AgentRepresentedOrganization(new MCCIMT000200UV01Organization()));
						((MCCIMT000200UV01Receiver)ret).getDevice().setAsAgent(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000200UV01DeviceAsAgent(agent));
					}
					
				} else if(ret instanceof MCCIMT000300UV01Receiver) {
					((MCCIMT000300UV01Receiver)ret).setDevice(new MCCIMT000300UV01Device());

					if(organizationId != null) {
						MCCIMT000300UV01Agent agent = new MCCIMT000300UV01Agent();
						agent.setRepresentedOrganization(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000300UV01AgentRepresentedOrganization(new MCCIMT000300UV01Organization()));
						((MCCIMT000300UV01Receiver)ret).getDevice().setAsAgent(ObjectFactories.pixmanagerObjectFactory.createMCCIMT000300UV01DeviceAsAgent(agent));
					}
					
				}

				ret.getDevice().setClassCode(EntityClassDevice.DEV);
				ret.getDevice().setDeterminerCode("INSTANCE");
				
				if(deviceId != null) {
					// Appends to the device's identifier list rather than replacing it.
					ret.getDevice().getId().add(deviceId);
				}
				// Example: a null deviceId with an organizationId yields a device with no
				// identifier, plus an agent of class AGNT that represents an ORG instance carrying
				// the organization identifier.
				if(organizationId != null) {
					((Agent)ret.getDevice().getAsAgent().getValue()).getClassCode().add("AGNT");
					((Organization)((Agent)ret.getDevice().getAsAgent().getValue()).getRepresentedOrganization().getValue()).setDeterminerCode("INSTANCE");
					((Organization)((Agent)ret.getDevice().getAsAgent().getValue()).getRepresentedOrganization().getValue()).setClassCode("ORG");
					((Organization)((Agent)ret.getDevice().getAsAgent().getValue()).getRepresentedOrganization().getValue()).getId().add(organizationId);
				}
			}
			return ret;
		} catch(Exception e) {
			// Wraps every exception, including cast and null-pointer failures from the getter
			// chains above, so callers handle one checked type.
			throw new InvalidFieldException(e);
		}
	}

}
