/*
 * Gathers, as string constants, the registry ids used in XDS.b metadata: object types, slot ids,
 * classification schemes, relation and association types, status values, response statuses and
 * stored query ids. Related constants are also bundled into arrays and into a private table that
 * maps query ids to labels. Three static helpers read these and keep no mutable state. One maps a
 * stored query id to a display label, one lists the object-reference UUIDs, and one tests whether
 * a string carries a relation code.
 */
package com.lanbelor.xds.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Identifier class, holds all of the XDS.b Document, SubmissionSet, Folder,
 * AssociationType, CodeList, Status, Query/Result type and relation ids as 
 * constants for easier use. Should always use these constants when working 
 * with ObjectRef's, Codes, Classifications, etc as they will be at these ids.
 */
public class Identifier
{
	/* Document */
	public static final String Document = "urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1";
	public static final String DocumentOnDemand = "urn:uuid:34268e47-fdf5-41a6-ba33-82133c465248";
	public static final String DocumentMinimum = "urn:uuid:ab9b591b-83ab-4d03-8f5d-f93b1fb92e85";
	/**
	 * Holds only Document and DocumentOnDemand, so a check that walks this array does not accept
	 * DocumentMinimum.
	 */
	public static final String[] DocumentTypeAll = {Document, DocumentOnDemand};
	
	/* Document Slots */
	public static final String DocumentUniqueID = "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	public static final String DocumentPatientID = "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	public static final String DocumentEntryAuthorDescription = "urn:uuid:93606bcf-9494-43ec-9b4e-a7748d1a838d";

	/* SubmissionSet */
	public static final String SubmissionSet = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
	public static final String SubmissionSetMinimum = "urn:uuid:5003a9db-8d8d-49e6-bf0c-990e34ac7707";

	/* SubmissionSet Slots */
	public static final String SubmissionSetUniqueID = "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";
	public static final String SubmissionSetPatientID = "urn:uuid:6b5aea1a-874d-4603-a4bc-96a0a7b38446";
	public static final String SubmissionSetSourceID = "urn:uuid:554ac39e-e3fe-47fe-b233-965d2a147832";
	public static final String SubmissionSetAuthorDescription = "urn:uuid:a7058bb9-b4e4-4307-ba5b-e3f0ab85e12d";

	/* Folder */
	public static final String Folder = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
	public static final String FolderMinimum = "urn:uuid:2c144a76-29a9-4b7c-af54-b25409fe7d03";
	
	/* Folder Slots */
	public static final String FolderUniqueID = "urn:uuid:75df8f67-9973-4fbe-a900-df66cefecc5a";
	public static final String FolderPatientID = "urn:uuid:f64ffdf0-4b97-4e06-b79f-a52b38ec2f8a";
	
	/* Code List */
	public static final String CodeList = "urn:uuid:1ba97051-7806-41a8-a48b-8fce7af683c5";
	
	/* Classification Schemes */
	public static final String ClassCode = "urn:uuid:41a5887f-8865-4c09-adf7-e362475b143a";
	public static final String PracticeSettingCode = "urn:uuid:cccf5598-8b07-4b77-a05e-ae952c785ead";
	public static final String EventCode = "urn:uuid:2c6b8cb7-8b2a-4051-b291-b1ae6a575ef4";
	public static final String ConfidentialityCode = "urn:uuid:f4f85eac-e6cb-4883-b524-f2705394840f";
	public static final String HealthcareFacilityTypeCode = "urn:uuid:f33fb8ac-18af-42cc-ae0e-ed0b0bdb91e1";
	public static final String FormatCode = "urn:uuid:a09d5840-386c-46f2-b5ad-9c3699a4309d";
	public static final String TypeCode = "urn:uuid:f0306f51-975f-434e-a61c-c59651d33983";
	public static final String ContentTypeCode = "urn:uuid:aa543740-bdda-424e-8c96-df4873be8500";	
					
