/*
 * Runs an integration test against an XDS registry. It submits an ELGA-flagged PDF carrying a
 * computed hash, queries it back, and deprecates it with a non-versioning metadata update that
 * carries a recomputed hash. It then submits a replacement linked to the original and queries
 * again to check the stored hash. The static request objects are rebuilt before each test, and the
 * PDFs copied into the working directory are deleted after it. Submissions run from submit through
 * the metadata builders and MetadataCreator to send; every hash, whether sent or checked, comes
 * from builElgaHash, so both sides use the same field layout.
 */
package com.lanbelor.xds.source.junit;

import com.google.common.hash.Hashing;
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
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.io.LanbeTixRequest;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.lanbelor.xds.util.DocumentHashCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * JUnit-Test für ELGA Non-Versioning
 *
 */
public class ElgaNonVersioningTest {
	/**
	 * Submits documents with metadata; send uses it. setUp replaces it before each test, so no
	 * state carries over between tests.
	 */
	private static LanbeTixRequest source = null;
	/**
	 * Sends metadata-only update documents; used for the deprecation step in
	 * nonVersioningUpdateTest.
	 */
	private static XdsUpdateRequest update = null;
	/**
	 * Runs stored queries against consumerURL; built in setUp once that endpoint exists.
	 */
	private static XdsQualifiedQuery query = null;
	
	
  /**
   * Endpoint for document submissions made through send; the three URLs share a value but each
   * serves its own call path.
   */
  private static String provideAndRegisterURL = "http://xds-registry.example:8081/XDS3/1"; // default endpoint 
  /**
   * Endpoint for the non-versioning metadata update.
   */
  private static String registerURL = "http://xds-registry.example:8081/XDS3/1"; // default endpoint
  /**
   * Endpoint the query in setUp is bound to.
   */
  private static String consumerURL = "http://xds-registry.example:8081/XDS3/1"; // default endpoint 
  
