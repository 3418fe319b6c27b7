/*
 * Group of a membership whose determiner code, class code and CE code can only be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * Group of a membership.
 */
public interface Group {
	void setDeterminerCode(String value);
	void setClassCode(String value);
	void setCode(CE value);
}
