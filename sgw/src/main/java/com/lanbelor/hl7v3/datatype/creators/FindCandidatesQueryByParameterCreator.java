/*
 * Collects the search values of a patient demographics query into one PRPA_MT201306UV02
 * QueryByParameter, which the caller reads back through getQueryByParameter. The constructor fills
 * the query-level defaults and attaches the single parameter list held in a field. The set methods
 * overwrite query-level values or match criteria, and the add methods append typed parameters,
 * each tagged with a semantics text naming the queried attribute. Names and addresses given as
 * single strings are turned into PN and AD values by NameCreator and AddressCreator before they
 * become parameters.
 */
package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.messages.creators.interfaces.FindCandidatesQueryCreator;
import com.lanbelor.hl7v3.ws.common.AD;
import com.lanbelor.hl7v3.ws.common.CE;
import com.lanbelor.hl7v3.ws.common.CD;
import com.lanbelor.hl7v3.ws.common.CS;
import com.lanbelor.hl7v3.ws.common.CV;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.INT;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.PN;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectAdministrativeGender;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectBirthPlaceName;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectBirthTime;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectDeceasedTime;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectId;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02LivingSubjectName;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MatchAlgorithm;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MatchCriterionList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MatchWeight;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MinimumDegreeMatch;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02MothersMaidenName;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02OtherIDsScopingOrganization;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02ParameterList;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02PatientAddress;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02PatientStatusCode;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02PatientTelecom;
import com.lanbelor.hl7v3.ws.common.PRPAMT201306UV02QueryByParameter;
import com.lanbelor.hl7v3.ws.common.REAL;
import com.lanbelor.hl7v3.ws.common.ResponseModality;
import com.lanbelor.hl7v3.ws.common.ResponseMode;
import com.lanbelor.hl7v3.ws.common.ST;
import com.lanbelor.hl7v3.ws.common.TEL;
import com.lanbelor.hl7v3.ws.common.TS;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds the QueryByParameter (PRPA_MT201306UV02) of a PDQ find candidates query. Every add method
 * of a single value starts a parameter of its own; the "alternative" ones add the value to the
 * first parameter of the kind (so the supplier matches either value). Null values add nothing.
 */
public class FindCandidatesQueryByParameterCreator implements FindCandidatesQueryCreator {

	/**
	 * This is the query handed out by getQueryByParameter, and every setter and adder changes this
	 * one object, so values added after a call to the getter still show in what it returned.
	 */
	private final PRPAMT201306UV02QueryByParameter queryByParameter = new PRPAMT201306UV02QueryByParameter();
	/**
	 * It is attached to the query in the constructor, and the add methods append to its lists
	 * directly instead of going through the query.
	 */
	private final PRPAMT201306UV02ParameterList parameterList = new PRPAMT201306UV02ParameterList();

	/**
	 * The query id root is fixed, and its extension is "q" followed by the current time in
	 * milliseconds, so the id follows the creation time unless setQueryId replaces it.
	 */
	public FindCandidatesQueryByParameterCreator() {
		// Defaults of an ITI-47 query: a query id, status new, real time and immediate response.
		queryByParameter.setQueryId(IdentifierCreator.createIdentifier("1.3.6.1.4.1.21998.2.1.10.15", "q" + new Date().getTime()));
		// Status, modality and priority are coded as CS through CodeCreator; the two setters below
		// can later replace the last two.
		queryByParameter.setStatusCode(code("new", CS.class));
		queryByParameter.setResponseModalityCode(code(ResponseModality.R.value(), CS.class));
		queryByParameter.setResponsePriorityCode(code(ResponseMode.I.value(), CS.class));
		queryByParameter.setParameterList(parameterList);
	}

	/**
	 * Returns the live query, not a copy.
	 */
	public PRPAMT201306UV02QueryByParameter getQueryByParameter() {
		return queryByParameter;
	}

	/**
	 * Delegates to CodeCreator so each coded value comes out as the requested CD subtype, CS or CE
	 * here.
	 */
	private static <C extends CD> C code(String c, Class<C> clazz) {
		return CodeCreator.createCode(c, clazz);
	}

	/**
	 * Wraps a string as ST; it is used both for the semantics texts and for the match algorithm
	 * value.
	 */
	private static ST text(String semantics) {
		ST st = new ST();
		st.setValue(semantics);
		return st;
	}

	/**
	 * The list is created lazily and stored on the query, so a query with no match setting carries
	 * no match criterion list. Later calls reuse the stored list, and each match setter replaces
	 * only its own element in it.
	 */
	private PRPAMT201306UV02MatchCriterionList matchCriterionList() {
		if (queryByParameter.getMatchCriterionList() == null) {
			queryByParameter.setMatchCriterionList(ObjectFactories.pdqsupplierObjectFactory
					.createPRPAMT201306UV02QueryByParameterMatchCriterionList(new PRPAMT201306UV02MatchCriterionList()));
		}
		return queryByParameter.getMatchCriterionList().getValue();
	}

