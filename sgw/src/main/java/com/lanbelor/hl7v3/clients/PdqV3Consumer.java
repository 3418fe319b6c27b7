/*
 * Builds, sends and reads IHE PDQ V3 patient demographics queries against a PDQ supplier web
 * service, on top of the V3Client base. Each of the three operations (find candidates,
 * continuation, cancel) runs the same three steps in order: a Parse method checks the client with
 * valid() and fills a message creator from the fields set through the setters, a Send method
 * marshals the request to XML for the log and calls the supplier port, and a PrepareResponse
 * method copies patients, counts and acknowledgement codes into a PdqResponse. The search fields
 * persist between calls, so one configured instance can start a query and then continue or cancel
 * it through the stored queryId.
 */
package com.lanbelor.hl7v3.clients;

import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCancelQueryCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesContinueQueryCreator;
import com.lanbelor.hl7v3.messages.creators.FindCandidatesCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.util.MarshallerProvider;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.MCAIMT900001UV01Requires;
import com.lanbelor.hl7v3.ws.common.MCAIMT900001UV01SourceOf;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.MFMIMT700711UV01Reason;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.common.QueryResponse;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;

public class PdqV3Consumer extends V3Client{

	/**
	 * Passed to the find-candidates creator on every new query, even when null.
	 */
	private String matchAlgorithm;
	/**
	 * On a new query it sets the initial result quantity; on a continuation it sets the
	 * continuation quantity; it is skipped when null.
	 */
	private Integer quantity;

	/**
	 * Null is read as true by isExactMatch(), so name criteria are exact unless this is set to
	 * false.
	 */
	private Boolean exactMatch;
	/**
	 * Optional for a new query but required, with a non-empty root, by continuation and cancel,
	 * which throw HL7ClientException without it.
	 */
	private II queryId;
	private ArrayList<II> id;
	private ArrayList<II> alternativeId;

	private ArrayList<String> nameFamily;
	private ArrayList<String> nameGiven;
	private ArrayList<String> nameSuffix;
	private ArrayList<String> namePrefix;
	private ArrayList<String> nameUse;
	/**
	 * Prebuilt names from addAlternativeName, each already carrying its own exact or fuzzy choice.
	 */
	private ArrayList<PN> alternativeNames;

	private String birthTime;
	private String birthPlace;
	private String addressStreet;
	private String addressCity;
	private String addressState;
	private String addressPostalCode;
	private String addressCountry;
	private String telecom;
	private String administrativeGender;

	private String mothersNameFamily;
	private String mothersNameGiven;
	private String mothersNameSuffix;
	private String mothersNamePrefix;

	/**
	 * Set directly or through setVIPCode; passed to the creator as the patient status code even
	 * when null.
	 */
	private CV statusCode;

	private String duplicateQueryStartDate;
	private String duplicateQueryEndDate;

	/**
	 * Only the root of each entry reaches the outgoing message; entries with a null root are
	 * skipped.
	 */
	private List<II> otherIDsScopingOrganization;
	
	/**
	 * Fixes the namespace and service name on the base client to the PDQ supplier values before
	 * any query is sent.
	 */
	public PdqV3Consumer() {
		super();
		setNameSpace("urn:ihe:iti:pdqv3:2007");
		setServiceName("PDQSupplier_Service");
	}

	/*************/
	/* ACTIVATE QUERY */
	/*************/

	/**
	 * Execute a Patient Demographics Query.
	 * @return PdqResponse
	 */
	public PdqResponse findCandidatesQuery(){
		// Any exception from the three steps, including validation failures and service faults,
		// ends in the catch below rather than reaching the caller.
		try {
			PRPAIN201305UV02 outgoing = findCandidatesQueryParse();
			PRPAIN201306UV02 incoming = findCandidatesQuerySend(outgoing);
			PdqResponse resp = findCandidatesQueryPrepareResponse(incoming);
			// The accumulated log is attached only on this success path; the error response gets
			// whatever handleException adds.
			resp.setLog(log.toString());
			return resp;
		} catch (Exception e) {
			e.printStackTrace();
			// The error response carries an AE query response code and no patients, counts or
			// query ID.
			CS ack = CodeCreator.createCode(QueryResponse.AE.name(), CS.class);
			PdqResponse errorResp = new PdqResponse(null, ack, null, null, null, null);
			handleException(e, errorResp, AcknowledgementType.AE);
			return errorResp;
		}
	}

