/*
 * JAXB binding of an HL7 v3 author-or-performer participation. JAXB reads and writes the fields
 * directly, writes assignedDevice before assignedPerson, and writes typeCode as an XML attribute.
 * Only setters exist, and setTypeCode is the one member the AuthorOrPerformer interface requires.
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

import com.lanbelor.hl7v3.ws.interfaces.AuthorOrPerformer;

/**
 * QUQI_MT120001UV01.AuthorOrPerformer (no served schema yields it).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QUQI_MT120001UV01.AuthorOrPerformer", propOrder = { "assignedDevice", "assignedPerson" })
public class QUQIMT120001UV01AuthorOrPerformer implements AuthorOrPerformer {

    // Held as a JAXBElement because of @XmlElementRef: the element name and namespace come from
    // the wrapper, which a matching object factory create method builds; null leaves the element
    // out.
    @XmlElementRef(name = "assignedDevice", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COCTMT090300UV01AssignedDevice> assignedDevice;
    @XmlElementRef(name = "assignedPerson", namespace = "urn:hl7-org:v3", type = JAXBElement.class, required = false)
    protected JAXBElement<COCTMT090100UV01AssignedPerson> assignedPerson;
    // Written as the typeCode attribute; when null the attribute is left out.
    @XmlAttribute(name = "typeCode")
    protected XParticipationAuthorPerformer typeCode;

    public void setAssignedDevice(JAXBElement<COCTMT090300UV01AssignedDevice> value) {
        this.assignedDevice = value;
    }

    public void setAssignedPerson(JAXBElement<COCTMT090100UV01AssignedPerson> value) {
        this.assignedPerson = value;
    }

    public void setTypeCode(XParticipationAuthorPerformer value) {
        this.typeCode = value;
    }
}
