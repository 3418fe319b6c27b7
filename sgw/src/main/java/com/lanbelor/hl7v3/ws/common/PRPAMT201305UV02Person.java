/*
 * JAXB binding of the person in a nullified record, written in propOrder order. It holds names, a
 * description, telecoms, demographic codes and indicators, addresses, a birth place and guarantor
 * roles, plus classCode and determinerCode attributes. Repeating elements are reachable through
 * getters that create their list on the first call; single elements only through setters. Six
 * relation lists (member, citizen, language, other ids, personal relationship, contact party) are
 * transient: they live only in memory and are never written to or read from the XML.
 */
package com.lanbelor.hl7v3.ws.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import com.lanbelor.hl7v3.ws.interfaces.Person;

/**
 * PRPA_MT201305UV02.Person, the person of a nullified record (no served schema yields it). The
 * relations a nullified record carries none of (member, citizen, language, other ids, personal
 * relationship, contact party) are kept out of the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PRPA_MT201305UV02.Person", propOrder = { "name", "desc", "telecom", "administrativeGenderCode",
        "birthTime", "deceasedInd", "deceasedTime", "multipleBirthInd", "multipleBirthOrderNumber", "organDonorInd",
        "addr", "maritalStatusCode", "educationLevelCode", "disabilityCode", "livingArrangementCode",
        "religiousAffiliationCode", "raceCode", "ethnicGroupCode", "birthPlace", "guarantorRole" })
public class PRPAMT201305UV02Person implements Person {

    protected List<PN> name;
    // ED keeps its text among mixed content. Its setValue replaces the character data and keeps
    // any element children.
    protected ED desc;
    protected List<TEL> telecom;
    protected CE administrativeGenderCode;
    protected TS birthTime;
    protected BL deceasedInd;
    protected TS deceasedTime;
    protected BL multipleBirthInd;
    protected INT multipleBirthOrderNumber;
    protected BL organDonorInd;
    // Each entry of a List element field becomes one repeated XML element, in list order. An empty
    // list writes none.
    protected List<AD> addr;
    protected CE maritalStatusCode;
    protected CE educationLevelCode;
    protected List<CE> disabilityCode;
    protected CE livingArrangementCode;
    protected CE religiousAffiliationCode;
    protected List<CE> raceCode;
    protected List<CE> ethnicGroupCode;
    // Stored unwrapped, like the patient's person. setBirthPlace takes a JAXBElement and keeps
    // only its value.
    protected PRPAMT201305UV02BirthPlace birthPlace;
    protected List<COCTMT670000UV04GuarantorRole> guarantorRole;
    // One declaration covers six fields, and @XmlTransient applies to all of them, so none is
    // bound to XML.
    @XmlTransient
    protected List<Object> asMember, asCitizen, languageCommunication, asOtherIDs, personalRelationship, contactParty;
    // Required attribute. The strings of the list are joined with spaces into one classCode value.
    @XmlAttribute(name = "classCode", required = true)
    protected List<String> classCode;
    @XmlAttribute(name = "determinerCode", required = true)
    protected String determinerCode;

    // Names are added as PN objects to the returned list, and each one becomes a name element.
    public List<PN> getName() {
        if (name == null) {
            name = new ArrayList<PN>();
        }
        return name;
    }

    public void setDesc(ED value) {
        this.desc = value;
    }

    public List<TEL> getTelecom() {
        if (telecom == null) {
            telecom = new ArrayList<TEL>();
        }
        return telecom;
    }

    public void setAdministrativeGenderCode(CE value) {
        this.administrativeGenderCode = value;
    }

    public void setBirthTime(TS value) {
        this.birthTime = value;
    }

    public void setDeceasedInd(BL value) {
        this.deceasedInd = value;
    }

    public void setDeceasedTime(TS value) {
        this.deceasedTime = value;
    }

    public void setMultipleBirthInd(BL value) {
        this.multipleBirthInd = value;
    }

    public void setMultipleBirthOrderNumber(INT value) {
        this.multipleBirthOrderNumber = value;
    }

    public void setOrganDonorInd(BL value) {
        this.organDonorInd = value;
    }

    public List<AD> getAddr() {
        if (addr == null) {
            addr = new ArrayList<AD>();
        }
        return addr;
    }

    public void setMaritalStatusCode(CE value) {
        this.maritalStatusCode = value;
    }

    public void setEducationLevelCode(CE value) {
        this.educationLevelCode = value;
    }

    public List<CE> getDisabilityCode() {
        if (disabilityCode == null) {
            disabilityCode = new ArrayList<CE>();
        }
        return disabilityCode;
    }

    public void setLivingArrangementCode(CE value) {
        this.livingArrangementCode = value;
    }

    public void setReligiousAffiliationCode(CE value) {
        this.religiousAffiliationCode = value;
    }

    public List<CE> getRaceCode() {
        if (raceCode == null) {
            raceCode = new ArrayList<CE>();
        }
        return raceCode;
    }

    public List<CE> getEthnicGroupCode() {
        if (ethnicGroupCode == null) {
            ethnicGroupCode = new ArrayList<CE>();
        }
        return ethnicGroupCode;
    }

    // A null argument clears the birth place. Otherwise the wrapper's element name is discarded,
    // and birthPlace, the field name, is used when writing.
    public void setBirthPlace(JAXBElement<PRPAMT201305UV02BirthPlace> value) {
        this.birthPlace = value == null ? null : value.getValue();
    }

    // Returns the live list, created on the first call. The return type is a raw List, while the
    // field is declared to hold guarantor roles.
    public List getGuarantorRole() {
        if (guarantorRole == null) {
            guarantorRole = new ArrayList<COCTMT670000UV04GuarantorRole>();
        }
        return guarantorRole;
    }

    // Created lazily like the bound lists, but anything added here stays in memory only.
    public List getAsMember() {
        if (asMember == null) {
            asMember = new ArrayList<Object>();
        }
        return asMember;
    }

    public List getAsCitizen() {
        if (asCitizen == null) {
            asCitizen = new ArrayList<Object>();
        }
        return asCitizen;
    }

    public List getLanguageCommunication() {
        if (languageCommunication == null) {
            languageCommunication = new ArrayList<Object>();
        }
        return languageCommunication;
    }

    public List getAsOtherIDs() {
        if (asOtherIDs == null) {
            asOtherIDs = new ArrayList<Object>();
        }
        return asOtherIDs;
    }

    public List getPersonalRelationship() {
        if (personalRelationship == null) {
            personalRelationship = new ArrayList<Object>();
        }
        return personalRelationship;
    }

    public List getContactParty() {
        if (contactParty == null) {
            contactParty = new ArrayList<Object>();
        }
        return contactParty;
    }

    public List<String> getClassCode() {
        if (classCode == null) {
            classCode = new ArrayList<String>();
        }
        return classCode;
    }

    // determinerCode is a single required string, whereas classCode is a list.
    public void setDeterminerCode(String value) {
        this.determinerCode = value;
    }
}
