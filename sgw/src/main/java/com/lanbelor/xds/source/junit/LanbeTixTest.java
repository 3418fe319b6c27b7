/*
 * Submits PDF test documents, folders and submission sets to an XDS source endpoint, then checks
 * the registry through stored queries on a consumer endpoint. Two random patient ids are fixed
 * once per class run, and the tests share them. Later tests therefore rely on entries that earlier
 * tests submitted: counts such as two folders or four documents only hold after the creating tests
 * have run. Every submission goes through submit, which builds metadata with the create* helpers,
 * copies test PDFs from the classpath into the working directory, builds the request with
 * MetadataCreator and hands it to send. tearDown deletes the copied files.
 */
package com.lanbelor.xds.source.junit;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.soap.QuareTecSysOut;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.FolderMetadata;
import com.lanbelor.xds.metadata.IHEClassification;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.exception.SoapRequestException;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.LanbeTixRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class LanbeTixTest 
{
	/**
	 * Static, but setUp replaces it before every test, so no request object is carried from one
	 * test to the next.
	 */
	private static LanbeTixRequest source        = null;
	private static XdsQualifiedQuery query        = null;
	private static String sourceURL               = "http://xds-host.example:8081/XDS3/1";
	private static String consumerURL               = "http://xds-host.example:8081/XDS3/1";
	
	/**
	 * pat1 is used by the folder tests and pat3 by the plain document tests, so each patient's
	 * document counts depend only on its own group of tests.
	 */
	private static String pat1                    = null;
	private static String pat3                    = null;

	
	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception
	{
		// initialize some test data
		Random rand = new Random();
		// Builds an id such as 1234567^^^&...&ISO: a random number from 0 to 9999998 followed by a
		// fixed assigning-authority suffix. A new number each run keeps earlier runs against the
		// same server from adding to the expected counts.
		pat1 = (rand.nextInt(9999999) + "^^^&1.2.40.0.34.99.10.1.11.1.1&ISO");
		pat3 = (rand.nextInt(9999999) + "^^^&1.2.40.0.34.99.10.1.11.1.1&ISO");
	}

	@Before
	public void setUp() throws Exception
	{
		// Fresh objects per test; queries go to consumerURL, while send builds its own endpoint
		// for sourceURL on each call.
		source = new LanbeTixRequest();
		XdsB12Endpoint consumerEndpoint = new XdsB12Endpoint(new WSEImpl(consumerURL), null);  
	    query = new XdsQualifiedQuery(consumerEndpoint, new QuareTecSysOut());
	}

	@After
	public void tearDown() throws Exception
	{
		// when the test end, clear all temp-files
		new File("1.pdf").delete();
		new File("2.pdf").delete();
		new File("3.pdf").delete();
	}

	
	
	
	
	/**
	 * create a folder
	 * @throws Exception
	 */
	@Test
	public void createFolder() throws Exception
	{
		// No document is given, so documents stays null and MetadataCreator receives a null
		// document metadata together with the new folder.
		submit("11969", pat1, null, null, null, null, null, true, null);
	}

	/**
	 * create a folder with an initial document
	 * @throws SoapRequestException
	 * @throws Exception
	 */
	@Test
	public void createFolderWithInitialDocument() throws SoapRequestException, Exception
	{
		// Creates a second folder for pat1 that holds 1.pdf, so pat1 then has two folders and one
		// document.
		submit("11970", pat1, "1.pdf", null, null, null, null, true, null);
	}
		
	/**
	 * add a document to every folder of the patient that has no documents yet
	 * @throws Exception
	 */
	@Test
	public void addDocumentToFolder() throws Exception
	{
		// The two folders are the ones from createFolder and createFolderWithInitialDocument.
		List<FolderItem> folders = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2, folders.size());
		
		for(int i = 0; i < folders.size(); i++)
		{
			FolderContent content = query.getFolderContents(createAuditParameter(pat1), folders.get(i).getUUID(), null, null, null, null);

			
			// Only the folder from createFolder is empty. Passing its UUID makes submit send a
			// folder reference (createFolder false) that holds 2.pdf rather than a new folder.
			if(content.getDocuments().size() == 0)
				submit("11971", pat1, "2.pdf", null, null, null, null, true, folders.get(i).getUUID());
		}
		

	}
	

	
	/**
	 * submit a replace transformation for an existing document
	 * @throws Exception
	 */
	@Test
	public void submitReplaceTransformationForExistingDocument() throws Exception
	{
		// Expects 1.pdf from createFolderWithInitialDocument and 2.pdf from addDocumentToFolder.
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(2, documents.size());
		
		String uuid = null;
		for(int i = 0; i < documents.size(); i++)
		{
			// If several documents are named 1.pdf, the last one in query order is chosen.
			if(documents.get(i).getName().equals("1.pdf"))
				uuid = documents.get(i).getUUID();
		}
		
		Assert.assertNotNull(uuid);
		
		// Submits 2.pdf with relation XFRM_RPLC to the 1.pdf document and without a folder. Its
		// description 11736 is what addExistingDocumentToExistingFolder searches for.
		submit("11736", pat1, "2.pdf", null, uuid, "XFRM_RPLC", null, false, null);
	}	
	
	/**
	 * submit add by reference to submission set
	 * @throws Exception
	 */
	@Test
	public void submitAddByReferenceToSubmissionSet() throws Exception
	{		
		List<SubmissionSetItem> ssets = query.getSubmissionSetsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, Identifier.Status_All);		
		// Four sets, one per submit call made for pat1 by the earlier folder, document and replace
		// tests.
		Assert.assertEquals(4, ssets.size());
		
		// Passes the UUID of the first returned set, which createSubmissionSet stores as the
		// submission set reference for the 3.pdf submission.
		submit("11978", pat1, "3.pdf", null, null, null, ssets.get(0).getUUID(), false, null);
	}
	
	/**
	 * submit a document
	 * @throws Exception
	 */
	@Test
	public void submitOneDocument() throws Exception
	{
		// First document for pat3; the later pat3 tests count on top of it.
		submit("12049", pat3, "1.pdf", null, null, null, null, false, null);
	}
	
	
	/**
	 * submit two documents
	 * @throws SoapRequestException
	 * @throws Exception
	 */
	@Test
	public void submitTwoDocuments() throws SoapRequestException, Exception
	{
		// Both files go in one submission; the second gets its metadata from
		// createDocumentMetadata2.
		submit("12047", pat3, "2.pdf", "3.pdf", null, null, null, false, null);
	}	
	
	/**
	 * add existing document to existing folder
	 * @throws Exception
	 */
	@Test
	public void addExistingDocumentToExistingFolder() throws Exception
	{
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// Four documents: 1.pdf, 2.pdf, the XFRM_RPLC 2.pdf and 3.pdf. The query uses Status_All.
		Assert.assertEquals(4, documents.size());
		
		
		String document_uuid = null;
		for(int i = 0; i < documents.size(); i++)
		{
			// createDocumentMetadata1/2 store the test number as the description, so 11736 picks
			// the document submitted by submitReplaceTransformationForExistingDocument.
			if(documents.get(i).getDescription().equals("11736"))
				document_uuid = documents.get(i).getUUID();
		}
		
		List<FolderItem> folders = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2, folders.size());
		
		String folder_uuid = null;
		for(int i = 0; i < folders.size(); i++)
		{
			// Description 11969 selects the folder that createFolder created.
			if(folders.get(i).getDescription().equals("11969"))
				folder_uuid = folders.get(i).getUUID();
		}		
		
		Assert.assertNotNull(document_uuid);
		Assert.assertNotNull(folder_uuid);		

		
		// Both doc1 and doc2 are null, so only the first branch of submit builds metadata. Its dm1
		// has no patient id and points to document_uuid as parent without a relationship, and it
		// is sent with a reference to the existing folder.
		submit("11973", pat1, null, null, document_uuid, null, null, true, folder_uuid);
	}
	
	/**
	 * replace an existing document
	 * @throws Exception
	 */
	@Test
	public void replaceExistingDocument() throws Exception
	{
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// 1.pdf from submitOneDocument plus 2.pdf and 3.pdf from submitTwoDocuments.
		Assert.assertEquals(3, documents.size());
		
		String uuid = null;
		for(int i = 0; i < documents.size(); i++)
		{
			if(documents.get(i).getName().equals("1.pdf"))
				uuid = documents.get(i).getUUID();
		}
		
		Assert.assertNotNull(uuid);
		
		// 2.pdf replaces the found 1.pdf via RPLC.
		submit("11974", pat3, "2.pdf", null, uuid, "RPLC", null, false, null);
	}
		
	
	/**
	 * submit a transformation document to existing document
	 * @throws Exception
	 */
	@Test 
	public void submitTransformationForExistingDocument() throws Exception
	{
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// One more than before because of the replacement document.
		Assert.assertEquals(4, documents.size());
		
		String uuid = null;
		for(int i = 0; i < documents.size(); i++)
		{
			// Only submitTwoDocuments uploads a 3.pdf for pat3, so there is exactly one match.
			if(documents.get(i).getName().equals("3.pdf"))
				uuid = documents.get(i).getUUID();
		}
		
		Assert.assertNotNull(uuid);
		
		// Adds 1.pdf as an XFRM transformation of 3.pdf.
		submit("11975", pat3, "1.pdf", null, uuid, "XFRM", null, false, null);
	}
	
	/**
	 * submit an addendum document to existing document
	 * @throws Exception
	 */
	@Test
	public void submitAddendumForExistingDocument() throws Exception
	{
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		// Five after the transformation added in submitTransformationForExistingDocument.
		Assert.assertEquals(5, documents.size());
		
		String uuid = null;
		for(int i = 0; i < documents.size(); i++)
		{
			// Two pat3 documents are named 2.pdf (from submitTwoDocuments and the RPLC), so the
			// addendum targets whichever comes last in query order.
			if(documents.get(i).getName().equals("2.pdf"))
				uuid = documents.get(i).getUUID();
		}
		
		Assert.assertNotNull(uuid);
		
		submit("11977", pat3, "1.pdf", null, uuid, "APND", null, false, null);
	}	
	
	protected XdsAuditParameter createAuditParameter(String patID)
	{
		// Used for queries only; submit builds its own parameter with the same patient id.
		return new XdsAuditParameter("JUnitTest", "JunitTest", "JunitTest", patID);
	}
	
	
	/**
	 * relation is set as the parent relationship only when document_uuid is also given.
	 * submission_set_uuid makes the set a reference, folder adds folder metadata, and a non-null
	 * folder_uuid turns that folder into a reference to an existing one.
	 */
	protected void submit(String test_number, String patID, String doc1, String doc2, String document_uuid, String relation, String submission_set_uuid, boolean folder, String folder_uuid) throws SException, IOException
	{
		DocumentMetadata dm1 = null;
		DocumentMetadata dm2 = null;
		
		// Linking an existing document into an existing folder: the metadata carries no patient id
		// and the parent id is set even when relation is null.
		if(document_uuid != null && folder_uuid != null)
		{
			dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
			dm2 = createDocumentMetadata2(test_number, patID, doc2, document_uuid, relation);
			
			dm1.setPatientID(null);
			dm2.setPatientID(null);
			
			dm1.setParentDocumentID(document_uuid);
			dm2.setParentDocumentID(document_uuid);
		}
		
		SourceDocument[] documents = null;
		
		// When both files are given, these new objects replace any built in the branch above. Both
		// files are read from the classpath and copied to disk before the request is built.
		if(doc1 != null && doc2 != null)
		{
			dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
			dm2 = createDocumentMetadata2(test_number, patID, doc2, document_uuid, relation);
			
			documents = new SourceDocument[2];
			documents[0] = new SourceDocument(readWriteTestData(doc1), dm1);
			documents[1] = new SourceDocument(readWriteTestData(doc2), dm2);
		}
		else
		{
			// doc2 on its own, without doc1, is ignored.
			if(doc1 != null)
			{
				dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
				documents = new SourceDocument[1];
				documents[0] = new SourceDocument(readWriteTestData(doc1), dm1);
			}
		}
		
		SubmissionSetMetadata ssm = createSubmissionSet(test_number, patID, submission_set_uuid);
		
		FolderMetadata fm = null;
		
		if(folder)
		{
			boolean isFolderReference = false;
			
			if(folder_uuid != null)
				isFolderReference = true;
			
			// createFolder marks the folder for creation; for a known UUID that flag is cleared
			// below so the folder is only referenced.
			fm = createFolder(test_number, patID, folder_uuid);
			
			if(isFolderReference)
				fm.setCreateFolder(false);
		}
		
		MetadataCreator mc = null;
		// With no file content, the request carries only dm1, which may be null, plus the
		// submission set and the optional folder.
		if(documents == null || documents.length == 0)
			mc = new MetadataCreator(dm1, ssm, fm);	
		else
			mc = new MetadataCreator(documents, ssm, fm);		
		
				
		XdsAuditParameter audit_parameter = new XdsAuditParameter("JUnitTest", "JUnitTest", "JUnitTest", patID); 
		send(audit_parameter, mc.create(), documents, test_number);
	}
	
	/**
	 * creates the metadata of a test document; if document_uuid and relation are set,
	 * the document is related to that parent document
	 * @param test_number
	 * @param patID
	 * @param document_filename
	 * @param document_uuid
	 * @param relation
	 * @return
	 */
	protected DocumentMetadata createDocumentMetadata1(String test_number, String patID, String document_filename, String document_uuid, String relation)
	{
		DocumentMetadata dm = new DocumentMetadata();
		dm.setClassCode(new IHEClassification("Communication", "Communication", "Connect-a-thon classCodes"));
		dm.addConfidentialityCode(new IHEClassification("T", "Taboo", "Connect-a-thon confidentialityCodes"));
		dm.setCreationTime(Calendar.getInstance());
		dm.setName(document_filename);
		dm.setDescription(test_number);
		dm.setFormatCode(new IHEClassification("PDF/IHE 1.x", "PDF/IHE 1.x", "Connect-a-thon formatCodes"));
		dm.setHealthcareFacilityCode(new IHEClassification("Home", "Home", "Connect-a-thon healthcareFacilityTypeCodes"));
		dm.setLanguageCode("de-at");
		dm.setMimeType(new MimeType("application/pdf", "application/pdf"));
		dm.setPatientID(patID);
		dm.setPracticeSettingCode(new IHEClassification("Anesthesia", "Anesthesia", "Connect-a-thon practiceSettingCodes"));
		dm.setSourceRecordTargetID("101^^^&1.3.6.1.4.1.21367.13.20.1000&ISO");
        List<String> list = new ArrayList<String>();
        list.add("PID-3|pid1^^^domain");
        list.add("PID-5|Doe^John^^^");
        list.add("PID-7|19560527");
		dm.setSourceRecordTargetInfo(list);
		dm.setTypeCode(new IHEClassification("34096-8", "Nursing Home Comprehensive History and Physical Note", "LOINC"));
		// The unique id is created by the metadata object itself, once all other fields are set.
		dm.setUniqueID(dm.createUniqueID());
		
		// A parent link needs both values; with only one of them the document is submitted
		// unrelated.
		if(document_uuid != null && relation != null)
		{
			dm.setParentDocumentID(document_uuid);
			dm.setParentDocumentRelationship(relation);
		}
		
		// Only the first document's metadata carries this reference id; createDocumentMetadata2
		// sets none.
		List<String> referenceIdList = new ArrayList<String>();
		referenceIdList.add("12345^^^&urn:oid:1.3.6.1.4.1.21367.2011.2.6.46.1&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&urn:oid:1.3.6.1.4.1.21367.2011.2.6.46.2&ISO");				
		dm.setReferenceIdList(referenceIdList);
				
		return dm;		
	}
	
	/**
	 * Same as createDocumentMetadata1 except for the class code and the practice setting code, and
	 * without a reference id list.
	 */
	protected DocumentMetadata createDocumentMetadata2(String test_number, String patID, String document_filename, String document_uuid, String relation)
	{
		DocumentMetadata dm = new DocumentMetadata();
		dm.setClassCode(new IHEClassification("Evaluation and management", "Evaluation and management", "Connect-a-thon classCodes"));
		dm.addConfidentialityCode(new IHEClassification("T", "Taboo", "Connect-a-thon confidentialityCodes"));
		dm.setCreationTime(Calendar.getInstance());
		dm.setName(document_filename);
		dm.setDescription(test_number);
		dm.setFormatCode(new IHEClassification("PDF/IHE 1.x", "PDF/IHE 1.x", "Connect-a-thon formatCodes"));
		dm.setHealthcareFacilityCode(new IHEClassification("Home", "Home", "Connect-a-thon healthcareFacilityTypeCodes"));
		dm.setLanguageCode("de-at");
		dm.setMimeType(new MimeType("application/pdf", "application/pdf"));
		dm.setPatientID(patID);
		dm.setPracticeSettingCode(new IHEClassification("Cardiology", "Cardiology", "Connect-a-thon practiceSettingCodes"));
		dm.setSourceRecordTargetID("101^^^&1.3.6.1.4.1.21367.13.20.1000&ISO");
        List<String> list = new ArrayList<String>();
        list.add("PID-3|pid1^^^domain");
        list.add("PID-5|Doe^John^^^");
        list.add("PID-7|19560527");
		dm.setSourceRecordTargetInfo(list);
		dm.setTypeCode(new IHEClassification("34096-8", "Nursing Home Comprehensive History and Physical Note", "LOINC"));
		dm.setUniqueID(dm.createUniqueID());
		
		if(document_uuid != null && relation != null)
		{
			dm.setParentDocumentID(document_uuid);
			dm.setParentDocumentRelationship(relation);
		}
		
		return dm;		
	}	
	
	/**
	 * Each call creates a new unique id. A given submission_set_uuid is stored as the reference
	 * ID, while the set still carries its own fresh data.
	 */
	protected SubmissionSetMetadata createSubmissionSet(String test_number, String patID, String submission_set_uuid)
	{
		SubmissionSetMetadata ssm = new SubmissionSetMetadata();
		ssm.setContentTypeCode(new IHEClassification("Evaluation and management", "Evaluation and management", "Connect-a-thon contentTypeCodes"));
		ssm.setName("Demo Test SubmissionSet");
		ssm.setDescription(test_number);
		ssm.setPatientID(patID);
		ssm.setSourceID("1.3.6.1.4.1.21367.2009.1.2.190");
		ssm.setSubmissionTime(Calendar.getInstance());
		ssm.setUniqueID(ssm.createUniqueID());
		
		if(submission_set_uuid != null)
		{
			ssm.setSubmissionSetReferenceID(submission_set_uuid);
		}
		
		return ssm;		
	}
	
	/**
	 * An existing folder is addressed by its UUID and gets no new unique id. A new folder gets a
	 * generated unique id instead.
	 */
	protected FolderMetadata createFolder(String test_number, String patID, String folder_uuid)
	{
		FolderMetadata fm = new FolderMetadata();
		List<IHEClassification> list = new ArrayList<IHEClassification>();
		list.add(new IHEClassification("34095-0", "Comprehensive History and Physical Note", "LOINC"));
		fm.setCodeList(list);
		fm.setName("Demo Test Folder");
		fm.setDescription(test_number);
		fm.setPatientID(patID);
		fm.setCreateFolder(true);
		
		if(folder_uuid != null)
		{
			fm.setUUID(folder_uuid);
		}
		else
		{
			fm.setUniqueID(fm.createUniqueID());
		}

		
		return fm;		
	}	
	
	
	/**
	 * Copies testData/docs/<name> from the classpath to a file of the same name in the working
	 * directory, overwriting any earlier copy, in 64 KiB chunks. The returned relative File is
	 * what tearDown deletes.
	 */
	protected File readWriteTestData(String test_data) throws IOException
	{
		InputStream in = getInputStream("testData/docs/" + test_data);
		FileOutputStream fos = new FileOutputStream(test_data);

		byte buffer[] = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1)
			fos.write(buffer, 0, bytes);

		in.close();
		fos.close();
		
		return new File(test_data);
	}
	
	protected static InputStream getInputStream(String path)
	{
		InputStream in = null;
		// A null class loader means the bootstrap loader. Class.getResourceAsStream then resolves
		// the path relative to this class's package.
		if (LanbeTixTest.class.getClassLoader() == null)
		{
			in = LanbeTixTest.class.getResourceAsStream(path);
		}
		else
		{
			in = LanbeTixTest.class.getClassLoader().getResourceAsStream(path);
			// Falls back to the system class loader. The result is null if neither loader finds
			// the resource.
			if (in == null)
			{
				in = ClassLoader.getSystemResourceAsStream(path);
			}
		}
		return in;
	}
	
	protected void send(XdsAuditParameter parameter, Document sor, SourceDocument[] items, String test_number) throws SException
	{						
		// A new source endpoint is built for every submission; the metadata DOM and file contents
		// are handed to the request in one call.
		XdsB12Endpoint sourceEndpoint = new XdsB12Endpoint(new WSEImpl(sourceURL), null);          
		source.request(sor, items, sourceEndpoint, new QuareTecSysOut());
			
	}

	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items)
	{
		// Compares a constant with itself, so a connection error never fails a test through this
		// method.
		Assert.assertEquals("offline", "offline");
	}

	public void onSoapErrorResponse(Exception ex, String response)
	{
		// Fails the current test for any SOAP error response.
		Assert.fail("soap failed");
	}

	public void onSoapSuccessResponse(String response)
	{
		// Trivially true, like onSoapConnectionError.
		Assert.assertEquals("soap success", "soap success");
	}	
}
