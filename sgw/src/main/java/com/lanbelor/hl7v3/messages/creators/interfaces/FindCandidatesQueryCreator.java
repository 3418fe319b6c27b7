/*
 * Declares the setters a PDQ query builder offers for its response settings and search parameters.
 * The three default methods turn raw strings into HL7 datatypes and pass them to the abstract
 * overload of the same name, skipping null input, so implementations handle only the typed forms.
 */
package com.lanbelor.hl7v3.messages.creators.interfaces;

import com.lanbelor.hl7v3.datatype.creators.IdentifierCreator;
import com.lanbelor.hl7v3.datatype.creators.NameCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.ResponseModality;
import com.lanbelor.hl7v3.ws.common.ResponseMode;
import com.lanbelor.hl7v3.ws.common.TEL;

import java.util.Arrays;

/**
 * The query parameters of a PDQ find candidates query (PRPA_MT201306UV02 QueryByParameter). The
 * String overloads wrap raw text into HL7 datatypes; a null value adds nothing.
 */
public interface FindCandidatesQueryCreator {

  void setResponsePriorityCode(ResponseMode code);

  void setResponseModalityCode(ResponseModality code);

  void setInitialQuantityCode(String code);

  void setExecutionAndDeliveryTime(String deliveryTime);

  void setModifyCode(String code);

  /**
   * Primitive parameters cannot be null, so a quantity, weight or degree always carries a value.
   */
  void setInitialQuantity(int quantity);

  void setMatchAlgorithm(String matchAlgorithm);

  void setMatchWeight(double matchWeight);

  void setMinimumDegreeMatch(int minimumDegreeMatch);

  void setQueryId(II queryId);

  void addLivingSubjectId(II id);

  void addAlternativeLivingSubjectId(II id);

  void addLivingSubjectNameFamily(String value, boolean exactMatch);

  void addLivingSubjectNameGiven(String value, boolean exactMatch);

  void addLivingSubjectNamePrefix(String value, boolean exactMatch);

  void addLivingSubjectNameSuffix(String value, boolean exactMatch);

  void addLivingSubjectNameUse(String value, boolean exactMatch);

  void addLivingSubjectName(PN name);

  void addAlternativeLivingSubjectName(PN name);

  void addLivingSubjectBirthTime(String birthTime);

  void addLivingSubjectDeceasedTime(String deceasedTime);

  void addLivingSubjectBirthPlaceName(String value);

  void addPatientAddressStreetAddress(String streetAddress);

  void addPatientAddressCity(String city);

  void addPatientAddressState(String state);

  void addPatientAddressPostalCode(String postalCode);

  void addPatientAddressCountry(String country);

  void addPatientAddress(AD patientAddress);

  void addAlternativePatientAddress(AD patientAddress);

  void addLivingSubjectAdministrativeGender(String value);

  void addOtherIDsScopingOrganization(II organizationId);

  void addPatientTelecom(TEL telecom);

  void addMothersMaidenName(PN maidenName);

  void addAlternativeMothersMaidenName(PN maidenName);

  void addPatientStatusCode(CV statusCode);

  /**
   * Only the value is set, with no use code; a null telecom adds nothing.
   */
  default void addPatientTelecom(String telecom) {
    if (telecom != null) {
      TEL tel = new TEL();
      tel.setValue(telecom);
      addPatientTelecom(tel);
    }
  }

  /** Parts left null are not sent; a search (not exact) name gets the use code SRCH. */
  default void addMothersMaidenName(String family, String given, String suffix, String prefix,
      boolean exactMatch) throws InvalidFieldException {
    // A search name (exactMatch false) gets the use list [SRCH]; an exact one passes null and so
    // has no use code.
    PN name = NameCreator.createName(family, given, suffix, prefix,
        exactMatch ? null : Arrays.asList("SRCH"), PN.class);
    // If createName returns null, no maiden name is added.
    if (name != null) {
      addMothersMaidenName(name);
    }
  }

  /** Only the root names the organization. */
  default void addOtherIDsScopingOrganization(String root) {
    // A null root adds nothing; otherwise createIdentifier(root, null) gives an id with no
    // extension.
    if (root != null) {
      addOtherIDsScopingOrganization(IdentifierCreator.createIdentifier(root, null));
    }
  }
}
