/*
 * Person playing a patient role. Names, addresses, telecoms and the ethnic, race and disability
 * code lists are typed lists. Scalar demographics such as birth time, gender and marital status
 * can only be set.
 */
package com.lanbelor.hl7v3.ws.interfaces;

import java.util.List;

import javax.xml.bind.JAXBElement;

import com.lanbelor.hl7v3.ws.common.*;

/**
 * The person playing a patient role.
 */
public interface Person {
	List<PN> getName();
	void setBirthTime(TS value);
	void setDeceasedTime(TS value);
	List<AD> getAddr();
	void setAdministrativeGenderCode(CE value);
	List<TEL> getTelecom();
	void setMultipleBirthInd(BL value);
	void setDeceasedInd(BL value);
	void setMultipleBirthOrderNumber(INT value);
	List<CE> getEthnicGroupCode();
	List<CE> getRaceCode();
	List<CE> getDisabilityCode();
	void setEducationLevelCode(CE value);
	void setMaritalStatusCode(CE value);
	void setReligiousAffiliationCode(CE value);
	void setLivingArrangementCode(CE value);
	void setOrganDonorInd(BL value);
	void setDesc(ED value);
	/**
	 * From here on the lists are raw List types, so their element types go unchecked at compile
	 * time.
	 */
	List getAsMember();
	List getAsCitizen();
	List getLanguageCommunication();
	List getAsOtherIDs();
	List getPersonalRelationship();
	List getGuarantorRole();
	List getContactParty();
}
