/*
 * Base for feed message creators. After BasicMessageCreator fills the default header, its
 * constructor overwrites the id with a feed root plus the current epoch milliseconds and sets the
 * accept-ack code to AL. It then builds a patient creator by reflection from the class a subclass
 * returns and exposes it through getPatientCreator.
 */
package com.lanbelor.hl7v3.messages.creators;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.creators.interfaces.FeedMessageCreator;
import com.lanbelor.hl7v3.messages.creators.interfaces.PatientCreator;
import com.lanbelor.hl7v3.messages.patient.creators.AbstractPatientCreator;
import com.lanbelor.hl7v3.ws.common.AcknowledgementCondition;
import com.lanbelor.hl7v3.ws.interfaces.Message;
import com.lanbelor.hl7v3.ws.interfaces.Patient;

import java.util.Date;

public abstract class BasicFeedMessageCreator<T extends Message, P extends Patient>
		extends BasicMessageCreator<T> implements FeedMessageCreator<T, P> {
	
	protected AbstractPatientCreator<P> patientCreator;

	protected BasicFeedMessageCreator() throws InvalidFieldException {
		message.setId(IdentifierCreator.createIdentifier(
				"1.3.6.1.4.1.21998.2.1.10.13",
				String.valueOf(new Date().getTime())));

		setAcceptAckCode(AcknowledgementCondition.AL);
		// The class from getPatientCreatorClazz needs an accessible no-argument constructor.
		// Reflection failures are rewrapped as InvalidFieldException, so callers see one checked
		// exception type.
		try {
			patientCreator = getPatientCreatorClazz().newInstance();
		} catch (InstantiationException e) {
			throw new InvalidFieldException(e);
		} catch (IllegalAccessException e) {
			throw new InvalidFieldException(e);
		}
	}
	
	protected abstract Class<? extends AbstractPatientCreator<P>> getPatientCreatorClazz();
	
	@Override
	public PatientCreator<P> getPatientCreator() {
		return patientCreator;
	}

}
