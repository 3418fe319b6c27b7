/*
 * JAXB binding of a data enterer: an assigned person element held as a plain object, a list-valued
 * typeCode attribute and a contextControlCode attribute.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.DataEnterer;

/**
 * MCAI_MT700201UV01.DataEnterer (PAM schemas; no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MCAI_MT700201UV01.DataEnterer", propOrder = { "assignedPerson" })
public class MCAIMT700201UV01DataEnterer implements DataEnterer {

    // This is a plain field, not a JAXBElement. It is therefore written as an assignedPerson
    // element named after the field, with no element declaration needed.
    protected COCTMT090100UV01AssignedPerson assignedPerson;
    // The strings of this list are joined with spaces into the single typeCode attribute.
    @XmlAttribute(name = "typeCode")
    protected List<String> typeCode;
    @XmlAttribute(name = "contextControlCode")
    protected String contextControlCode;

    public COCTMT090100UV01AssignedPerson getAssignedPerson() {
        return assignedPerson;
    }

    public void setAssignedPerson(COCTMT090100UV01AssignedPerson value) {
        this.assignedPerson = value;
    }

    // Creates the list on the first call. Callers add codes to the returned list.
    public List<String> getTypeCode() {
        if (typeCode == null) {
            typeCode = new ArrayList<String>();
        }
        return typeCode;
    }

    public void setContextControlCode(String value) {
        this.contextControlCode = value;
    }
}
