package com.lanbelor.valueset.model.interfaces;

import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;

/**
 * A {@link SchemeSet} is a Codelist which contains codes of a defined
 * scheme like the {@link SchemeSets#Gender}. The known schemes are listed
 * in the enum class {@link SchemeSets}.
 * 
 * @see SchemeSets
 */
public interface SchemeSet extends CodeList
{

	/**
	 * @return the iterator for all codes
	 */
	public IteratorCOB<Code> iteratorCodes();

	/**
	 * @param filter the code filter
	 * @return the iterator for all codes matching the filter
	 */
	public IteratorCOB<Code> iteratorCodesFilter(COBIteratorFilter filter);

	/**
	 * returns the Code instance for the given code.
	 * 
	 * @param code is case sensitive
	 */
	public Code code(String code)
		throws CodeSystemException;


	/**
	 * returns the Code instance for the given code.
	 * 
	 * @param code is case sensitive
	 */
	public Code codeNN(String code)
		throws CodeSystemException;

	
	/** returns the the scheme which identifies the ValueSet
	 * @return the the scheme which identifies the ValueSet
	 */
	public String scheme();
	
	

	/**
	 * The known schemes a SchemeSet can identify. Each constant's comment names the list it stands
	 * for.
	 */
	public enum SchemeSets {
		/** Dem. Ethnic Group */ Ethnicity
		/** Dem. Gender */ ,Gender
		/** Dem. Marital Status */ ,MaritalStatus
		/** Dem. People Nationality */ ,Nationality
		/** Dem. Race */ ,Race
		/** Dem. Religious Affiliation */ ,Religion
		/** Dem. Language */ ,SpokenLanguage
		/** Dem. Type of Employees */ ,EmployeeType
		
		/** Reg. Postal Codes */ ,PostalCodes
		/** Reg. Region */ ,Regions
		/** Reg. Municipality */ ,Municipality
		/** Reg. Cities */ ,Cities
		/** Reg. Countries */ ,Countries
		
		/** XDS Document Class Codes */ ,ClassCodes
		/** XDS Document Type Codes */ ,TypeCodes
		/** XDS Document Content Type Codes */ ,ContentTypeCodes
		/** XDS Document Confidentiality Codes */ ,ConfidentialityCode
		/** XDS Document Format Codes */ ,FormatCodes
		/** XDS Document Mime Types */ ,MimeTypes
		/** XDS Facility Type Codes */ ,HealthcareFacilityTypeCode
		/** XDS Practice Setting Codes */ ,PracticeSettingCode
		
		/** XDS Folder Codes */ ,FolderCodes
		
		/** EFA FolderCodes */ ,EFAFolderCodes
		
		/** XDS Document Signature Event Codes */ ,SignatureEventCodes
		/** XDS Document AttachmentInfo-Access Types */ ,AttachmentInfoAccessType
		
		/** Pregnancy Observation */ ,PregnancyObservation
		
		
		/** Immunization */ 
		,Immunization
		
		
		/** Mode of transportation */
		,TransportMode
		
		/** Status of pregnancy */
		,PregnancyStatus
		
		/** Outpatient facility type */
		,OutpatientFacilityPracticeSetting
		
		/** Route of Administration */
		,RouteOfAdministration
		
		/** Severity code */
		,Severity
		
		/** ClinicalStatus code */
		,ClinicalStatusCode
		
		/** HL7V3 Participation Function */
		,ParticipationFunction
		
		/** HL7V3 role class associated with entity */
		,RoleClass
		
		/** HL7V3 current role of participant */
		,RoleCode
		
		/** Allergy Code */
		,AllergyCode
		/** Problem Code */
		,ProblemCode
		
		/** Unknown Allergy Code */
		,UnknownAllergyCode
		/** Unknown resolved Problem Code */
		,UnknownResolvedProblemCode
		/** Unknown active Problem Code */
		,UnknownActiveProblemCode
		/** Unknown Medication Code */
		,UnknownMedicationCode
		
		/** Null Flavor Code */
		,NullFlavor
		
		/** Social history code */
		,SocialHistory
		
		/** Histologic type */
		,HistologicType
		
		/** Histologic behavior */
		,Behavior
		
		/** Diagnostic confirmation status */
		,DiagnosticConfirmation
		
		/** Tumor laterality */
		,Laterality
		
		/** Coverage types */
		,CoverageType
		
		/** Adverse reaction code */
		,ManifestedReaction
		