	/**
	 * Turns a find-candidates response into a PdqResponse. Patients, query-ack counts, the echoed
	 * query ID, and detected-issue trigger and mitigation codes are each read only when every
	 * object on their path is non-null, so a partial response gives a partial PdqResponse rather
	 * than an exception.
	 */
	public PdqResponse findCandidatesQueryPrepareResponse(PRPAIN201306UV02 incoming) {
		II returnedqueryID = null;
		if (incoming.getControlActProcess() != null && incoming.getControlActProcess().getQueryByParameter() != null){
			returnedqueryID = incoming.getControlActProcess().getQueryByParameter().getValue().getQueryId();
		}
		// Stays empty, never null, when the response has no subjects.
		List<Patient> to_ret = new ArrayList<Patient>();
		if (incoming.getControlActProcess() != null && incoming.getControlActProcess().getSubject() != null){
			for(int i=0; i<incoming.getControlActProcess().getSubject().size(); i++){
				// A subject is skipped silently unless registration event, subject1 and patient
				// are all present; for example three subjects with one lacking a patient give a
				// list of two.
				if (incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent() != null && incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1() != null && incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1().getPatient()!= null){
					to_ret.add(incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1().getPatient());
				}
			}
		}
		CS queryack = null;
		INT total = null;
		INT current = null;
		INT remaining = null;
		if(incoming.getControlActProcess() != null){
			if (incoming.getControlActProcess().getQueryAck() != null){
				queryack = incoming.getControlActProcess().getQueryAck().getQueryResponseCode();
				total = incoming.getControlActProcess().getQueryAck().getResultTotalQuantity();
				current = incoming.getControlActProcess().getQueryAck().getResultCurrentQuantity();
				remaining = incoming.getControlActProcess().getQueryAck().getResultRemainingQuantity();
			}
		}
		// Both lists stay null until a first code is found, so null means no codes rather than an
		// empty list.
		List<CE> triggers = null;
		List<CD> mitigated = null;
		if(incoming.getControlActProcess()!=null && incoming.getControlActProcess().getReasonOf()!=null && incoming.getControlActProcess().getReasonOf().size()>0){
			for(MFMIMT700711UV01Reason reason : incoming.getControlActProcess().getReasonOf()){
				if (reason.getDetectedIssueEvent()!= null && reason.getDetectedIssueEvent().getTriggerFor() != null){
					List<MCAIMT900001UV01Requires> requires = reason.getDetectedIssueEvent().getTriggerFor();
					for(MCAIMT900001UV01Requires require : requires){
						if (require.getActOrderRequired() != null && require.getActOrderRequired().getCode() != null){
							// Created lazily; for example two reasons each requiring one coded
							// order give a list of two codes.
							if (triggers == null){
								triggers = new ArrayList<CE>();
							}
							triggers.add(require.getActOrderRequired().getCode());
						}
					}
				}
				if (reason.getDetectedIssueEvent()!= null && reason.getDetectedIssueEvent().getMitigatedBy() != null){
					List<MCAIMT900001UV01SourceOf> requires = reason.getDetectedIssueEvent().getMitigatedBy();
					for(MCAIMT900001UV01SourceOf require : requires){
						if (require.getDetectedIssueManagement() != null && require.getDetectedIssueManagement().getCode() != null){
							if (mitigated == null){
								mitigated = new ArrayList<CD>();
							}
							mitigated.add(require.getDetectedIssueManagement().getCode());
						}
					}
				}
			}
		}
		// Unlike the continuation response, this one also carries the trigger and mitigation
		// codes.
		PdqResponse resp = new PdqResponse(to_ret, queryack, total, current, remaining, returnedqueryID, triggers, mitigated);
		// Only the first acknowledgement is copied into the response; any further ones are
		// ignored.
		if (incoming.getAcknowledgement() != null && incoming.getAcknowledgement().size() > 0){
			setResponseAcknowledgement((Acknowledgement)incoming.getAcknowledgement().get(0), resp);
		}
		return resp;
	}
	
