/*
 * JAXB binding of the person inside an assigned person: a list of names plus classCode and
 * determinerCode attributes, all read and written through field access.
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

import com.lanbelor.hl7v3.ws.interfaces.OperatorPerson;

/**
 * COCT_MT090103UV01.Person (person of an assigned person, PAM schemas; no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COCT_MT090103UV01.Person", propOrder = { "name" })
public class COCTMT090103UV01Person implements OperatorPerson {

    protected List<EN> name;
    // A List attribute is written as one space-separated value, so each string added here becomes
    // one token of classCode.
    @XmlAttribute(name = "classCode")
    protected List<String> classCode;
    @XmlAttribute(name = "determinerCode")
    protected String determinerCode;

    // Returns the live list, created on the first call. Names are added to it, since there is no
    // setter.
    public List<EN> getName() {
        if (name == null) {
            name = new ArrayList<EN>();
        }
        return name;
    }

    public List<String> getClassCode() {
        if (classCode == null) {
            classCode = new ArrayList<String>();
        }
        return classCode;
    }

    public void setDeterminerCode(String value) {
        this.determinerCode = value;
    }
}
