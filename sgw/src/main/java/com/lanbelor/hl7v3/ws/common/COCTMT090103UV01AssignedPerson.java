/*
 * JAXB binding of an assigned person that holds a list of ids, an optional person element and a
 * classCode attribute. Field access writes the elements in propOrder order, with id before
 * assignedPerson.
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

import com.lanbelor.hl7v3.ws.interfaces.AssignedPerson;

/**
 * COCT_MT090103UV01.AssignedPerson (PAM schemas; no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COCT_MT090103UV01.AssignedPerson", propOrder = { "id", "assignedPerson" })
public class COCTMT090103UV01AssignedPerson implements AssignedPerson {

    protected List<II> id;
    // The field is a JAXBElement that refers to a declared element. The matching declaration
    // scoped to this class is createCOCTMT090103UV01AssignedPersonAssignedPerson in
    // PEConsumerObjectFactory.
    @XmlElementRef(name = "assignedPerson", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COCTMT090103UV01Person> assignedPerson;
    @XmlAttribute(name = "classCode")
    protected String classCode;

    // Creates the list on the first call and returns it live. There is no setter, so ids are added
    // to the returned list.
    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return id;
    }

    public JAXBElement<COCTMT090103UV01Person> getAssignedPerson() {
        return assignedPerson;
    }

    public void setAssignedPerson(JAXBElement<COCTMT090103UV01Person> value) {
        this.assignedPerson = value;
    }

    public void setClassCode(String value) {
        this.classCode = value;
    }
}
