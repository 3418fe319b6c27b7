/*
 * Exercises ErrorMessageCreator's error-response builders against request objects produced by the
 * project's own creators. Each test first checks that null input gives a null response. It then
 * builds a request with a sender and a receiver, passes it in, and reads the response's
 * acknowledgement list by reflection, so one loop can cover every response class. When a response
 * class has no getAcknowledgement method, the detail checks for that type are skipped. Any
 * Exception inside a test becomes a JUnit failure through one outer catch, while failed assertions
 * propagate on their own.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.CodeCreator;
import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.messages.MessageType;
import com.lanbelor.hl7v3.messages.creators.interfaces.MessageCreator;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.MCCIIN000002UV01;
import com.lanbelor.hl7v3.ws.common.PRPAIN201301UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201302UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201303UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201304UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201305UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201306UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201309UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN201310UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302011UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN302012UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN401006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN402007UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403002UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403003UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403004UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN403006UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412001UV02;
import com.lanbelor.hl7v3.ws.common.PRPAIN412002UV02;
import com.lanbelor.hl7v3.ws.common.PRSCIN020101UV01;
import com.lanbelor.hl7v3.ws.common.QUQIIN000003UV01Type;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.interfaces.Message;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/**
 * Error message creator test
 *
 */
public class ErrorMessageCreatorTest {

	/**
	 * Maps each inbound request class to the response class expected for it. Most map to
	 * MCCIIN000002UV01; PRPAIN201309UV02 maps to PRPAIN201310UV02, and PRPAIN201305UV02 and
	 * QUQIIN000003UV01Type both map to PRPAIN201306UV02. As a Hashtable it rejects null keys and
	 * values, and a second put for the same key would replace the earlier entry.
	 */
	private static Hashtable<Class<? extends Message>, Class<? extends Message>> INBOUND_OUTBOUND_CLASSES = new Hashtable<Class<? extends Message>, Class<? extends Message>>();

	static {
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201301UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201302UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201303UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201304UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201309UV02.class,
				PRPAIN201310UV02.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN401001UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN401002UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN401003UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN401004UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN401006UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402001UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402002UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402003UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402004UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402006UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN402007UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN403001UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN403002UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN403003UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN403004UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN403006UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN302011UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN302012UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN412001UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN412002UV02.class,
				MCCIIN000002UV01.class);
		INBOUND_OUTBOUND_CLASSES.put(PRSCIN020101UV01.class,MCCIIN000002UV01.class);
		