		/** Agent code */
		,Agent
		
		/** Primary Observation interpretation code */
		,Observation
		
		/** Diagnosis code */
		,Diagnosis
		
		/** Procedure type code */
		,ProcedureType
		
		/** Procedure status value */
		,ProcedureStatus
		
		/** Procedure approach site */
		,ApproachSiteCode
		
		/** Procedure target site */
		,TargetSiteCode
		
		/** Procedure Priority code */
		,PriorityCode
		
		/** ActStatus code */
		,Status
		
		/** Medication code */
		,Medication
		
		/** Social history quantity value */
		,SocialHistoryQuantity
		
		/** Units */
		,Units
		
		/** Frequency */
		,Frequency
		
		/** Document sections */
		,SectionTypeCodes
		
		/** Document XDS.b domains */
		,XdsDomains
		
		/** Document Clinical speciality */
		,ClinicalSpeciality
		
		/** Menstrual status */
		,MenstrualStatus
		
		/** InFulfillmentOf type */
		,InFulfillmentOfType
		
		/** Document signature code */
		,SignatureCode

		/** HL7 ServiceEvent */
		,ServiceEvent

		/** HL7 PatientClass codes */
		,PatientClass

		/** physical exam sections */
		,PhysicalExaminationSections
		
		/** Glasgow coma score motor */
		,GlasgowComaScoreMotor
		
		/** Glasgow coma score total */
		,GlasgowComaScoreTotal
		
		/** pain severity */
		,PainSeverity
		
		/** level of responsiveness */
		,LevelOfResponsiveness
		
		/** Code specialility of lab result */
		,LaboratorySpeciality
		
		/** Code for airborne or contact isolation of patients */
		,LaboratoryIsolation
		
		/**  Code for interpretation of Observation */
		,ObservationInterpretation
		
		/** A code describing a precondition, before an observation can be performed,<br/>e.g. reason for performing pulmonary function test */
		,ObservationPrecondition

		/** A code describing a type of Specimen which has been subject to laboratory investigation */
		,SpecimenTypeCode

		/** Known advance directives of the patient */
		,AdvanceDirectives

		/** pain score interpretation codes */
		,PainScoreInterpretationCode
		
		/** Intraveneous fluids type */
		,IntravenousFluids

		/** Encounter Disposition */
		,EncounterDisposition
		
		/** Triage Acuity Level */
		,TriageAcuityLevel
		
		/** Time units */
		,TimeUnits
		
		/** Per-Time units */
		,PerTimeUnits
		
		/** Rate-Quantity units */
		,RateQuantityUnits
		
		/** Dose-Quantity units */
		,DoseQuantityUnits
		
		/** Encounter results */
		,EncounterResults
		
		/** Intra-vascular units */
		,IntravascularUnits
		
		/** percentage units */
		,PercentageUnits
		
		/** temperature units */
		,TemperatureUnits
		
		/** length units */
		,LengthUnits
		
		/** mass units */
		,MassUnits
		
		/** timing event */
		,TimingEvent

		
		/** users */
		,Users
		
		/** organizations */
		,Organizations
		

		/** organization units */
		,OrganizationUnits
		
		
		/** business categories */
		,BusinessCategory
		
		/** all error codes */
		,AllErrorCodes

		/** AARR */
		,AuditEventID_AARR
		
		/** AARR */
		,AuditRoleID_AARR
		
		/** AARR */
		,AuditSourceID_AARR
		
		/** AARR audit Codes */
		,AuditEventTypes_AARR

		/* PDQ algorithm */
		,PDQ_Algorithm
		
		/* reload URLs */
		,ReloadURLs
		
		/* patient ID validator */
		,PatientIDValidator
		
		
		/* DoubleManagedReport filter */
		,DblMngReportAfterQueryFilter
		
		
		/* Workflow Definitions */
		,WorkflowDefinition
		
		/* Workflow states */
		,WorkflowStatus
		
		/* Workflow Event codes */
		,WorkflowEventCode
		
		/* Task states */
		,TaskStatus
		
		/* Task priorities */
		,TaskPriority
		
		/* Task eventType */
		,TaskEventType
		
		/* Policy Definitions */
		,Policy
		
		/* Policy Groups */
		,PolicyGroup
		
		/* HL7 Policy Definitions */
		,HL7Policy
		
		/* HL7 Policy Groups */
		,HL7PolicyGroup
	}



}