	/**
	 * Null leaves the immediate priority set by the constructor in place.
	 */
	@Override
	public void setResponsePriorityCode(ResponseMode code) {
		if (code != null)
			queryByParameter.setResponsePriorityCode(code(code.value(), CS.class));
	}

	/**
	 * Null leaves the real-time modality set by the constructor in place.
	 */
	@Override
	public void setResponseModalityCode(ResponseModality code) {
		if (code != null)
			queryByParameter.setResponseModalityCode(code(code.value(), CS.class));
	}

	/**
	 * Unlike the status codes this one is coded as CE; null leaves it unset.
	 */
	@Override
	public void setInitialQuantityCode(String code) {
		if (code != null)
			queryByParameter.setInitialQuantityCode(code(code, CE.class));
	}

	/**
	 * The string goes into the TS unchanged.
	 */
	@Override
	public void setExecutionAndDeliveryTime(String deliveryTime) {
		if (deliveryTime != null) {
			TS ts = new TS();
			ts.setValue(deliveryTime);
			queryByParameter.setExecutionAndDeliveryTime(ts);
		}
	}

	@Override
	public void setModifyCode(String code) {
		if (code != null)
			queryByParameter.setModifyCode(code(code, CS.class));
	}

	/**
	 * An int can't be null, so every call sets the quantity and replaces any earlier one; 10
	 * becomes the INT value "10".
	 */
	@Override
	public void setInitialQuantity(int quantity) {
		INT value = new INT();
		value.setValue(String.valueOf(quantity));
		queryByParameter.setInitialQuantity(value);
	}

	/**
	 * The algorithm name is sent as text, and a later call replaces the earlier algorithm element.
	 */
	@Override
	public void setMatchAlgorithm(String matchAlgorithm) {
		if (matchAlgorithm != null) {
			PRPAMT201306UV02MatchAlgorithm algorithm = new PRPAMT201306UV02MatchAlgorithm();
			ST value = text(matchAlgorithm);
			algorithm.setValue(value);
			algorithm.setSemanticsText(text("MatchAlgorithm"));
			matchCriterionList().setMatchAlgorithm(ObjectFactories.pdqsupplierObjectFactory
					.createPRPAMT201306UV02MatchCriterionListMatchAlgorithm(algorithm));
		}
	}

	/**
	 * The weight is written with String.valueOf, so 0.8 becomes "0.8" and 1 becomes "1.0".
	 */
	@Override
	public void setMatchWeight(double matchWeight) {
		PRPAMT201306UV02MatchWeight weight = new PRPAMT201306UV02MatchWeight();
		REAL value = new REAL();
		value.setValue(String.valueOf(matchWeight));
		weight.setValue(value);
		weight.setSemanticsText(text("MatchWeight"));
		matchCriterionList().setMatchWeight(ObjectFactories.pdqsupplierObjectFactory
				.createPRPAMT201306UV02MatchCriterionListMatchWeight(weight));
	}

	/**
	 * Always set, like the other int values; 75 becomes the INT value "75".
	 */
	@Override
	public void setMinimumDegreeMatch(int minimumDegreeMatch) {
		PRPAMT201306UV02MinimumDegreeMatch degree = new PRPAMT201306UV02MinimumDegreeMatch();
		INT value = new INT();
		value.setValue(String.valueOf(minimumDegreeMatch));
		degree.setValue(value);
		degree.setSemanticsText(text("MinimumDegreeMatch"));
		matchCriterionList().setMinimumDegreeMatch(ObjectFactories.pdqsupplierObjectFactory
				.createPRPAMT201306UV02MatchCriterionListMinimumDegreeMatch(degree));
	}

	/**
	 * Replaces the time-based id from the constructor; null keeps it.
	 */
	@Override
	public void setQueryId(II queryId) {
		if (queryId != null)
			queryByParameter.setQueryId(queryId);
	}

	/**
	 * Each call adds a new LivingSubjectId parameter holding just this id.
	 */
	@Override
	public void addLivingSubjectId(II id) {
		if (id != null) {
			PRPAMT201306UV02LivingSubjectId p = new PRPAMT201306UV02LivingSubjectId();
			p.getValue().add(id);
			p.setSemanticsText(text("LivingSubject.id"));
			parameterList.getLivingSubjectId().add(p);
		}
	}

