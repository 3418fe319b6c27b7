package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.clients.response.PixResponse;
import com.lanbelor.hl7v3.messages.creators.GetIdentifiersQueryCreator;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02MFMIMT700711UV01Subject1;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02OtherIDs;
import com.lanbelor.hl7v3.ws.common.PRPAMT201304UV02Patient;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Client of a PIX manager (ITI-45 PIX V3 query): asks for the ids of a patient in other domains.
 */
public class PixV3Consumer extends V3Client {

	public PixV3Consumer() {
		super();
		setNameSpace("urn:ihe:iti:pixv3:2007");
		setServiceName("PIXManager_Service");
	}

	/**
	 * Sends PRPA_IN201309UV02 for the patient id, restricted to the data sources (null or empty: all
	 * domains). Never throws: a failure gives a response with acknowledgement AE and the throwable.
	 */
	public PixResponse getIdentifiersQuery(II patientId, List<II> dataSources) {
		try {
			valid();
			GetIdentifiersQueryCreator creator = new GetIdentifiersQueryCreator();
			creator.setSender(getSenderDevice(), getSenderOrganization());
			creator.addReceiver(getReceiverDevice(), getReceiverOrganization());
			if (getAuthorOrPerformerPersonId() != null)
				creator.setAuthorAssignedPersonId(getAuthorOrPerformerPersonId());
			if (getAuthorOrPerformerDeviceId() != null)
				creator.setAuthorAssignedDeviceId(getAuthorOrPerformerDeviceId());
			creator.setPatientIdentifier(patientId);
			if (dataSources != null)
				for (II ds : dataSources)
					creator.addDataSource(ds);
			PRPAIN201309UV02 outgoing = creator.getMessage();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			MarshallerProvider.getPdqSupplierMarshaller().marshal(outgoing, os);
			String out = os.toString();
			log.appendLineAndNewLine("SENT PIX V3 QUERY to " + getEndpoint() + System.getProperty("line.separator") + out);
			PRPAIN201310UV02 incoming = (PRPAIN201310UV02) send("urn:hl7-org:v3:PRPA_IN201309UV02", outgoing);
			os = new ByteArrayOutputStream();
			MarshallerProvider.getPdqSupplierMarshaller().marshal(incoming, os);
			String in = os.toString();
			log.appendLineAndNewLine("RECEIVED PIX V3 RESPONSE from " + getEndpoint() + System.getProperty("line.separator") + in);
			setOutgoingMessage(out);
			setIncomingMessage(in);
			setRawOutgoingMessage(outgoing);
			setRawIncomingMessage(incoming);

			PixResponse resp = new PixResponse();
			if (incoming.getControlActProcess() != null) {
				for (PRPAIN201310UV02MFMIMT700711UV01Subject1 subject : incoming.getControlActProcess().getSubject()) {
					if (subject.getRegistrationEvent() == null || subject.getRegistrationEvent().getSubject1() == null
							|| subject.getRegistrationEvent().getSubject1().getPatient() == null)
						continue;
					PRPAMT201304UV02Patient patient = subject.getRegistrationEvent().getSubject1().getPatient();
					resp.getPatientIds().addAll(patient.getId());
					if (patient.getPatientPerson() != null && patient.getPatientPerson().getValue() != null)
						for (PRPAMT201304UV02OtherIDs other : patient.getPatientPerson().getValue().getAsOtherIDs())
							resp.getOtherIds().addAll(other.getId());
				}
			}
			if (incoming.getAcknowledgement() != null && incoming.getAcknowledgement().size() > 0)
				setResponseAcknowledgement((Acknowledgement) incoming.getAcknowledgement().get(0), resp);
			resp.setLog(log.toString());
			return resp;
		} catch (Exception e) {
			PixResponse errorResp = new PixResponse();
			handleException(e, errorResp, AcknowledgementType.AE);
			return errorResp;
		}
	}
}
