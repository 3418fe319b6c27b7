/*
 * Control act wrapper: reason codes and data enterers are read as lists, while class, mood,
 * language, code and effective time can only be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * The control act wrapper of a message.
 */
public interface ControlActProcess {
	List<CE> getReasonCode();
	List<? extends DataEnterer> getDataEnterer();
	void setClassCode(ActClassControlAct value);
	void setMoodCode(XActMoodIntentEvent value);
	void setLanguageCode(CE value);
	void setCode(CD value);
	void setEffectiveTime(IVLTS value);
}
