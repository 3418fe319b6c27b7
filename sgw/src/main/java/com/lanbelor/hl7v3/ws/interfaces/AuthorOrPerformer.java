package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Author or performer participation of a control act.
 */
public interface AuthorOrPerformer {
	void setTypeCode(XParticipationAuthorPerformer value);
}