	/**
	 * Patient ID in HL7 CX form (ID, then assigning authority after the carets), used for
	 * submission, query and audit.
	 */
	private static String pat1 = "10001^^^&1.2.40.0.34.99.10.1.11.1.1&ISO";
	private static String pat3 = "9d5578309f3a49c^^^&1.2.40.0.34.99.10.1.11.1.1&ISO";

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		
	}
	
	/**
	 * Runs before every test, so each test gets fresh request objects rather than the static ones
	 * left by an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		source = new LanbeTixRequest();
		update = new XdsUpdateRequest();

		// The second constructor argument is passed as null here and in every other endpoint built
		// in this class.
		XdsB12Endpoint consumerEndpoint = new XdsB12Endpoint(new WSEImpl(consumerURL), null);
		query = new XdsQualifiedQuery(consumerEndpoint, new QuareTecSysOut());
		
	}
	
	/**
	 * Removes the copies that readWriteTestData writes under their bare file names; delete returns
	 * false without error for a file that was never written.
	 */
	@After
	public void tearDown() throws Exception {
		new File("1.pdf").delete();
		new File("2.pdf").delete();
		new File("3.pdf").delete();
	}
	
	@Test
	public void nonVersioningUpdateTest() throws Exception {
		// One document, no parent, no folder, so submit takes its single-document branch and
		// hashes 1.pdf with status Approved.
		submit("nonVersioningUpdateTest5", pat1, "1.pdf", null, null, null, null, false, null);
		// Status_All is needed so the query still returns the document after it has been
		// deprecated; the other null arguments leave those filters unset.
		List<DocumentItem> documents = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		DocumentItem document = null;
		// Matches on the description, which submit sets from test_number; if several match, the
		// last one in the list is kept.
		for(int i = 0; i < documents.size(); i++){
			if(documents.get(i).getDescription().equals("nonVersioningUpdateTest5")){
				document = documents.get(i);
			}			
		}
		Assert.assertNotNull(document);
		checkHash(document);
		
		// The status is changed locally before hashing, so the hash sent in the update matches the
		// Deprecated state the registry should then store.
		document.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated");
		String hash = builElgaHash(document.getHash(), document.getDocumentStatus(), document);
		document.setElgaHash(hash);
		// The update carries the whole DocumentItem with its new status and hash; the submission
		// set has no description, only the patient.
		Document nonVersioningUpdate = new MetadataUpdateCreator().createNonVersioningUpdate(document, createSubmissionSet(null, pat1, null));
		XdsB12Endpoint sourceEndpoint = new XdsB12Endpoint(new WSEImpl(registerURL), null);
		update.updateDocumentSet(nonVersioningUpdate, sourceEndpoint, new QuareTecSysOut());
		
		// Submits 2.pdf as a replacement: the UUID and "RPLC" make createDocumentMetadata1 set the
		// parent document and relationship.
		submit("replaceNonVersioningUpdateTest5", pat1, "2.pdf", null, document.getUUID(), "RPLC", null, false, null);
		documents = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		document = null;
		for(int i = 0; i < documents.size(); i++){
			// Looks up the original document again, not the replacement, so the check below
			// verifies the hash stored after the deprecation update.
			if(documents.get(i).getDescription().equals("nonVersioningUpdateTest5")){
				document = documents.get(i);
			}			
		}
		Assert.assertNotNull(document);
		checkHash(document);
	}
	
	/**
	 * Passes only when the stored ELGA hash equals one recomputed from the document's content
	 * hash, current status and metadata; a null stored hash ends in a NullPointerException.
	 */
	private void checkHash(DocumentItem document) throws Exception {
		String oldHash = document.getElgaHash();
		String newHash = builElgaHash(document.getHash(), document.getDocumentStatus(), document);
		System.out.println("oldHash " + oldHash);
		System.out.println("newHash " + newHash);
		if(!oldHash.equals(newHash)){
			throw new Exception("Hash is not equal");
		}
	}
	
	protected XdsAuditParameter createAuditParameter(String patID) {
		return new XdsAuditParameter("JUnitTest", "JunitTest", "JunitTest", patID);
	}



	/**
	 * Builds document, submission-set and optional folder metadata and submits them in one
	 * request. doc2 selects a two-document submission; document_uuid with relation links each
	 * document to a parent. folder_uuid turns the folder into a reference to an existing folder
	 * instead of creating one.
	 */
	protected void submit(String test_number, String patID, String doc1, String doc2, String document_uuid, String relation, String submission_set_uuid,
			boolean folder, String folder_uuid) throws Exception {

		DocumentMetadata dm1 = null;
		DocumentMetadata dm2 = null;
		
		// Runs only when both a parent document and a folder UUID are given. When doc1 is also
		// set, a branch below builds fresh metadata and replaces what this block produced.
		if (document_uuid != null && folder_uuid != null) {
			dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
			File f = readWriteTestData(doc1);
			// The content hash of the local file copy enters the ELGA hash alongside the Approved
			// status a new document is registered with.
			String dmHash = DocumentHashCreator.createHash(f);
			String hash = builElgaHash(dmHash, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", dm1);
			dm1.setElgaHash(hash);
			dm2 = createDocumentMetadata2(test_number, patID, doc2, document_uuid, relation);
			dm1.setPatientID(null);
			dm2.setPatientID(null);
			dm1.setParentDocumentID(document_uuid);
			dm2.setParentDocumentID(document_uuid);
		}

		SourceDocument[] documents = null;
		// The two-document branch sets no ELGA hash on either document; createDocumentMetadata2
		// adds no reference ID, which builElgaHash needs.
		if (doc1 != null && doc2 != null) {
			dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
			dm2 = createDocumentMetadata2(test_number, patID, doc2, document_uuid, relation);

			documents = new SourceDocument[2];
			documents[0] = new SourceDocument(readWriteTestData(doc1), dm1);
			documents[1] = new SourceDocument(readWriteTestData(doc2), dm2);
		}
		else if (doc1 != null) {
			dm1 = createDocumentMetadata1(test_number, patID, doc1, document_uuid, relation);
			File f = readWriteTestData(doc1);
			String dmHash = DocumentHashCreator.createHash(f);
			String hash = builElgaHash(dmHash, "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved", dm1);
			dm1.setElgaHash(hash);
			documents = new SourceDocument[1];
			// The file is copied again here; the copy overwrites the one hashed above with the
			// same resource bytes.
			documents[0] = new SourceDocument(readWriteTestData(doc1), dm1);
		}

		SubmissionSetMetadata ssm = createSubmissionSet(test_number, patID, submission_set_uuid);

		FolderMetadata fm = null;
		if (folder) {
			boolean isFolderReference = false;
			if (folder_uuid != null)
				isFolderReference = true;

			fm = createFolder(test_number, patID, folder_uuid);
			if (isFolderReference)
				fm.setCreateFolder(false);
		}

		MetadataCreator mc = null;
		// With no document content, MetadataCreator gets the single metadata object, which may
		// still be null.
		if(documents==null || documents.length == 0){
			mc = new MetadataCreator(dm1, ssm, fm);
		}else{
			mc = new MetadataCreator(documents, ssm, fm);
		}

		// Built the same way as by createAuditParameter, with a differently capitalised label.
		XdsAuditParameter audit_parameter = new XdsAuditParameter("JUnitTest", "JUnitTest", "JUnitTest", patID);

		send(audit_parameter, mc.create(), documents, test_number);
	}

	/**
	 * Fills every coded field with fixed test codes and a new unique ID. It also adds one
	 * reference ID built from that unique ID and sets the ELGA flag, both of which builElgaHash
	 * reads.
	 */
	protected DocumentMetadata createDocumentMetadata1(String test_number, String patID, String document_filename, String document_uuid, String relation) {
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
		// The unique ID must be set before the reference ID below, which embeds it.
		dm.setUniqueID(dm.createUniqueID());

		// Both values are needed; a UUID without a relation leaves the document unlinked.
		if (document_uuid != null && relation != null) {
			dm.setParentDocumentID(document_uuid);
			dm.setParentDocumentRelationship(relation);
		}
		List<String> referenceIdList = new ArrayList<String>();
        referenceIdList.add(dm.getUniqueID()+"^^^&1.2.40.0.34.99.10.1.1.1.30674&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&urn:oid:1.2.40.0.34.99.10.1.11.1.7&ISO");
        dm.setReferenceIdList(referenceIdList);
        dm.setElgaFlag(true);
		return dm;
	}

	/**
	 * Same as createDocumentMetadata1 except for class and practice-setting codes; it sets no
	 * reference ID or ELGA flag.
	 */
	protected DocumentMetadata createDocumentMetadata2(String test_number, String patID, String document_filename, String document_uuid, String relation) {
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

		if (document_uuid != null && relation != null) {
			dm.setParentDocumentID(document_uuid);
			dm.setParentDocumentRelationship(relation);
		}

		return dm;
	}

	/**
	 * A null submission_set_uuid leaves the reference ID unset, so only a new submission set is
	 * described.
	 */
	protected SubmissionSetMetadata createSubmissionSet(String test_number, String patID, String submission_set_uuid) {
		SubmissionSetMetadata ssm = new SubmissionSetMetadata();
		ssm.setContentTypeCode(new IHEClassification("Evaluation and management", "Evaluation and management", "Connect-a-thon contentTypeCodes"));
		ssm.setName("Example Test SubmissionSet");
		ssm.setDescription(test_number);
		ssm.setPatientID(patID);
		ssm.setSourceID("1.3.6.1.4.1.21367.2009.1.2.190");
		ssm.setSubmissionTime(Calendar.getInstance());
		ssm.setUniqueID(ssm.createUniqueID());

		if (submission_set_uuid != null)
			ssm.setSubmissionSetReferenceID(submission_set_uuid);

		return ssm;
	}

	/**
	 * A given folder_uuid becomes the folder's UUID and no unique ID is generated; submit then
	 * clears the create flag so the folder is referenced, not created.
	 */
	protected FolderMetadata createFolder(String test_number, String patID, String folder_uuid) {
		FolderMetadata fm = new FolderMetadata();

		List<IHEClassification> list = new ArrayList<IHEClassification>();
		list.add(new IHEClassification("34095-0", "Comprehensive History and Physical Note", "LOINC"));
		fm.setCodeList(list);
		fm.setName("Example Test Folder");
		fm.setDescription(test_number);
		fm.setPatientID(patID);
		fm.setCreateFolder(true);

		if (folder_uuid != null) {
			fm.setUUID(folder_uuid);
		} else {
			fm.setUniqueID(fm.createUniqueID());
		}

		return fm;
	}

	/**
	 * Copies a test document from the classpath into the working directory.
	 */
	protected File readWriteTestData(String test_data) throws IOException {
		// The resource comes from testData/docs on the classpath, while the copy goes to the
		// working directory under the bare name, where tearDown expects it. If the resource is
		// missing, in is null and the read below throws.
		InputStream in = getInputStream("testData/docs/" + test_data);
		FileOutputStream fos = new FileOutputStream(test_data);

		// Copies in 64 KiB chunks until read returns -1 at end of stream.
		byte buffer[] = new byte[65536];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1)
			fos.write(buffer, 0, bytes);

		in.close();
		fos.close();

		return new File(test_data);
	}

	/**
	 * Uses the class's own lookup when its class loader is null (bootstrap-loaded); otherwise it
	 * tries that loader and falls back to the system loader. Returns null when no source finds the
	 * path.
	 */
	protected static InputStream getInputStream(String path) {
		InputStream in = null;

		if (ElgaNonVersioningTest.class.getClassLoader() == null) {
			in = ElgaNonVersioningTest.class.getResourceAsStream(path);
		}
		else {
			in = ElgaNonVersioningTest.class.getClassLoader().getResourceAsStream(path);
			if (in == null) {
				in = ClassLoader.getSystemResourceAsStream(path);
			}
		}

		return in;
	}

	/**
	 * Builds a fresh endpoint for provideAndRegisterURL on each call and hands the metadata
	 * document and content to the shared source request.
	 */
	protected void send(XdsAuditParameter parameter, Document sor, SourceDocument[] items, String test_number) throws SException {

		XdsB12Endpoint sourceEndpoint = new XdsB12Endpoint(new WSEImpl(provideAndRegisterURL), null);

		source.request(sor, items, sourceEndpoint, new QuareTecSysOut());
	}

	/**
	 * Asserts two equal constants, so it passes whatever exception it receives.
	 */
	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items) {
		Assert.assertEquals("offline", "offline");
	}

	/**
	 * Fails the running test on any SOAP error response.
	 */
	public void onSoapErrorResponse(Exception ex, String response) {
		Assert.fail("soap failed");
	}

	public void onSoapSuccessResponse(String response) {
		Assert.assertEquals("soap success", "soap success");
	}
	
	/**
	 * Concatenates creation time, unique ID, content hash, first reference ID, ELGA flag, status,
	 * patient ID and class code, each between fixed one-character markers, then appends a fixed
	 * suffix. It hashes the result with seeded Murmur3-128 and returns it as hex. For example,
	 * creation time "1438861220000" becomes the segment "21438861220000d". Any change to order,
	 * markers, suffix or seed changes every hash and breaks checkHash against stored values.
	 */
	private String builElgaHash(String docHash, String status, DocumentMetadata doc) throws Exception{
    	// Requires a non-empty reference ID list; only the first entry is hashed.
    	String refId = (String) doc.getReferenceIdList().get(0);
    	String uid = doc.getUniqueID();
    	// The boolean is turned into text, so its string form is what gets hashed.
    	String eFlag = doc.getElgaFlag() + "";
    	String creaTime = doc.getCreationTime();
    	String patId = doc.getPatientID();
    	StringBuffer sb = new StringBuffer();
    	sb.append("2" + creaTime+"d");
    	sb.append("c"+uid+"#");
    	sb.append("h"+docHash+"p");
    	sb.append("w"+refId+"l");
    	sb.append("!"+eFlag+"w");
    	sb.append(";"+status+"@");
    	sb.append("g"+patId+"*");
    	sb.append("n"+doc.getClassCode().getNodeRepresentation()+"7");
    	sb.append("(:HASH_SALT_PLACEHOLDER" + ":)");
		// getBytes uses the platform default charset, so non-ASCII field values could hash
		// differently between machines.
		String hash =  Hashing.murmur3_128(873826393).hashBytes(sb.toString().getBytes()).toString();
		System.out.println(hash);
		return hash;
    } 
	
	/**
	 * Computes one hash from fixed sample values in the same layout as builElgaHash and prints it,
	 * with no registry connection.
	 */
	public static void main(String[] args) {
		String refId = "a9d69044-0cbe-48c8-98a4-b1daac3f7ca1^^^&1.2.40.0.34.99.10.1.1.1.30674&ISO^urn:elga:iti:xds:2014:ownDocument_setId^&urn:oid:1.2.40.0.34.99.10.1.11.1.7&ISO";
    	String uid = "4e6e1a05-a199-4a4b-ae5c-0c0d17710a7e^20150806114020679";
    	String eFlag = "True";
    	String creaTime = "1438861220000";
    	String patId = "4e6e1a05-a199-4a4b-ae5c-0c0d17710a7e^^^&1.2.40.0.34.99.10.1.11.1.6&ISO";
    	StringBuffer sb = new StringBuffer();
    	sb.append("2" + creaTime+"d");
    	sb.append("c"+uid+"#");
    	// The concatenated pieces form a single content-hash value between the "h" and "p"
    	// markers.
    	sb.append("h"+"aba"+"f"+"8cbc0f262417665cf0b4694df2"+"9"+"8"+"3d4135f6"+"p");
    	sb.append("w"+refId+"l");
    	sb.append("!"+eFlag+"w");
    	sb.append(";urn:oasis:names:tc:ebxml-regrep:StatusType:Approved@");
    	sb.append("g"+patId+"*");
    	// The class code is written already joined with its "n" and "7" markers.
    	sb.append("n11502-27");
    	sb.append("(:HASH_SALT_PLACEHOLDER" + ":)");
    	
    			
		String hash =  Hashing.murmur3_128(873826393).hashBytes(sb.toString().getBytes()).toString();
		System.out.println(hash);
		
	}
	
}