	/**
	 * Appends to the first id parameter only. After addLivingSubjectId(A), addLivingSubjectId(B)
	 * and addAlternativeLivingSubjectId(C), the parameters are {A, C} and {B}. With no id
	 * parameter yet, it behaves like addLivingSubjectId.
	 */
	@Override
	public void addAlternativeLivingSubjectId(II id) {
		if (id != null) {
			if (parameterList.getLivingSubjectId().isEmpty())
				addLivingSubjectId(id);
			else
				parameterList.getLivingSubjectId().get(0).getValue().add(id);
		}
	}

	/**
	 * Builds a PN of the one given part through NameCreator and adds it as its own name parameter.
	 */
	private void addNamePart(String family, String given, String prefix, String suffix, String use, boolean exactMatch) {
		try {
			// The use list is the given use, else none for an exact match, else the single code
			// SRCH. The callers below always pass a null use, so family "Smith" with exactMatch
			// false becomes a PN with family Smith and use SRCH.
			List<String> uses = use != null ? Arrays.asList(use) : exactMatch ? null : Arrays.asList("SRCH");
			// The six-argument overload takes suffix before prefix, which is the order passed
			// here.
			addLivingSubjectName(NameCreator.createName(family, given, suffix, prefix, uses, PN.class));
		} catch (InvalidFieldException e) {
			// The name adders declare no checked exception, so a failure to create the PN leaves
			// as IllegalArgumentException with the cause kept.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Each of the four part adders makes a separate name parameter, so a family and a given name
	 * added this way are two parameters, not one name. To send them as one name, build the PN and
	 * call addLivingSubjectName.
	 */
	@Override
	public void addLivingSubjectNameFamily(String value, boolean exactMatch) {
		if (value != null)
			addNamePart(value, null, null, null, null, exactMatch);
	}

	@Override
	public void addLivingSubjectNameGiven(String value, boolean exactMatch) {
		if (value != null)
			addNamePart(null, value, null, null, null, exactMatch);
	}

	@Override
	public void addLivingSubjectNamePrefix(String value, boolean exactMatch) {
		if (value != null)
			addNamePart(null, null, value, null, null, exactMatch);
	}

	@Override
	public void addLivingSubjectNameSuffix(String value, boolean exactMatch) {
		if (value != null)
			addNamePart(null, null, null, value, null, exactMatch);
	}

	/** A name parameter carrying only the use code. */
	@Override
	public void addLivingSubjectNameUse(String value, boolean exactMatch) {
		// exactMatch plays no part here; the PN has no name parts, only the use code.
		if (value != null) {
			PN name = new PN();
			name.getUse().add(value);
			addLivingSubjectName(name);
		}
	}

	@Override
	public void addLivingSubjectName(PN name) {
		if (name != null) {
			PRPAMT201306UV02LivingSubjectName p = new PRPAMT201306UV02LivingSubjectName();
			p.getValue().add(name);
			p.setSemanticsText(text("LivingSubject.name"));
			parameterList.getLivingSubjectName().add(p);
		}
	}

	/**
	 * Same rule as addAlternativeLivingSubjectId: the name joins the first name parameter, or
	 * starts one if there is none.
	 */
	@Override
	public void addAlternativeLivingSubjectName(PN name) {
		if (name != null) {
			if (parameterList.getLivingSubjectName().isEmpty())
				addLivingSubjectName(name);
			else
				parameterList.getLivingSubjectName().get(0).getValue().add(name);
		}
	}

	/**
	 * The string becomes the value of an IVL_TS with no low or high bound.
	 */
	@Override
	public void addLivingSubjectBirthTime(String birthTime) {
		if (birthTime != null) {
			PRPAMT201306UV02LivingSubjectBirthTime p = new PRPAMT201306UV02LivingSubjectBirthTime();
			IVLTS value = new IVLTS();
			value.setValue(birthTime);
			p.getValue().add(value);
			p.setSemanticsText(text("LivingSubject.birthTime"));
			parameterList.getLivingSubjectBirthTime().add(p);
		}
	}

	@Override
	public void addLivingSubjectDeceasedTime(String deceasedTime) {
		if (deceasedTime != null) {
			PRPAMT201306UV02LivingSubjectDeceasedTime p = new PRPAMT201306UV02LivingSubjectDeceasedTime();
			IVLTS value = new IVLTS();
			value.setValue(deceasedTime);
			p.getValue().add(value);
			p.setSemanticsText(text("LivingSubject.deceasedTime"));
			parameterList.getLivingSubjectDeceasedTime().add(p);
		}
	}

	/**
	 * The place name is set as EN text, not split into parts.
	 */
	@Override
	public void addLivingSubjectBirthPlaceName(String value) {
		if (value != null) {
			PRPAMT201306UV02LivingSubjectBirthPlaceName p = new PRPAMT201306UV02LivingSubjectBirthPlaceName();
			EN name = new EN();
			name.setValue(value);
			p.getValue().add(name);
			p.setSemanticsText(text("LivingSubject.BirthPlace.Place.name"));
			parameterList.getLivingSubjectBirthPlaceName().add(p);
		}
	}

	/**
	 * Each single-part address adder makes its own address parameter holding an AD with just that
	 * part, so a city and a postal code added through two calls are two parameters. A null value
	 * makes createAddress return null, which addPatientAddress ignores.
	 */
	@Override
	public void addPatientAddressStreetAddress(String streetAddress) {
		addPatientAddress(AddressCreator.createAddress(streetAddress, null, null, null, null));
	}

	@Override
	public void addPatientAddressCity(String city) {
		addPatientAddress(AddressCreator.createAddress(null, city, null, null, null));
	}

	@Override
	public void addPatientAddressState(String state) {
		addPatientAddress(AddressCreator.createAddress(null, null, state, null, null));
	}

	@Override
	public void addPatientAddressPostalCode(String postalCode) {
		addPatientAddress(AddressCreator.createAddress(null, null, null, postalCode, null));
	}

	@Override
	public void addPatientAddressCountry(String country) {
		addPatientAddress(AddressCreator.createAddress(null, null, null, null, country));
	}

	@Override
	public void addPatientAddress(AD patientAddress) {
		if (patientAddress != null) {
			PRPAMT201306UV02PatientAddress p = new PRPAMT201306UV02PatientAddress();
			p.getValue().add(patientAddress);
			p.setSemanticsText(text("Patient.addr"));
			parameterList.getPatientAddress().add(p);
		}
	}

	/**
	 * Joins the first address parameter or starts one; unlike the single-part adders, this keeps
	 * several addresses in one parameter.
	 */
	@Override
	public void addAlternativePatientAddress(AD patientAddress) {
		if (patientAddress != null) {
			if (parameterList.getPatientAddress().isEmpty())
				addPatientAddress(patientAddress);
			else
				parameterList.getPatientAddress().get(0).getValue().add(patientAddress);
		}
	}

	/**
	 * The gender string is coded as CE.
	 */
	@Override
	public void addLivingSubjectAdministrativeGender(String value) {
		if (value != null) {
			PRPAMT201306UV02LivingSubjectAdministrativeGender p = new PRPAMT201306UV02LivingSubjectAdministrativeGender();
			p.getValue().add(code(value, CE.class));
			p.setSemanticsText(text("LivingSubject.administrativeGender"));
			parameterList.getLivingSubjectAdministrativeGender().add(p);
		}
	}

	@Override
	public void addOtherIDsScopingOrganization(II organizationId) {
		if (organizationId != null) {
			PRPAMT201306UV02OtherIDsScopingOrganization p = new PRPAMT201306UV02OtherIDsScopingOrganization();
			p.getValue().add(organizationId);
			p.setSemanticsText(text("OtherIDs.scopingOrganization.id"));
			parameterList.getOtherIDsScopingOrganization().add(p);
		}
	}

	@Override
	public void addPatientTelecom(TEL telecom) {
		if (telecom != null) {
			PRPAMT201306UV02PatientTelecom p = new PRPAMT201306UV02PatientTelecom();
			p.getValue().add(telecom);
			p.setSemanticsText(text("Patient.telecom"));
			parameterList.getPatientTelecom().add(p);
		}
	}

	@Override
	public void addMothersMaidenName(PN maidenName) {
		if (maidenName != null) {
			PRPAMT201306UV02MothersMaidenName p = new PRPAMT201306UV02MothersMaidenName();
			p.getValue().add(maidenName);
			p.setSemanticsText(text("Person.MothersMaidenName"));
			parameterList.getMothersMaidenName().add(p);
		}
	}

	/**
	 * Same rule as the other alternative adders, for the mother's maiden name.
	 */
	@Override
	public void addAlternativeMothersMaidenName(PN maidenName) {
		if (maidenName != null) {
			if (parameterList.getMothersMaidenName().isEmpty())
				addMothersMaidenName(maidenName);
			else
				parameterList.getMothersMaidenName().get(0).getValue().add(maidenName);
		}
	}

	/**
	 * The status parameter holds one value set with setValue, so there is no alternative form for
	 * it; each call still adds a new parameter.
	 */
	@Override
	public void addPatientStatusCode(CV statusCode) {
		if (statusCode != null) {
			PRPAMT201306UV02PatientStatusCode p = new PRPAMT201306UV02PatientStatusCode();
			p.setValue(statusCode);
			p.setSemanticsText(text("Patient.statusCode"));
			parameterList.getPatientStatusCode().add(p);
		}
	}
}