	/**
	 * Marshals the request before the port call, so the log holds what was sent even if the call
	 * throws; the stored messages are updated only after a successful call.
	 */
	public PRPAIN201306UV02 findCandidatesQuerySend(PRPAIN201305UV02 outgoing) throws Exception{
		ByteArrayOutputStream os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(outgoing, os );
		// ByteArrayOutputStream.toString decodes with the platform default charset.
		String out = os.toString();
		log.appendLineAndNewLine("SENT PDQ V3 QUERY to " + getEndpoint() + System.getProperty("line.separator") + out);
		PRPAIN201306UV02 response = getPDQSupplierPort().pdqSupplierPRPAIN201305UV02(outgoing);
		os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(response, os );
		String in = os.toString();
		log.appendLineAndNewLine("RECEIVED PDQ V3 RESPONSE from " + getEndpoint() + System.getProperty("line.separator") + in);
		// Both the XML strings and the raw JAXB objects are kept on the base client for later
		// inspection.
		setIncomingMessage(in);
		setOutgoingMessage(out);
		setRawOutgoingMessage(outgoing);
		setRawIncomingMessage(response);
		return response;
	}
	
	/**
	 * valid() runs first, so the message is only built when at least one patient parameter is set.
	 * The order below is the order in which the creator receives its parts.
	 */
	public PRPAIN201305UV02 findCandidatesQueryParse() throws HL7ClientException, JAXBException, InvalidFieldException {
		valid();
		FindCandidatesCreator creator = new FindCandidatesCreator();
		creator.setSender(getSenderDevice(), getSenderOrganization());
		creator.addReceiver(getReceiverDevice(), getReceiverOrganization());

		if (getAuthorOrPerformerPersonId() != null)
			creator.setAuthorAssignedPersonId(getAuthorOrPerformerPersonId());

		if (getAuthorOrPerformerDeviceId() != null)
			creator.setAuthorAssignedDeviceId(getAuthorOrPerformerDeviceId());

		if (getDataEntererId() != null)
			creator.addDataEnterer(getDataEntererId(), null);
		
		// A query ID with a null or empty root is left out of the new query rather than rejected.
		if (getQueryId() != null && getQueryId().getRoot() != null && getQueryId().getRoot().length() > 0){
			creator.setQueryId(getQueryId());
		}
		creator.setMatchAlgorithm(getMatchAlgorithm());
		if (getQuantity() != null){
			creator.setInitialQuantity(getQuantity());
		}
		if(getNameFamily() != null){
			for(String name : getNameFamily()){
				// Each name part is added as its own criterion, all sharing the client-wide
				// exact-match flag.
				creator.addLivingSubjectNameFamily(name, isExactMatch());
			}
		}
		if(getNameGiven() != null){
			for(String name : getNameGiven()){
				creator.addLivingSubjectNameGiven(name, isExactMatch());
			}
		}
		if(getNameSuffix() != null){
			for(String name : getNameSuffix()){
				creator.addLivingSubjectNameSuffix(name, isExactMatch());
			}
		}
		if(getNamePrefix() != null){
			for(String name : getNamePrefix()){
				creator.addLivingSubjectNamePrefix(name, isExactMatch());
			}
		}
		// getNameUse() never returns null because the getter creates an empty list, so this check
		// always passes.
		if(getNameUse() != null){
			for(String name : getNameUse()){
				creator.addLivingSubjectNameUse(name, isExactMatch());
			}
		}
		if(getAlternativeNames() != null){
			for(PN name : getAlternativeNames()){
				creator.addAlternativeLivingSubjectName(name);
			}
		}
		if (getId() != null){
			for(II id : getId()){
				creator.addLivingSubjectId(id);
			}
		}
		if (getAlternativeId() != null){
			for(II id : getAlternativeId()){
				creator.addAlternativeLivingSubjectId(id);
			}
		}
		// These scalar criteria are passed even when null, leaving it to the creator what a null
		// adds.
		creator.addLivingSubjectBirthTime(getBirthTime());
		creator.addLivingSubjectBirthPlaceName(getBirthPlace());
		creator.addLivingSubjectAdministrativeGender(getAdministrativeGender());
		creator.addPatientAddressStreetAddress(getAddressStreet());
		creator.addPatientAddressCity(getAddressCity());
		creator.addPatientAddressState(getAddressState());
		creator.addPatientAddressPostalCode(getAddressPostalCode());
		creator.addPatientAddressCountry(getAddressCountry());
		creator.addPatientTelecom(getTelecom());
		// The four mother's name parts go in as one name under the shared exact-match flag.
		creator.addMothersMaidenName(getMothersNameFamily(), getMothersNameGiven(), getMothersNameSuffix(), getMothersNamePrefix(), isExactMatch());
		creator.addPatientStatusCode(statusCode);
		creator.addDuplicateStartDate(duplicateQueryStartDate);
		creator.addDuplicateEndDate(duplicateQueryEndDate);
		
		// For example a list holding one II with a root and one without adds a single scoping
		// organization.
		if (getOtherIDsScopingOrganization() != null && getOtherIDsScopingOrganization().size() > 0){
			for(int i=0; i<getOtherIDsScopingOrganization().size(); i++){
				if (getOtherIDsScopingOrganization().get(i).getRoot() != null){
					creator.addOtherIDsScopingOrganization(getOtherIDsScopingOrganization().get(i).getRoot());
				}
			}
		}
		return creator.getMessage();
	}

