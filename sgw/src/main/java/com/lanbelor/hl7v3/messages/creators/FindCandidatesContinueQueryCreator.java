/*
 * Builds a QUQI_IN000003UV01 query-continuation message that asks a receiver to go on with an
 * earlier query. The constructor sets the message id, the acknowledgement mode and the control act
 * code. It also adds a query continuation with status waitContinuedQueryResponse. The setters then
 * fill that continuation, the continuation-pointer attention line, the sender, receivers, data
 * enterer and authors. Every setter writes into the one controlActProcess that the constructor
 * already attached to the inherited message, so the setters may be called in any order after
 * construction.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.AuthorOrPerformerCreator;
import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.DataEntererCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.ReceiverCreator;
import com.lanbelor.hl7v3.datatype.creators.SenderCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.BasicCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.InitiatorMessageCreator;
import com.lanbelor.hl7v3.util.CommandUtils;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.common.ActClassControlAct;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AttentionLine;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Receiver;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Sender;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01AuthorOrPerformer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01ControlActProcess;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01DataEnterer;
import com.lanbelor.hl7v3.ws.common.QUQIMT000001UV01QueryContinuation;
import com.lanbelor.hl7v3.ws.common.SC;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.XActMoodIntentEvent;

import java.util.Date;

public class FindCandidatesContinueQueryCreator
		extends BasicMessageCreator<QUQIIN000003UV01Type> implements InitiatorMessageCreator<QUQIIN000003UV01Type>{

    /**
     * Shared by the constructor and every setter. Because this same object is attached to message,
     * changes made through this field or through message.getControlActProcess() reach one control
     * act.
     */
    QUQIMT000001UV01ControlActProcess controlActProcess = new QUQIMT000001UV01ControlActProcess();

    public FindCandidatesContinueQueryCreator()
    		throws InvalidFieldException {
        super();
        // The id extension is the current clock time in milliseconds, written as a decimal string.
        message.setId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", String.valueOf(new Date().getTime())));
        setAcceptAckCode(AcknowledgementCondition.AL);
        controlActProcess.setClassCode(ActClassControlAct.CACT);
        controlActProcess.setMoodCode(XActMoodIntentEvent.EVN);
        controlActProcess.setCode(BasicCreator.createControlActProcessCode("PRPA_TE000003UV01"));
        // The continuation is created here, before any setter can run, because
        // setContinuationQuantity, setStartResultNumber and setQueryId call getQueryContinuation()
        // with no null check.
        QUQIMT000001UV01QueryContinuation queryContinuation = new QUQIMT000001UV01QueryContinuation();
        queryContinuation.setStatusCode(CodeCreator.createCode("waitContinuedQueryResponse", CS.class));
        controlActProcess.setQueryContinuation(queryContinuation);
        message.setControlActProcess(controlActProcess);
    }

    public void setContinuationQuantity(int quantity) {
        INT quantityObj = new INT();
        // The int is stored as its decimal text, so 25 becomes "25". A second call replaces the
        // earlier value.
        quantityObj.setValue(String.valueOf(quantity));
        controlActProcess.getQueryContinuation().setContinuationQuantity(quantityObj);
    }

    public void setStartResultNumber(int start) {
        INT startPoinerObj = new INT();
        startPoinerObj.setValue(String.valueOf(start));
        controlActProcess.getQueryContinuation().setStartResultNumber(startPoinerObj);
    }

    public void setQueryId(II queryId) {
        controlActProcess.getQueryContinuation().setQueryId(queryId);
    }

    public void setContinuationPointer(String continuationPointer) {
    	// A null pointer leaves the message unchanged; any other value, including empty text, is
    	// written.
    	if (continuationPointer != null) {
    		// Searches for an attention line already keyed with this code system and
    		// CONTINUATION_POINTER, so that repeated calls update that one line instead of adding
    		// another.
    		MCCIMT000300UV01AttentionLine responseAttentionLine = message.getAttentionLine().stream()
	            .filter(x -> {
	            	if (x != null && "1.3.6.1.4.1.21998.2.1.10.14".equals(x.getKeyWordText().getCodeSystem()) && "CONTINUATION_POINTER".equals(x.getKeyWordText().getCode())) {
	            		return true;
	            	}
	            	return false;
	            })
	            .findAny().orElse(null);
    		
    		// On the first call, builds the keyword with code CONTINUATION_POINTER, the same code
    		// system the search uses and value SEQ_SYNCH, then appends the new line to the
    		// message.
    		if (responseAttentionLine == null) {
	    		responseAttentionLine = new MCCIMT000300UV01AttentionLine();
	    		SC sc = new SC();
	    		sc.setCode("CONTINUATION_POINTER");
	    		sc.setCodeSystem("1.3.6.1.4.1.21998.2.1.10.14");
	    		sc.setValue("SEQ_SYNCH");
	    		responseAttentionLine.setKeyWordText(sc);
	    		
	    		message.getAttentionLine().add(responseAttentionLine);
    		}
    		
    		// The pointer text becomes the line's value and overwrites whatever an earlier call
    		// stored.
    		ST value = new ST();
    		value.setValue(continuationPointer);
    		responseAttentionLine.setValue(value);
    	}
    }
    
    @Override
    public void setSender(II deviceId, II organizationId)
    		throws InvalidFieldException {
    	message.setSender(SenderCreator.createSender(deviceId, organizationId, MCCIMT000300UV01Sender.class));
    }
    
    /**
     * Each call passes a new receiver to CommandUtils.addIfNotNull on the message's receiver list,
     * whereas setSender replaces the single sender.
     */
    @Override
    public void addReceiver(II deviceId, II organizationId)
    		throws InvalidFieldException {
    	CommandUtils.addIfNotNull(message.getReceiver(), 
    			ReceiverCreator.createReceiver(deviceId, organizationId, MCCIMT000300UV01Receiver.class));
    }
    
    @Override
    public void addDataEnterer(II id, EN name)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(message.getControlActProcess().getDataEnterer(), 
    			DataEntererCreator.createDataEnterer(id, name, QUQIMT000001UV01DataEnterer.class));
    }
    
    /**
     * Despite the set prefix, this goes through addIfNotNull onto the author-or-performer list, so
     * calling it and setAuthorAssignedDeviceId leaves one entry of each kind.
     */
    @Override
    public void setAuthorAssignedPersonId(II id)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), 
    			AuthorOrPerformerCreator.createAuthorOrPerformerAssignedPerson(id, QUQIMT000001UV01AuthorOrPerformer.class));
    }
    
    @Override
    public void setAuthorAssignedDeviceId(II id)
			throws InvalidFieldException {
    	CommandUtils.addIfNotNull(controlActProcess.getAuthorOrPerformer(), 
    			AuthorOrPerformerCreator.createAuthorOrPerformerAssignedDevice(id, QUQIMT000001UV01AuthorOrPerformer.class));
    }

	@Override
	protected Class<QUQIIN000003UV01Type> getMessageClazz() {
		return QUQIIN000003UV01Type.class;
	}

	/**
	 * Interaction code string paired with the QUQIIN000003UV01Type class that getMessageClazz
	 * returns.
	 */
	@Override
	protected String getMessageType() {
		return "QUQI_IN000003UV01";
	}
}
