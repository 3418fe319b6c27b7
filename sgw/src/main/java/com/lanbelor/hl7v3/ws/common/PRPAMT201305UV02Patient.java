/*
 * JAXB binding of the patient in a nullified record: ids, status code, effective time,
 * confidentiality and VIP codes, the patient person and a provider organization, plus a classCode
 * attribute. The person and organization are stored as plain objects and written as elements named
 * after their fields. Their accessors, however, take and return JAXBElement, wrapping on get and
 * unwrapping on set. Coverage is kept in a transient list that never reaches the XML.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import com.lanbelor.hl7v3.ws.interfaces.Patient;

/**
 * PRPA_MT201305UV02.Patient, the patient of a nullified record (no served schema yields it). The
 * patient person and provider organization are kept as plain elements; the JAXBElement accessors wrap
 * them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201305UV02.Patient", propOrder = { "id", "statusCode", "effectiveTime",
        "confidentialityCode", "veryImportantPersonCode", "patientPerson", "providerOrganization" })
public class PRPAMT201305UV02Patient implements Patient {

    protected List<II> id;
    @XmlElement(required = true)
    protected CS statusCode;
    protected IVLTS effectiveTime;
    protected List<CE> confidentialityCode;
    protected CE veryImportantPersonCode;
    // This is a plain field, so JAXB writes it as a patientPerson element by its field name, with
    // no element declaration needed.
    protected PRPAMT201305UV02Person patientPerson;
    protected COCTMT150003UV03Organization providerOrganization;
    /** A nullified record carries no coverage. */
    @XmlTransient
    protected List<Object> coveredPartyOf;
    @XmlAttribute(name = "classCode", required = true)
    protected List<String> classCode;

    public List<II> getId() {
        if (id == null) {
            id = new ArrayList<II>();
        }
        return id;
    }

    public void setStatusCode(CS value) {
        this.statusCode = value;
    }

    public void setEffectiveTime(IVLTS value) {
        this.effectiveTime = value;
    }

    public List<CE> getConfidentialityCode() {
        if (confidentialityCode == null) {
            confidentialityCode = new ArrayList<CE>();
        }
        return confidentialityCode;
    }

    public void setVeryImportantPersonCode(CE value) {
        this.veryImportantPersonCode = value;
    }

    // Builds a new JAXBElement on each call, named patientPerson in the HL7 namespace and scoped
    // to this class, or returns null when no person is set. Calling setValue on the returned
    // wrapper does not change the field, but changes made to the person object itself are seen.
    public JAXBElement<PRPAMT201305UV02Person> getPatientPerson() {
        return patientPerson == null ? null : new JAXBElement<PRPAMT201305UV02Person>(
                new QName("urn:hl7-org:v3", "patientPerson"), PRPAMT201305UV02Person.class,
                PRPAMT201305UV02Patient.class, patientPerson);
    }

    // Keeps only the wrapped value and drops the argument's element name and scope. A null
    // argument clears the person.
    public void setPatientPerson(JAXBElement<PRPAMT201305UV02Person> value) {
        this.patientPerson = value == null ? null : value.getValue();
    }

    // Unwraps the argument in the same way as setPatientPerson. There is no getter for the
    // organization.
    public void setProviderOrganization(JAXBElement<COCTMT150003UV03Organization> value) {
        this.providerOrganization = value == null ? null : value.getValue();
    }

    // A raw List over the transient field. Entries added here stay in memory and are never
    // marshalled or filled when reading.
    public List getCoveredPartyOf() {
        if (coveredPartyOf == null) {
            coveredPartyOf = new ArrayList<Object>();
        }
        return coveredPartyOf;
    }

    public List<String> getClassCode() {
        if (classCode == null) {
            classCode = new ArrayList<String>();
        }
        return classCode;
    }
}