	/*************/
	/* Continuation Query */
	/*************/

	/**
	 * Send a Continuation Query.
	 * @return PdqResponse
	 */
	public PdqResponse activateQueryContinue()throws HL7ClientException, JAXBException, InvalidFieldException{
		// Unlike findCandidatesQuery, exceptions from any step propagate to the caller and no log
		// is attached to the response.
		QUQIIN000003UV01Type outgoing = activateQueryContinueParse();
		PRPAIN201306UV02 incoming = activateQueryContinueSend(outgoing);
		return activateQueryContinuePrepareResponse(incoming);
	}
	
	/**
	 * Reads a continuation response the same way as a find-candidates response but builds the
	 * PdqResponse without trigger or mitigation codes.
	 */
	public PdqResponse activateQueryContinuePrepareResponse(PRPAIN201306UV02 incoming){
		II returnedqueryID = null;
		if (incoming.getControlActProcess() != null && incoming.getControlActProcess().getQueryByParameter() != null){
			returnedqueryID = incoming.getControlActProcess().getQueryByParameter().getValue().getQueryId();
		}
		List<Patient> to_ret = new ArrayList<Patient>();
		if (incoming.getControlActProcess() != null && incoming.getControlActProcess().getSubject() != null){
			for(int i=0; i<incoming.getControlActProcess().getSubject().size(); i++){
				if (incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent() != null && incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1() != null && incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1().getPatient()!= null){
					to_ret.add(incoming.getControlActProcess().getSubject().get(i).getRegistrationEvent().getSubject1().getPatient());
				}
			}
		}
		// All four stay null when the response has no control act process or no query ack.
		CS ack = null;
		INT total = null;
		INT current = null;
		INT remaining = null;
		if(incoming.getControlActProcess() != null){
			if (incoming.getControlActProcess().getQueryAck() != null){
				ack = incoming.getControlActProcess().getQueryAck().getQueryResponseCode();
				total = incoming.getControlActProcess().getQueryAck().getResultTotalQuantity();
				current = incoming.getControlActProcess().getQueryAck().getResultCurrentQuantity();
				remaining = incoming.getControlActProcess().getQueryAck().getResultRemainingQuantity();
			}
		}
		PdqResponse resp = new PdqResponse(to_ret, ack, total, current, remaining, returnedqueryID);
		if (incoming.getAcknowledgement() != null && incoming.getAcknowledgement().size() > 0){
			setResponseAcknowledgement((Acknowledgement)incoming.getAcknowledgement().get(0), resp);
		}
		return resp;
	}
	
