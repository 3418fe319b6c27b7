package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * The message an acknowledgement refers to.
 */
public interface TargetMessage {
	II getId();
	void setId(II value);
}