	/* Relation types */
	public static final String Relation_Addendum = "APND";
	public static final String Relation_Replace = "RPLC";
	public static final String Relation_Transform = "XFRM";
	public static final String Relation_Transform_Replace = "XFRM_RPLC";
	public static final String Relation_Signs = "signs";
	/**
	 * isRelation tests with contains, so XFRM_RPLC is already matched by XFRM before its own entry
	 * is reached; the order only decides which entry hits first.
	 */
	public static final String[] Relation_All = {Relation_Addendum,
	                                             Relation_Replace,
	                                             Relation_Transform,
	                                             Relation_Transform_Replace,
	                                             Relation_Signs};
	
	/**
	 * These association type URNs are not in Relation_All, so isRelation does not recognise them.
	 */
	public static final String Association_Update_Availability = "urn:ihe:iti:2010:AssociationType:UpdateAvailabilityStatus";
	public static final String Association_Snapshot = "urn:ihe:iti:2010:AssociationType:IsSnapshotOf";
	public static final String Association_Submit_Association = "urn:ihe:iti:2010:AssociationType:SubmitAssociation";
	
	/* Status types */
	public static final String Status_Submitted = "urn:oasis:names:tc:ebxml-regrep:StatusType:Submitted";
	public static final String Status_Approved = "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved";
	public static final String Status_Deprecated = "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated";
	/**
	 * Lists the three registry status values; nothing in this class reads it, so it serves callers
	 * that check or iterate statuses.
	 */
	public static final String[] Status_All = {Status_Submitted,
	                                           Status_Approved,
	                                           Status_Deprecated};
	
	/* Return/Response types */
	public static final String Result_Status_Success = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success";
	/**
	 * Partial success uses an IHE URN while success and failure use ebXML ones, so compare against
	 * these constants rather than a shared prefix.
	 */
	public static final String Result_Status_Partial_Success = "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess";
	public static final String Result_Status_Failure = "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure";
	
					
	/* Stored Query ID's */
	public static final String GetAll = "urn:uuid:10b545ea-725c-446d-9b95-8aeb444eddf3";
	public static final String GetAssociations = "urn:uuid:a7ae438b-4bc2-4642-93e9-be891f7bb155";
	public static final String GetRelatedDocuments = "urn:uuid:d90e5407-b356-4d91-a89f-873917b4b0e6";
	
	//Document
	public static final String FindDocuments = "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d";
	public static final String FindDocumentsForMultiplePatients = "urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f";
	public static final String FindDocumentsByReferenceId = "urn:uuid:12941a89-e02e-4be5-967c-ce4bfc8fe492";
	public static final String GetDocuments = "urn:uuid:5c4f972b-d56b-40ac-a5fc-c8ca9b40b9d4";
	public static final String GetDocumentsAndAssociations = "urn:uuid:bab9529a-4a10-40b3-a01f-f68a615d247a";
	public static final String FetchDocuments = "urn:uuid:f2072993-9478-41df-a603-8f016706efe8";
	
	//SubmissionSet
	public static final String FindSubmissionSets = "urn:uuid:f26abbcb-ac74-4422-8a30-edb644bbc1a9";
	public static final String GetSubmissionSets = "urn:uuid:51224314-5390-4169-9b91-b1980040715a";
	public static final String GetSubmissionSetAndContents = "urn:uuid:e8e3cb2c-e39c-46b9-99e4-c12f57260b83";
	
	//Folder
	public static final String FindFolders = "urn:uuid:958f3006-baad-4929-a4de-ff1114824431";
	public static final String FindFoldersForMultiplePatients = "urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df";
	public static final String GetFolders = "urn:uuid:5737b14c-8a1a-4539-b659-e03a34a5e1e4";
	public static final String GetFolderAndContents = "urn:uuid:b909a503-523d-4517-8acf-8e5834dfc4c7";
	public static final String GetFoldersForDocument = "urn:uuid:10cae35a-c7f9-4cf5-b61e-fc3278ffb578";