	/**
	 * Same marshal, log, call and store sequence as the find-candidates send, through the
	 * continuation operation of the port.
	 */
	public PRPAIN201306UV02 activateQueryContinueSend(QUQIIN000003UV01Type outgoing) throws HL7ClientException, JAXBException{
		ByteArrayOutputStream os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(outgoing, os);
		String out = os.toString();
		log.appendLineAndNewLine("SENT PDQ CONTINUATION QUERY to " + getEndpoint() + System.getProperty("line.separator") +out);
		PRPAIN201306UV02  response =  getPDQSupplierPort().pdqSupplierQUQIIN000003UV01Continue(outgoing);
		os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(response, os);
		String in = os.toString();
		log.appendLineAndNewLine("RECEIVED CONTINUATION RESPONSE from " + getEndpoint() + System.getProperty("line.separator") + in);
		setRawOutgoingMessage(outgoing);
		setRawIncomingMessage(response);
		setOutgoingMessage(out);
		setIncomingMessage(in);
		return response;
	}
	
	/**
	 * valid() still applies here, so the search parameters of the original query, or at least one
	 * of them, must still be set on this client.
	 */
	public QUQIIN000003UV01Type activateQueryContinueParse() throws HL7ClientException, JAXBException, InvalidFieldException{
		valid();
		FindCandidatesContinueQueryCreator creator = new FindCandidatesContinueQueryCreator();
		creator.setSender(getSenderDevice(), getSenderOrganization());
		creator.addReceiver(getReceiverDevice(), getReceiverOrganization());

		if (getAuthorOrPerformerPersonId() != null)
			creator.setAuthorAssignedPersonId(getAuthorOrPerformerPersonId());

		if (getAuthorOrPerformerDeviceId() != null)
			creator.setAuthorAssignedDeviceId(getAuthorOrPerformerDeviceId());

		if (getDataEntererId() != null)
			creator.addDataEnterer(getDataEntererId(), null);

		// The stored query ID identifies which open query to continue; an absent ID or empty root
		// stops the call with HL7ClientException.
		if (getQueryId() != null && getQueryId().getRoot() != null && getQueryId().getRoot().length() > 0){
			creator.setQueryId(getQueryId());
		}else{
			throw new HL7ClientException("queryID must be set for continuation");
		}
		if (getQuantity() != null){
			creator.setContinuationQuantity(getQuantity());
		}
		return creator.getMessage();
	}

	/*************/
	/* Cancel Query */
	/*************/

	/**
	 * Send a Cancellation Query.
	 * @return PdqResponse
	 */
	public PdqResponse activateQueryCancel()throws HL7ClientException, JAXBException, InvalidFieldException{
		// Exceptions propagate to the caller, as for the continuation query.
		QUQIIN000003UV01Type outgoing = activateQueryCancelParse();
		MCCIIN000002UV01 incoming = activateQueryCancelSend(outgoing);
		return activateQueryCancelPrepareResponse(incoming);
	}
	
	/**
	 * The cancel reply is a plain acknowledgement: the code comes from the type code of the first
	 * acknowledgement and the ID from its target message; patients and counts are always null.
	 */
	public PdqResponse activateQueryCancelPrepareResponse(MCCIIN000002UV01 incoming){
		CS ack= null;
		II queryID = null;
		if(incoming.getAcknowledgement()!= null && incoming.getAcknowledgement().size()>0){
			ack = incoming.getAcknowledgement().get(0).getTypeCode();
		
			if(incoming.getAcknowledgement().get(0).getTargetMessage()!=null){
				queryID = incoming.getAcknowledgement().get(0).getTargetMessage().getId();
			}
		}
		return new PdqResponse(null, ack, null, null, null, queryID);
	}
	
