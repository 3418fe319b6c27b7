/*
 * Builds a PRPA_IN201305UV02 find-candidates query message. The constructor sets the message id,
 * the acknowledgement mode and the control act code. It also attaches the query-by-parameter
 * element taken from a FindCandidatesQueryByParameterCreator. The many methods for patient
 * criteria and response control forward unchanged to that creator. The methods handled here
 * directly fill the control act's effective time, sender, receivers, data enterer and authors, all
 * inside the one controlActProcess built at field initialisation.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.FindCandidatesQueryByParameterCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.FindCandidatesQueryCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.InitiatorMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.IVXBTS;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000100UV01Sender;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02QUQIMT021001UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT021001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.ResponseModality;
import com.lanbelor.hl7v3.ws.common.ResponseMode;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

public class FindCandidatesCreator extends BasicMessageCreator<PRPAIN201305UV02>
		implements InitiatorMessageCreator<PRPAIN201305UV02>, FindCandidatesQueryCreator {

    /**
     * One control act shared by the constructor and every method. The constructor attaches it to
     * message, so message.getControlActProcess() in addDataEnterer returns this same object.
     */
    PRPAIN201305UV02QUQIMT021001UV01ControlActProcess controlActProcess = new PRPAIN201305UV02QUQIMT021001UV01ControlActProcess();
    /**
     * Holds the query criteria. Its query-by-parameter is wrapped and attached once, in the
     * constructor, and the delegating methods below never attach it again, so they reach the
     * message only through the object wrapped there.
     */
    FindCandidatesQueryByParameterCreator queryCreator = new FindCandidatesQueryByParameterCreator();

    public FindCandidatesCreator()
    		throws InvalidFieldException {
        super();
        // The id extension is the current clock time in milliseconds, written as a decimal string.
        message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", String.valueOf(new Date().getTime())));
        setAcceptAckCode(AcknowledgementCondition.AL);
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE201305UV02"));
        // The factory wraps the query-by-parameter in the element form that the control act's
        // setter accepts.
        controlActProcess.setQueryByParameter(ObjectFactories.pdqsupplierObjectFactory.createPRPAIN201305UV02QUQIMT021001UV01ControlActProcessQueryByParameter(queryCreator.getQueryByParameter()));
        message.setControlActProcess(controlActProcess);
    }

    public void addDuplicateStartDate(String startDate) {
    	// Null or empty text is ignored. Any other string is stored exactly as given, with no date
    	// parsing.
    	if (startDate != null && startDate.length() > 0) {
        	IVXBTS startDateage = new IVXBTS();
        	startDateage.setValue(startDate);
        	// Start and end dates share one IVLTS. Whichever of addDuplicateStartDate or
        	// addDuplicateEndDate runs first creates it, and each later call appends to its rest
        	// list. For example, calling start then end gives rest = [low, high], while calling
        	// start twice gives two low entries.
        	if (controlActProcess.getEffectiveTime() != null) {
            	controlActProcess.getEffectiveTime().getRest().add(
        			ObjectFactories.pdqsupplierObjectFactory.createIVLTSLow(startDateage));
        	} else {
        		IVLTS effectiveTime = new IVLTS();
        		effectiveTime.getRest().add(ObjectFactories.pdqsupplierObjectFactory.createIVLTSLow(startDateage));
        		controlActProcess.setEffectiveTime(effectiveTime);
        	}
    	}
    }
    
    /**
     * Mirrors addDuplicateStartDate but adds a high bound instead of a low one, with the same
     * null, empty and creation rules.
     */
    public void addDuplicateEndDate(String endDate) {
    	if (endDate != null && endDate.length() > 0) {
        	IVXBTS endDateage = new IVXBTS();
        	endDateage.setValue(endDate);
        	if (controlActProcess.getEffectiveTime() != null) {
            	controlActProcess.getEffectiveTime().getRest().add(
        			ObjectFactories.pdqsupplierObjectFactory.createIVLTSHigh(endDateage));
        	} else {
        		IVLTS effectiveTime = new IVLTS();
        		effectiveTime.getRest().add(ObjectFactories.pdqsupplierObjectFactory.createIVLTSHigh(endDateage));
        		controlActProcess.setEffectiveTime(effectiveTime);
        	}
    	}
    }
    
    @Override
    public void setSender(II deviceId, II organizationId)
    		throws InvalidFieldException {
    	message.setSender(SenderCreator.createSender(deviceId, organizationId, MCCIMT000100UV01Sender.class));
    }
    
    /**
     * Each call adds another receiver through CommandUtils.addIfNotNull, whereas setSender
     * replaces the one sender.
     */
    @Override
    public void addReceiver(II deviceId, II organizationId)
    		throws InvalidFieldException {
    	CommandUtils.addIfNotNull(message.getReceiver(), 
    			ReceiverCreator.createReceiver(deviceId, organizationId, MCCIMT000100UV01Receiver.class));
    }
    
    @Override
    public void addDataEnterer(II id, EN name)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), 
    			DataEntererCreator.createDataEnterer(id, name, QUQIMT021001UV01DataEnterer.class));
    }
    
    /**
     * Adds to the author-or-performer list rather than replacing it, so this method and
     * setAuthorAssignedDeviceId together leave one entry of each kind.
     */
    @Override
    public void setAuthorAssignedPersonId(II id)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), 
    			AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, QUQIMT021001UV01AuthorOrPerformer.class));
    }
    
    @Override
    public void setAuthorAssignedDeviceId(II id)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), 
    			AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, QUQIMT021001UV01AuthorOrPerformer.class));
    }

	@Override
	protected Class<PRPAIN201305UV02> getMessageClazz() {
		return PRPAIN201305UV02.class;
	}

	/**
	 * Interaction code string paired with the PRPAIN201305UV02 class that getMessageClazz returns.
	 */
	@Override
	protected String getMessageType() {
		return "PRPA_IN201305UV02";
	}


    /**
     * Every method from here to the end forwards its argument unchanged to queryCreator; this
     * class does no check or conversion on it.
     */
    @Override
    public void setResponsePriorityCode(ResponseMode code) {
		queryCreator.setResponsePriorityCode(code);
	}

	@Override
	public void setResponseModalityCode(ResponseModality code) {
		queryCreator.setResponseModalityCode(code);
	}

	@Override
	public void setInitialQuantityCode(String code) {
		queryCreator.setInitialQuantityCode(code);
	}

	@Override
	public void setExecutionAndDeliveryTime(String deliveryTime) {
		queryCreator.setExecutionAndDeliveryTime(deliveryTime);
	}

	@Override
	public void setModifyCode(String code) {
		queryCreator.setModifyCode(code);
	}

	@Override
	public void setInitialQuantity(int quantity) {
		queryCreator.setInitialQuantity(quantity);
	}

	@Override
	public void setMatchAlgorithm(String matchWeight) {
		queryCreator.setMatchAlgorithm(matchWeight);
	}

	@Override
	public void setMatchWeight(double matchWeight) {
		queryCreator.setMatchWeight(matchWeight);
	}

	@Override
	public void setMinimumDegreeMatch(int minimumDegreeMatch) {
		queryCreator.setMinimumDegreeMatch(minimumDegreeMatch);
	}

	/**
	 * The query id goes into the query-by-parameter held by queryCreator, not into the control
	 * act.
	 */
	@Override
	public void setQueryId(II queryId) {
		queryCreator.setQueryId(queryId);
	}

	@Override
	public void addLivingSubjectId(II id) {
		queryCreator.addLivingSubjectId(id);
	}

	@Override
	public void addAlternativeLivingSubjectId(II id) {
		queryCreator.addAlternativeLivingSubjectId(id);
	}

	/**
	 * Each of the part-wise name methods takes an exactMatch flag, whereas addLivingSubjectName
	 * takes a whole PN.
	 */
	@Override
	public void addLivingSubjectNameFamily(String value, boolean exactMatch) {
		queryCreator.addLivingSubjectNameFamily(value, exactMatch);
	}

	@Override
	public void addLivingSubjectNameGiven(String value, boolean exactMatch) {
		queryCreator.addLivingSubjectNameGiven(value, exactMatch);
	}

	@Override
	public void addLivingSubjectNamePrefix(String value, boolean exactMatch) {
		queryCreator.addLivingSubjectNamePrefix(value, exactMatch);
	}

	@Override
	public void addLivingSubjectNameSuffix(String value, boolean exactMatch) {
		queryCreator.addLivingSubjectNameSuffix(value, exactMatch);
	}

	@Override
	public void addLivingSubjectNameUse(String value, boolean exactMatch) {
		queryCreator.addLivingSubjectNameUse(value, exactMatch);
	}

	@Override
	public void addLivingSubjectName(PN name) {
		queryCreator.addLivingSubjectName(name);
	}

	@Override
	public void addAlternativeLivingSubjectName(PN name) {
		queryCreator.addAlternativeLivingSubjectName(name);
	}

	/**
	 * Birth and deceased times are passed on as raw strings.
	 */
	@Override
	public void addLivingSubjectBirthTime(String birthTime) {
		queryCreator.addLivingSubjectBirthTime(birthTime);
	}

	@Override
	public void addLivingSubjectDeceasedTime(String deceasedTime) {
		queryCreator.addLivingSubjectDeceasedTime(deceasedTime);
	}

	@Override
	public void addLivingSubjectBirthPlaceName(String value) {
		queryCreator.addLivingSubjectBirthPlaceName(value);
	}

	/**
	 * Address parts can be supplied one by one through these methods, or as a whole AD through
	 * addPatientAddress.
	 */
	@Override
	public void addPatientAddressStreetAddress(String streetAddress) {
		queryCreator.addPatientAddressStreetAddress(streetAddress);
	}

	@Override
	public void addPatientAddressCity(String city) {
		queryCreator.addPatientAddressCity(city);
	}

	@Override
	public void addPatientAddressState(String state) {
		queryCreator.addPatientAddressState(state);
	}

	@Override
	public void addPatientAddressPostalCode(String postalCode) {
		queryCreator.addPatientAddressPostalCode(postalCode);
	}

	@Override
	public void addPatientAddressCountry(String country) {
		queryCreator.addPatientAddressCountry(country);
	}

	@Override
	public void addPatientAddress(AD patientAddress) {
		queryCreator.addPatientAddress(patientAddress);
	}

	@Override
	public void addAlternativePatientAddress(AD patientAddress) {
		queryCreator.addAlternativePatientAddress(patientAddress);
	}

	@Override
	public void addLivingSubjectAdministrativeGender(String value) {
		queryCreator.addLivingSubjectAdministrativeGender(value);
	}
	
	@Override
	public void addOtherIDsScopingOrganization(II organizationId) {
		queryCreator.addOtherIDsScopingOrganization(organizationId);
	}

	@Override
	public void addPatientTelecom(TEL telecom) {
		queryCreator.addPatientTelecom(telecom);
	}

	@Override
	public void addMothersMaidenName(PN maidenName) {
		queryCreator.addMothersMaidenName(maidenName);
	}

	@Override
	public void addAlternativeMothersMaidenName(PN maidenName) {
		queryCreator.addAlternativeMothersMaidenName(maidenName);
	}

	/**
	 * The status code is passed as a CV that the caller has already built.
	 */
	@Override
	public void addPatientStatusCode(CV statusCode) {
		queryCreator.addPatientStatusCode(statusCode);
	}
}
