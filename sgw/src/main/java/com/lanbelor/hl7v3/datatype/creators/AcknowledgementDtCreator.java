package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.AcknowledgementDetailType;
import com.lanbelor.hl7v3.ws.common.AcknowledgementType;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.ED;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.MCCIMT000200UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01Acknowledgement;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01AcknowledgementDetail;
import com.lanbelor.hl7v3.ws.common.MCCIMT000300UV01TargetMessage;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.interfaces.Acknowledgement;
import com.lanbelor.hl7v3.ws.interfaces.AcknowledgementDetail;

/**
 * Helper Class to generate AckType  HL7 models
 *
 */
public class AcknowledgementDtCreator {

	/**
	 * Create an Acknowledgement (AckType)
	 * @param targetMessageId target the message Id to be ACK
	 * @param typeCode an {@link AcknowledgementType} OK, AE or AR
	 * @param acknowledgementMessage Error or Acknowledgement Message
	 * @param acknowledgementDetailType the type of the acknowledgement detail
	 * @param detailCode Error or Acknowledgement CODE
	 * @param location the ID which has been or should cause the message code (optional)
	 * @param clazz the model type
	 * @return an Acknowledgement instance
	 * @throws InvalidFieldException if the instantiation or filling of the model failed
	 */
	public static <A extends Acknowledgement> A createAcknowledgement( II targetMessageId, AcknowledgementType typeCode , String acknowledgementMessage, AcknowledgementDetailType acknowledgementDetailType,
																	   CE detailCode, String location, Class<A> clazz ) throws InvalidFieldException{

		// Stays null, and is returned as such, when clazz or typeCode is null; no model is created
		// then.
		A ret = null;

		try {
			if(clazz != null && typeCode != null ){
				ret = clazz.newInstance();

				// The enum's value() string becomes the CS code; this CodeCreator overload sets
				// only the code, leaving code system and display name null.
				ret.setTypeCode( CodeCreator.createCode(typeCode.value(), CS.class) );

				// The target message is created only when an id is given, so a null id leaves it
				// unset.
				if(targetMessageId != null){
					if( ret instanceof MCCIMT000200UV01Acknowledgement )
						((MCCIMT000200UV01Acknowledgement)ret).setTargetMessage( new MCCIMT000200UV01TargetMessage() );
					else if(ret instanceof MCCIMT000300UV01Acknowledgement)
						((MCCIMT000300UV01Acknowledgement)ret).setTargetMessage( new MCCIMT000300UV01TargetMessage() );

					ret.getTargetMessage().setId( targetMessageId);
				}

				// A detail entry is added only if a message, location or code is present;
				// acknowledgementDetailType alone does not create one.
				if(acknowledgementMessage != null || location !=null || detailCode != null){

					// All detail fields below are written to entry 0, the one added in this step,
					// so this must run first.
					if( ret instanceof MCCIMT000200UV01Acknowledgement )
						((MCCIMT000200UV01Acknowledgement)ret).getAcknowledgementDetail().add( new MCCIMT000200UV01AcknowledgementDetail() );
					else if(ret instanceof MCCIMT000300UV01Acknowledgement)
						((MCCIMT000300UV01Acknowledgement)ret).getAcknowledgementDetail().add( new MCCIMT000300UV01AcknowledgementDetail() );

					((AcknowledgementDetail) ret.getAcknowledgementDetail().get(0)).setTypeCode(acknowledgementDetailType);


					if(acknowledgementMessage != null){
						ED ed = new ED();
						ed.setValue(acknowledgementMessage);
						((AcknowledgementDetail) ret.getAcknowledgementDetail().get(0)).setText(ed);
					}

					if(location !=null){
						ST st = new ST();
						st.setValue(location);
						((AcknowledgementDetail) ret.getAcknowledgementDetail().get(0)).getLocation().add(st);
					}

					((AcknowledgementDetail) ret.getAcknowledgementDetail().get(0)).setCode(detailCode);
				}
			}
			return ret;
		} catch (Exception e) {
			// Any failure, reflective instantiation or a cast included, is rethrown as
			// InvalidFieldException.
			throw new InvalidFieldException(e);
		}
	}

}
