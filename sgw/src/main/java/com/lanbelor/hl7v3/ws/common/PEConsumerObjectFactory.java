package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The object factory of the PE consumer (PAM) messages: the generated ObjectFactory plus the element
 * of the hand-written COCT_MT090103UV01 assigned person.
 */
@XmlRegistry
public class PEConsumerObjectFactory extends ObjectFactory {

    private final static QName _COCTMT090103UV01AssignedPersonAssignedPerson_QNAME = new QName("urn:hl7-org:v3", "assignedPerson");

    @XmlElementDecl(namespace = "urn:hl7-org:v3", name = "assignedPerson", scope = COCTMT090103UV01AssignedPerson.class)
    public JAXBElement<COCTMT090103UV01Person> createCOCTMT090103UV01AssignedPersonAssignedPerson(COCTMT090103UV01Person value) {
        return new JAXBElement<COCTMT090103UV01Person>(_COCTMT090103UV01AssignedPersonAssignedPerson_QNAME, COCTMT090103UV01Person.class, COCTMT090103UV01AssignedPerson.class, value);
    }
}
