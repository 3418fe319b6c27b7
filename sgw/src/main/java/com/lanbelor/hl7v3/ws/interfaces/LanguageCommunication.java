/*
 * Language of a person; only its CE language code can be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Language of a person.
 */
public interface LanguageCommunication {
	void setLanguageCode(CE value);
}
