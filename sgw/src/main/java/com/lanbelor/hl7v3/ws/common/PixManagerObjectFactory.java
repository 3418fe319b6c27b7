/*
 * Adds two element constructors for the patientPerson and birthPlace children in the
 * urn:hl7-org:v3 namespace to the JAXB object factory it extends. Each wraps the value in a
 * JAXBElement whose scope class is the parent type, which declares the element as local to that
 * parent.
 */
package com.lanbelor.hl7v3.ws.common;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * The object factory of the PIX manager messages: the generated ObjectFactory plus the elements of the
 * hand-written PRPA_MT201305UV02 patient (record nullified).
 */
public class PixManagerObjectFactory extends ObjectFactory {

    private final static QName _PRPAMT201305UV02PatientPatientPerson_QNAME = new QName("urn:hl7-org:v3", "patientPerson");
    private final static QName _PRPAMT201305UV02PersonBirthPlace_QNAME = new QName("urn:hl7-org:v3", "birthPlace");

    /**
     * The scope is PRPAMT201305UV02Patient, so the patientPerson name is resolved within the
     * patient type when marshalled.
     */
    public JAXBElement<PRPAMT201305UV02Person> createPRPAMT201305UV02PatientPatientPerson(PRPAMT201305UV02Person value) {
        return new JAXBElement<PRPAMT201305UV02Person>(_PRPAMT201305UV02PatientPatientPerson_QNAME, PRPAMT201305UV02Person.class, PRPAMT201305UV02Patient.class, value);
    }

    public JAXBElement<PRPAMT201305UV02BirthPlace> createPRPAMT201305UV02PersonBirthPlace(PRPAMT201305UV02BirthPlace value) {
        return new JAXBElement<PRPAMT201305UV02BirthPlace>(_PRPAMT201305UV02PersonBirthPlace_QNAME, PRPAMT201305UV02BirthPlace.class, PRPAMT201305UV02Person.class, value);
    }
}