	/**
	 * Pairs each stored query id (column 0) with a readable label (column 1) and is scanned
	 * linearly by getQueryNameForQueryID. FetchDocuments and FindFoldersForMultiplePatients have
	 * no row, so lookups for them return null, like any unknown id.
	 */
	private static String[][] query_ids = new String[][] {
		{Identifier.GetAll, "Get All"},
		{Identifier.GetAssociations, "Get Associations"},
		{Identifier.GetRelatedDocuments, "Get Related Documents"},
		{Identifier.FindDocuments, "Find Documents"},
		{Identifier.FindDocumentsForMultiplePatients, "Find Documents for multiple Patients"},
		{Identifier.FindDocumentsByReferenceId, "Find Documents by ReferenceId"},
		{Identifier.GetDocuments, "Get Documents"},
		{Identifier.GetDocumentsAndAssociations, "Get Documents ad Associations"},
		{Identifier.FindSubmissionSets, "Find SubmissionSets"},
		{Identifier.GetSubmissionSets, "Get SubmissionSets"},
		{Identifier.GetSubmissionSetAndContents, "Get SubmissionSet and Contents"},
		{Identifier.FindFolders, "Find Folders"},
		{Identifier.GetFolders, "Get Folders"},
		{Identifier.GetFolderAndContents, "Get Folder and Contents"},
		{Identifier.GetFoldersForDocument, "Get Folders for Documents"}
	};
	
	/**
	 * Returns the label for a stored query id by an exact, case-sensitive equals on column 0; for
	 * example, FindFolders gives "Find Folders". Null or unmatched input returns null, so callers
	 * must null-check before display.
	 */
	public static String getQueryNameForQueryID(String query_id)
	{
		// String.equals(null) would only be false, so this is an early exit that skips the scan
		// rather than a guard against an exception.
		if( query_id == null )
			return null;
		
		for( int i=0; i < query_ids.length; i++ ) {
			if( query_ids[i][0].equals(query_id) ) {
				// The ids in the table are distinct, so at most one row can match.
				return query_ids[i][1]; 
			}
		}
		
		return null;
	}
	
	//Lists all ObjectRef ID's for the Identifiers constants
	public static List<String> getObjectRefIDs()
	{
		// Builds a new ArrayList on each call holding 25 UUIDs: the document, submission set and
		// folder types and slot ids, the code list, and the eight classification schemes. Query
		// ids and relation, association and status strings are left out. Because the list is new
		// each time, a caller may change it without affecting other callers.
		List<String> objectRef = new ArrayList<String>();
		objectRef.add(Document);
		objectRef.add(DocumentOnDemand);
		objectRef.add(DocumentMinimum);
		objectRef.add(DocumentUniqueID);
		objectRef.add(DocumentPatientID);
		objectRef.add(DocumentEntryAuthorDescription);
		objectRef.add(SubmissionSet);
		objectRef.add(SubmissionSetMinimum);
		objectRef.add(SubmissionSetUniqueID);
		objectRef.add(SubmissionSetPatientID);
		objectRef.add(SubmissionSetSourceID);
		objectRef.add(SubmissionSetAuthorDescription);
		objectRef.add(Folder);
		objectRef.add(FolderMinimum);
		objectRef.add(FolderUniqueID);
		objectRef.add(FolderPatientID);
		objectRef.add(CodeList);
		objectRef.add(ClassCode);
		objectRef.add(PracticeSettingCode);
		objectRef.add(EventCode);
		objectRef.add(ConfidentialityCode);
		objectRef.add(HealthcareFacilityTypeCode);
		objectRef.add(FormatCode);
		objectRef.add(TypeCode);
		objectRef.add(ContentTypeCode);
		
		return objectRef;
	}
	
	/**
	 * Reports whether the argument contains any relation code as a substring, not whether it
	 * equals one; for example, "urn:x:RPLC" returns true at the second entry. Matching is
	 * case-sensitive, so "rplc" gives false, and a null argument throws NullPointerException from
	 * contains.
	 */
	public static boolean isRelation(String relation)
	{
		for( int i=0; i < Relation_All.length; i++ ) {
			if( relation.contains(Relation_All[i]) )
				return true;
		}
		// Reached when no code matched, which includes the empty string.
		return false;
	}
}