		// These two entries share PRPAIN201306UV02 as their response, unlike the MCCIIN000002UV01
		// entries above.
		INBOUND_OUTBOUND_CLASSES.put(PRPAIN201305UV02.class,
				PRPAIN201306UV02.class);
		INBOUND_OUTBOUND_CLASSES.put(QUQIIN000003UV01Type.class,
				PRPAIN201306UV02.class);
	}
	
	/**
	 * Tests the method createErrorMessage(Message, String) for all initiator message types
	 */
	@Test
	public void testCreateErrorMessageMessageString() {
		
		Message response = null;
		
		try {
			// With no message, the two-argument overload must return null rather than throw; an
			// exception here would end the test through the outer catch.
			Assert.assertEquals(null, ErrorMessageCreator.createErrorMessage(null, null));
			
			for (MessageType messageType : MessageType.values()) {
				// Only initiator types are exercised. For each one, the creator class held by the
				// type is instantiated through its no-argument constructor, and a reflection
				// failure there lands in the outer catch and fails the whole test.
				if (messageType.isInitiator) {
				   
				    @SuppressWarnings("rawtypes")
					MessageCreator creator = messageType.messageCreator.newInstance();
					
					 creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null),
								IdentifierCreator.createIdentifier("1.2.3.4", null));
					 creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null),
						    		IdentifierCreator.createIdentifier("1.2.3.4", null));
					 // The text "errorMessage" is expected back verbatim as the text of the first
					 // acknowledgement detail.
					 response = ErrorMessageCreator.createErrorMessage((Message)creator.getMessage(), "errorMessage");
					 
						try{
							// The getter is looked up by name at runtime because the response is
							// typed only as Message. A NoSuchMethodException skips only the checks
							// for that type; the loop carries on.
							Method f = response.getClass().getMethod("getAcknowledgement");
							
							@SuppressWarnings("unchecked")
							List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
							// Both get(0) calls assume at least one acknowledgement and one
							// detail. An empty list throws IndexOutOfBoundsException, which the
							// outer catch turns into a failure.
							Assert.assertEquals("errorMessage", acks.get(0).getAcknowledgementDetail().get(0).getText().getValue());
							// The target message id must echo the request's id, compared by
							// extension and by root separately. creator.getMessage() is called
							// again here, so the check relies on it returning a message with the
							// same id as the one passed in.
							Assert.assertEquals(creator.getMessage().getId().getExtension(), acks.get(0).getTargetMessage().getId().getExtension());
							Assert.assertEquals(creator.getMessage().getId().getRoot(), acks.get(0).getTargetMessage().getId().getRoot());
						}
						catch(NoSuchMethodException e){
							//ignore since not all types will have this
						}
						
						// Second pass on the same request with null text; it expects a first
						// acknowledgement whose detail list is empty.
						response = ErrorMessageCreator.createErrorMessage(creator.getMessage(), null);
						try{
							Method f = response.getClass().getMethod("getAcknowledgement");
							
							@SuppressWarnings("unchecked")
							List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
							Assert.assertEquals(0, acks.get(0).getAcknowledgementDetail().size());
						}
						catch(NoSuchMethodException e){
							//ignore since not all types will have this
						}
				 }
			}
		} catch (Exception e) {
			// The stack trace is printed first because Assert.fail records only the message text,
			// which may be null for reflection errors.
			e.printStackTrace();
			Assert.fail(e.getMessage());
		}
	}
	
	/**
	 * Tests the method createErrorMessage(Message, String, CE, String) for all initiator message types
	 */
	@Test
	public void testCreateErrorMessageMessageStringCEString() {
		
		Message response = null;
		
		try {
			// The four-argument overload adds a code and a location; all-null input is again
			// expected to give null.
			Assert.assertEquals(null, ErrorMessageCreator.createErrorMessage(null, null
					, null, null));
			
			for (MessageType messageType : MessageType.values()) {
				if (messageType.isInitiator) {
				   
				    @SuppressWarnings("rawtypes")
					MessageCreator creator = messageType.messageCreator.newInstance();
					
					 creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null),
								IdentifierCreator.createIdentifier("1.2.3.4", null));
					 creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null),
						    		IdentifierCreator.createIdentifier("1.2.3.4", null));
					 // One CE instance is kept so that the response's detail code can be compared
					 // to it with assertEquals.
					 CE code = CodeCreator.createCode("code", CE.class);
					 response = ErrorMessageCreator.createErrorMessage((Message)creator.getMessage(), "errorMessage"
							 , code, "location");
					 
						try{
							Method f = response.getClass().getMethod("getAcknowledgement");
							
							@SuppressWarnings("unchecked")
							List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
							Assert.assertEquals("errorMessage", acks.get(0).getAcknowledgementDetail().get(0).getText().getValue());
							Assert.assertEquals(code, acks.get(0).getAcknowledgementDetail().get(0).getCode());
							// The first location entry is cast to ST, so the location string must
							// come back wrapped as an ST whose value is "location".
							Assert.assertEquals("location", ((ST)acks.get(0).getAcknowledgementDetail().get(0).getLocation().get(0)).getValue());	
							Assert.assertEquals(creator.getMessage().getId().getExtension(), acks.get(0).getTargetMessage().getId().getExtension());
							Assert.assertEquals(creator.getMessage().getId().getRoot(), acks.get(0).getTargetMessage().getId().getRoot());
						}
						catch(NoSuchMethodException e){
							//ignore since not all types will have this
						}
						
						// Null text, code and location together are expected to produce no
						// acknowledgement detail at all.
						response = ErrorMessageCreator.createErrorMessage(creator.getMessage(), null
								, null, null);
						try{
							Method f = response.getClass().getMethod("getAcknowledgement");						
							
							@SuppressWarnings("unchecked")
							List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
							Assert.assertEquals(0, acks.get(0).getAcknowledgementDetail().size());	
						}
						catch(NoSuchMethodException e){
							//ignore since not all types will have this
						}
				 }
			}
		} 
		catch (Exception e) {
			// Unlike the first test, no stack trace is printed here; only the exception message
			// reaches the failure report.
			Assert.fail(e.getMessage());
		}
	}
	
	/**
	 * Tests the method createQueryNullifyErrorMessage for a find candidates cancel query
	 */
	@Test
	public void testCreateQueryNullifyErrorMessage() {
		
		Message response = null;
		
		try {
			// The query-nullify builder follows the same rule: null in, null out.
			Assert.assertEquals(null, ErrorMessageCreator.createQueryNullifyErrorMessage(null, null
					, null, null));
			
			// Built directly rather than through the MessageType loop; its constructor already
			// adds one acknowledgement to the request.
			FindCandidatesCancelQueryCreator creator = new FindCandidatesCancelQueryCreator();				  			    							
			creator.setSender(IdentifierCreator.createIdentifier("1.2.3.4", null),
						IdentifierCreator.createIdentifier("1.2.3.4", null));
			creator.addReceiver(IdentifierCreator.createIdentifier("1.2.3.4", null),
				    		IdentifierCreator.createIdentifier("1.2.3.4", null));
			CE code = CodeCreator.createCode("code", CE.class);
			 // Same checks as the four-argument test, applied to the query-nullify response.
			 response = ErrorMessageCreator.createQueryNullifyErrorMessage((Message)creator.getMessage(), "errorMessage"
					 , code, "location");
			
			try{
				Method f = response.getClass().getMethod("getAcknowledgement");
				
				@SuppressWarnings("unchecked")
				List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
				Assert.assertEquals("errorMessage", acks.get(0).getAcknowledgementDetail().get(0).getText().getValue());
				Assert.assertEquals(code, acks.get(0).getAcknowledgementDetail().get(0).getCode());
				Assert.assertEquals("location", ((ST)acks.get(0).getAcknowledgementDetail().get(0).getLocation().get(0)).getValue());	
				Assert.assertEquals(creator.getMessage().getId().getExtension(), acks.get(0).getTargetMessage().getId().getExtension());
				Assert.assertEquals(creator.getMessage().getId().getRoot(), acks.get(0).getTargetMessage().getId().getRoot());
			}
			catch(NoSuchMethodException e){
				//ignore since not all types will have this
			}
			
			// This second pass calls the general createErrorMessage, not
			// createQueryNullifyErrorMessage, with all-null extras, and expects an empty detail
			// list.
			response = ErrorMessageCreator.createErrorMessage((Message)creator.getMessage(), null
					, null, null);
			try{
				Method f = response.getClass().getMethod("getAcknowledgement");						
				
				@SuppressWarnings("unchecked")
				List<? extends Acknowledgement> acks = (List<? extends Acknowledgement>) f.invoke(response);							
				Assert.assertEquals(0, acks.get(0).getAcknowledgementDetail().size());	
			}
			catch(NoSuchMethodException e){
				//ignore since not all types will have this
			}
		} 
		catch (Exception e) {
			Assert.fail(e.getMessage());
		}
	}
}
