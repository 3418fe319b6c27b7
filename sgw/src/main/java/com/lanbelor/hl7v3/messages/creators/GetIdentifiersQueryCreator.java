package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.InitiatorMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02QUQIMT021001UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02DataSource;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02PatientIdentifier;
import com.lanbelor.hl7v3.ws.common.PRPAMT201307UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

/**
 * Builds a PRPA_IN201309UV02 PIX get identifiers query (ITI-45): the patient id to look up and
 * the data sources (assigning authorities) whose ids are wanted (none: all).
 */
public class GetIdentifiersQueryCreator extends BasicMessageCreator<PRPAIN201309UV02>
		implements InitiatorMessageCreator<PRPAIN201309UV02> {

	/**
	 * These objects are shared with the message from the constructor on; assigning new objects to
	 * these fields would leave later setters writing outside the message.
	 */
	PRPAIN201309UV02QUQIMT021001UV01ControlActProcess controlActProcess = new PRPAIN201309UV02QUQIMT021001UV01ControlActProcess();
	PRPAMT201307UV02QueryByParameter queryByParameter = new PRPAMT201307UV02QueryByParameter();

	public GetIdentifiersQueryCreator() throws InvalidFieldException {
		super();
		// Fixed root with the current epoch milliseconds as extension; the query id below reuses
		// the same root.
		message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", String.valueOf(new Date().getTime())));
		// AL (always) asks the receiver to return an accept acknowledgement.
		setAcceptAckCode(AcknowledgementCondition.AL);
		controlActProcess.setClassCode(ActClassControlAct.CACT);
		controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
		controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE201309UV02"));
		// The prefix q keeps the query id apart from the message id: at 1234 ms the message id
		// extension is 1234 and this one is q1234.
		queryByParameter.setQueryId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", "q" + new Date().getTime()));
		queryByParameter.setStatusCode(CodeCreator.createCode("new", CS.class));
		queryByParameter.setResponsePriorityCode(CodeCreator.createCode("I", CS.class));
		// Must exist before setPatientIdentifier and addDataSource, which call getParameterList()
		// without a null check.
		queryByParameter.setParameterList(new PRPAMT201307UV02ParameterList());
		controlActProcess.setQueryByParameter(ObjectFactories.pixmanagerObjectFactory
				.createPRPAIN201309UV02QUQIMT021001UV01ControlActProcessQueryByParameter(queryByParameter));
		message.setControlActProcess(controlActProcess);
	}

	/** The patient id to look up; replaces an earlier one. */
	public void setPatientIdentifier(II id) {
		// Clearing first keeps at most one patient identifier; a null id just removes the earlier
		// one.
		queryByParameter.getParameterList().getPatientIdentifier().clear();
		if (id != null) {
			PRPAMT201307UV02PatientIdentifier p = new PRPAMT201307UV02PatientIdentifier();
			p.getValue().add(id);
			p.setSemanticsText(text("Patient.Id"));
			queryByParameter.getParameterList().getPatientIdentifier().add(p);
		}
	}

	/** A domain whose ids are wanted: only its root is sent. */
	public void addDataSource(II domain) {
		// A null domain or one without a root is ignored; duplicates are not filtered, so the same
		// root added twice is sent twice.
		if (domain != null && domain.getRoot() != null) {
			PRPAMT201307UV02DataSource p = new PRPAMT201307UV02DataSource();
			// The extension is dropped, so the id names the whole assigning authority rather than
			// one patient.
			p.getValue().add(IdentifierCreator.createIdentifier(domain.getRoot(), null));
			p.setSemanticsText(text("DataSource.id"));
			queryByParameter.getParameterList().getDataSource().add(p);
		}
	}

	private static ST text(String value) {
		ST st = new ST();
		st.setValue(value);
		return st;
	}

	@Override
	public void setSender(II deviceId, II organizationId) throws InvalidFieldException {
		// The sender is replaced on each call, while receivers, data enterers and authors
		// accumulate.
		message.setSender(SenderCreator.createSender(deviceId, organizationId, MCCIMT000100UV01Sender.class));
	}

	@Override
	public void addReceiver(II deviceId, II organizationId) throws InvalidFieldException {
		CommandUtils.addIfNotNull(message.getReceiver(),
				ReceiverCreator.createReceiver(deviceId, organizationId, MCCIMT000100UV01Receiver.class));
	}

	@Override
	public void addDataEnterer(II id, EN name) throws InvalidFieldException {
		CommandUtils.addIfNotNull(controlActProcess.getDataEnterer(),
				DataEntererCreator.createDataEnterer(id, name, QUQIMT021001UV01DataEnterer.class));
	}

	@Override
	public void setAuthorAssignedPersonId(II id) throws InvalidFieldException {
		// Person and device authors go into the same author or performer list; each call appends
		// another entry rather than replacing one.
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),
				AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, QUQIMT021001UV01AuthorOrPerformer.class));
	}

	@Override
	public void setAuthorAssignedDeviceId(II id) throws InvalidFieldException {
		CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(),
				AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, QUQIMT021001UV01AuthorOrPerformer.class));
	}

	/**
	 * Hooks of BasicMessageCreator, answered with this query's message class and type name.
	 */
	@Override
	protected Class<PRPAIN201309UV02> getMessageClazz() {
		return PRPAIN201309UV02.class;
	}

	@Override
	protected String getMessageType() {
		return "PRPA_IN201309UV02";
	}
}