	/**
	 * Same marshal, log, call and store sequence as the other send methods, through the cancel
	 * operation, whose reply type is an acknowledgement rather than a query response.
	 */
	public MCCIIN000002UV01 activateQueryCancelSend(QUQIIN000003UV01Type outgoing)throws HL7ClientException, JAXBException{
		ByteArrayOutputStream os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(outgoing, os);
		String out = os.toString();
		log.appendLineAndNewLine("SENT PDQ CANCEL QUERY to " + getEndpoint() +  System.getProperty("line.separator") +out);
		MCCIIN000002UV01  response =  getPDQSupplierPort().pdqSupplierQUQIIN000003UV01Cancel(outgoing);
		os =  new ByteArrayOutputStream();
		MarshallerProvider.getPdqSupplierMarshaller().marshal(response, os);
		String in = os.toString();
		log.appendLineAndNewLine("RECEIVED CANCEL RESPONSE from " + getEndpoint() + System.getProperty("line.separator") + in);
		setRawOutgoingMessage(outgoing);
		setRawIncomingMessage(response);
		setOutgoingMessage(out);
		setIncomingMessage(in);
		return response;
	}
	
	/**
	 * Like the continuation, it needs valid() to pass and a query ID with a non-empty root; the
	 * exception text for a missing ID is shared with the continuation.
	 */
	public QUQIIN000003UV01Type activateQueryCancelParse()throws HL7ClientException, JAXBException, InvalidFieldException{
		valid();
		FindCandidatesCancelQueryCreator creator = new FindCandidatesCancelQueryCreator();
		creator.setSender(getSenderDevice(), getSenderOrganization());
		creator.addReceiver(getReceiverDevice(), getReceiverOrganization());

		if (getAuthorOrPerformerPersonId() != null)
			creator.setAuthorAssignedPersonId(getAuthorOrPerformerPersonId());

		if (getAuthorOrPerformerDeviceId() != null)
			creator.setAuthorAssignedDeviceId(getAuthorOrPerformerDeviceId());

		if (getDataEntererId() != null)
			creator.addDataEnterer(getDataEntererId(), null);
		
		if (getQueryId() != null && getQueryId().getRoot() != null && getQueryId().getRoot().length() > 0){
			creator.setQueryId(getQueryId());
		}else{
			throw new HL7ClientException("queryID must be set for continuation");
		}
		return creator.getMessage();
	}

	public String getMatchAlgorithm() {
		return matchAlgorithm;
	}

	public void setMatchAlgorithm(String matchAlgorithm) {
		this.matchAlgorithm = matchAlgorithm;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	
	/**
	 * Returns the stored list itself, so changes made by the caller affect later queries; null
	 * until addId is first called with a non-null value.
	 */
	public ArrayList<II> getId() {
		return id;
	}

	public ArrayList<II> getAlternativeId() {
		return alternativeId;
	}	

	/**
	 * Null values are ignored, so the list is created only when a real ID arrives and a non-null
	 * list is never empty through this path.
	 */
	public void addId(II id) {
		if(id!=null){
			if(this.id==null){
				this.id = new ArrayList<II>();
			}
			this.id.add(id);
		}
	}

	public void addAlternativeId(II id) {
		if(id!=null){
			if(alternativeId ==null){
				alternativeId = new ArrayList<II>();
			}
			alternativeId.add(id);
		}
	}

	public ArrayList<String> getNameFamily() {
		return nameFamily;
	}

	/**
	 * Replaces any earlier family names with this one; a null argument leaves the current list
	 * unchanged rather than clearing it.
	 */
	public void setNameFamily(String nameFamily) {
		if(nameFamily!=null){
			this.nameFamily = new ArrayList<String>();
			this.nameFamily.add(nameFamily);
		}
	}

	/**
	 * Appends to the family names, creating the list on the first non-null value; null is ignored.
	 */
	public void addNameFamily(String nameFamily) {
		if(nameFamily!=null){
			if(this.nameFamily ==null){
				this.nameFamily = new ArrayList<String>();
			}
			this.nameFamily.add(nameFamily);
		}
	}

	public ArrayList<String> getNameGiven() {
		return nameGiven;
	}

	/**
	 * Replaces the given names with a one-item list; null leaves them as they were.
	 */
	public void setNameGiven(String nameGiven) {
		if(nameGiven!=null){
			this.nameGiven = new ArrayList<String>();
			this.nameGiven.add(nameGiven);
		}
	}

	public void addNameGiven(String nameGiven) {
		if(nameGiven!=null){
			if(this.nameGiven==null){
				this.nameGiven = new ArrayList<String>();
			}
			this.nameGiven.add(nameGiven);
		}
	}

	public ArrayList<String> getNameSuffix() {
		return nameSuffix;
	}

	/**
	 * Replaces the suffixes with a one-item list; null leaves them as they were.
	 */
	public void setNameSuffix(String nameSuffix) {
		if(nameSuffix!=null){
			this.nameSuffix = new ArrayList<String>();
			this.nameSuffix.add(nameSuffix);
		}
	}

	public void addNameSuffix(String nameSuffix) {
		if(nameSuffix!=null){
			if(this.nameSuffix==null){
				this.nameSuffix = new ArrayList<String>();
			}
			this.nameSuffix.add(nameSuffix);
		}
	}

	public ArrayList<String> getNamePrefix() {
		return namePrefix;
	}

	/**
	 * Replaces the prefixes with a one-item list; null leaves them as they were.
	 */
	public void setNamePrefix(String namePrefix) {
		if(namePrefix!=null){
			this.namePrefix = new ArrayList<String>();
			this.namePrefix.add(namePrefix);
		}
	}

	public void addNamePrefix(String namePrefix) {
		if(namePrefix!=null){
			if(this.namePrefix==null){
				this.namePrefix = new ArrayList<String>();
			}
			this.namePrefix.add(namePrefix);
		}
	}

	/**
	 * Creates and stores an empty list on first read, so callers never see null here.
	 */
	public ArrayList<String> getNameUse() {
		if(nameUse==null){
			nameUse = new ArrayList<String>();
		}
		return nameUse;
	}
	
	/**
	 * Unlike the other name setters this one stores the list as given, null included; the next
	 * read replaces null with an empty list.
	 */
	public void setNameUse(ArrayList<String> nameUse) {
		this.nameUse = nameUse;
	}
	
	public void addNameUse(String nameUse) {
		if(nameUse!=null){
			if(this.nameUse==null){
				this.nameUse = new ArrayList<String>();
			}
			this.nameUse.add(nameUse);
		}
	}

	/**
	 * Defaults to true when the flag has never been set or was set to null.
	 */
	public Boolean isExactMatch() {
		if(exactMatch==null){
			return true;
		}
		return exactMatch;
	}

	public void setExactMatch(Boolean exactMatch) {
		this.exactMatch = exactMatch;
	}

	/**
	 * Uses its own exactMatch argument, not the client-wide flag: false attaches the SRCH
	 * qualifier list to the name, true attaches none.
	 */
	public void addAlternativeName(String family, String given, String suffix, String prefix, boolean exactMatch) throws InvalidFieldException {
		PN name = NameCreator.createName(family, given, suffix, prefix, (exactMatch) ? null : Arrays.asList("SRCH"), PN.class);
		// The list exists after any call that returns normally, even if no name ends up in it, and
		// a non-null list alone satisfies the check in valid().
		if(alternativeNames==null){
			alternativeNames = new ArrayList<PN>();
		}
		CommandUtils.addIfNotNull(alternativeNames, name);
	}

	public ArrayList<PN> getAlternativeNames() {
		return alternativeNames;
	}

	public String getBirthTime() {
		return birthTime;
	}

	public void setBirthTime(String birthTime) {
		this.birthTime = birthTime;
	}

	public String getBirthPlace() {
		return birthPlace;
	}

	public void setBirthPlace(String birthPlace) {
		this.birthPlace = birthPlace;
	}

	public String getAddressStreet() {
		return addressStreet;
	}

	public void setAddressStreet(String addressStreet) {
		this.addressStreet = addressStreet;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getAddressState() {
		return addressState;
	}

	public void setAddressState(String addressState) {
		this.addressState = addressState;
	}

	public String getAddressPostalCode() {
		return addressPostalCode;
	}

	public void setAddressPostalCode(String addressPostalCode) {
		this.addressPostalCode = addressPostalCode;
	}

	public String getAddressCountry() {
		return addressCountry;
	}

	public void setAddressCountry(String addressCountry) {
		this.addressCountry = addressCountry;
	}

	public String getTelecom() {
		return telecom;
	}

	public void setTelecom(String telecom) {
		this.telecom = telecom;
	}

	public String getAdministrativeGender() {
		return administrativeGender;
	}

	public void setAdministrativeGender(String administrativeGender) {
		this.administrativeGender = administrativeGender;
	}

	public String getMothersNameFamily() {
		return mothersNameFamily;
	}

	public void setMothersNameFamily(String mothersNameFamily) {
		this.mothersNameFamily = mothersNameFamily;
	}

	public String getMothersNameGiven() {
		return mothersNameGiven;
	}

	public void setMothersNameGiven(String mothersNameGiven) {
		this.mothersNameGiven = mothersNameGiven;
	}

	public String getMothersNameSuffix() {
		return mothersNameSuffix;
	}

	public void setMothersNameSuffix(String mothersNameSuffix) {
		this.mothersNameSuffix = mothersNameSuffix;
	}

	public String getMothersNamePrefix() {
		return mothersNamePrefix;
	}

	public void setMothersNamePrefix(String mothersNamePrefix) {
		this.mothersNamePrefix = mothersNamePrefix;
	}

	public List<II> getOtherIDsScopingOrganization() {
		return otherIDsScopingOrganization;
	}

	public void setOtherIDsScopingOrganization(
			List<II> otherIDsScopingOrganization) {
		this.otherIDsScopingOrganization = otherIDsScopingOrganization;
	}

	public String getDuplicateQueryStartDate() {
		return duplicateQueryStartDate;
	}

	public void setDuplicateQueryStartDate(String duplicateQueryStartDate) {
		this.duplicateQueryStartDate = duplicateQueryStartDate;
	}

	public String getDuplicateQueryEndDate() {
		return duplicateQueryEndDate;
	}

	public void setDuplicateQueryEndDate(String duplicateQueryEndDate) {
		this.duplicateQueryEndDate = duplicateQueryEndDate;
	}

	public II getQueryId() {
		return queryId;
	}

	public void setQueryId(II queryId) {
		this.queryId = queryId;
	}

	/**
	 * Builds a coded value from the given code under a fixed code system; null clears any status
	 * code set earlier by either setter.
	 */
	public void setVIPCode(String code) {
		if(code!=null){
			statusCode = CodeCreator.createCode(code, "2.16.840.1.113883.5.1075", CV.class);
		}else{
			statusCode = null;
		}
	}

	/**
	 * Shares its field with setVIPCode, so whichever setter runs last wins.
	 */
	public void setStatusCode(CV statusCode) {
		this.statusCode = statusCode;
	}
	
	@Override
	public boolean valid()throws HL7ClientException {
		super.valid();
		// A field counts as set as soon as it is non-null, so an empty list set through
		// setOtherIDsScopingOrganization passes, and so does an author person ID with no patient
		// data at all.
		if (getAddressCity() == null && getAddressCountry() == null && getAddressPostalCode() == null
				&& getAddressState() == null && getAddressStreet() == null && getAdministrativeGender() == null
				&& getAuthorOrPerformerPersonId() == null && getBirthPlace() == null && getBirthTime() == null
				&& getId() == null && getNameFamily() == null && getNameGiven() == null
				&& getNamePrefix() == null && getNameSuffix() == null && getOtherIDsScopingOrganization () == null
				&& getTelecom() == null && getMothersNameFamily() == null && getMothersNameGiven() == null
				&& getMothersNamePrefix() == null && getMothersNameSuffix() == null && getAlternativeId() == null
				&& getAlternativeNames() == null){
			throw new HL7ClientException("At least one patient parameter must be not null");
		}
		return true;
	}

}
