package com.lanbelor.xds.query.junit;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.translog.soap.QuareTecSysOut;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.query.metadata.AssociationItem;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.query.metadata.FolderContent;
import com.lanbelor.xds.query.metadata.FolderItem;
import com.lanbelor.xds.query.metadata.PatientContent;
import com.lanbelor.xds.query.metadata.SubmissionSetContent;
import com.lanbelor.xds.query.metadata.SubmissionSetItem;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * This class implements some JUNIT tests to test the functionality of the {@link XdsQualifiedQuery}.
 * We use a Reference Endpoint URL to test the stored queries.
 */
public class XdsStoredQueryTest {
	
	/** The XdsQualifiedQuery for this test. */
	private static XdsQualifiedQuery query = null;
	/**
	 * All tests query this live registry, so every expected count below depends on the data stored
	 * there for the two patients.
	 */
	private static String consumerURL = "http://xds-registry.example:8081/XDSRegistry/1";
	private static String pat1 = "9e0068b0f77e432^^^&1.2.40.0.34.99.10.1.11.1.1&ISO"; // Patient mit Dokumenten, Folders, ... in den Submission Sets
	private static String pat3 = "9d5578309f3a49c^^^&1.2.40.0.34.99.10.1.11.1.1&ISO"; // Patient mit mehreren Dokumenten, Folders und Submission Sets

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {

	}

	/**
	 * Sets up the test case. The query against the reference endpoint is initialized here.
	 * 
	 * @throws Exception
	 */
	@Before
	public void setUp() throws Exception {
		XdsB12Endpoint consumerEndpoint = new XdsB12Endpoint(new WSEImpl(consumerURL), null);
		// Runs before each test, so every test gets a fresh query object even though the field is
		// static.
		query = new XdsQualifiedQuery(consumerEndpoint, new QuareTecSysOut());
	}

	/**
	 * Tears down the test case.
	 * 
	 * @throws Exception
	 */
	@After
	public void tearDown() throws Exception {
	}

	
	/**
	 * Test the 'findDocuments' stored query with empty query parameters.
	 * 
	 * @throws SException
	 */
	@Test
	public void findDocumentsStoredQuery() throws SException {
		// The null arguments leave every filter open; with all statuses allowed, the registry
		// holds four documents for this patient.
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(4,item.size());
	}
	
	/**
	 * Test the 'findSubmissionSets' stored query with empty query parameters.
	 * 
	 * @throws SException
	 */
	@Test
	public void findSubmissionSetsStoredQuery() throws SException {
		List<SubmissionSetItem> item = query.getSubmissionSetsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, Identifier.Status_All);
		// This patient has five submission sets, while getSubmissionSetAndContentsStoredQuery
		// expects six for pat1; each count belongs to its own patient.
		Assert.assertEquals(5,item.size());
	}
	
	/**
	 * Test the 'findFolders' stored query with empty query parameters.
	 * 
	 * @throws SException
	 */
	@Test
	public void findFoldersStoredQuery() throws SException {
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2,item.size());
	}
	
	/**
	 * Test the 'getAll' stored query with empty query parameters.
	 * 
	 * @throws SException
	 */
	@Test
	public void getAllStoredQuery() throws SException {
		// getAll returns folders and documents in one result; both counts depend on the registry
		// data for this patient.
		PatientContent content = query.getAllForPatient(createAuditParameter(pat1), pat1, Identifier.Status_All, Identifier.Status_All, Identifier.Status_All, null, null, false);
		Assert.assertEquals(2,content.getFolders().size());
		Assert.assertEquals(1,content.getDocuments().size());
	}

	/**
	 * Test the 'getDocuments' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getDocumentsStoredQuery() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(4,item.size());
		// The first document is looked up again by its UUID and home community ID, so exactly one
		// hit is expected.
		item = query.getDocuments(createAuditParameter(pat1), new String[] { item.get(0).getUUID() }, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,item.size());
	}
	
	/**
	 * Test the 'getFolders' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getFoldersStoredQuery() throws SException {
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2,item.size());
		item = query.getFolders(createAuditParameter(pat1), new String[] { item.get(0).getUUID() }, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,item.size());
	}

	/**
	 * Test the 'getAssociations' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getAssociationsStoredQuery() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(4,item.size());
		// The expected association count depends on which document the registry returns first.
		List<AssociationItem> association = query.getAssociations(createAuditParameter(pat1), new String[] { item.get(0).getUUID() }, item.get(0).getHomeCommunityID());
		Assert.assertEquals(2,association.size());
	}

	/**
	 * Test the 'getDocumentsAndAssociations' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getDocumentsAndAssociationsStoredQuery() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(4,item.size());
		item = query.getDocumentsAndAssociations(createAuditParameter(pat1), new String[] { item.get(0).getUUID() }, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,item.size());
	}
	
	/**
	 * Test the 'getSubmissionSets' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getSubmissionSetsStoredQuery() throws SException {
		List<FolderItem> item = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2,item.size());
		// If no folder carries the description, uuid stays null and null is sent as the only ID.
		String uuid = null;
		for (int i=0; i<item.size(); i++) {
			// The folder is picked by its description; when several match, the last one wins.
			if (item.get(i).getDescription().equals("11969")) {
				uuid = item.get(i).getUUID();
			}
		}	
		// The home community ID is taken from the first folder, which relies on both folders
		// sharing one.
		List<SubmissionSetItem> ssi = query.getSubmissionSets(createAuditParameter(pat1), new String[] {uuid}, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,ssi.size());
	}
	
	/**
	 * Test the 'getSubmissionSetAndContents' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getSubmissionSetAndContentsStoredQuery() throws SException {
		List<SubmissionSetItem> item = query.getSubmissionSetsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(6,item.size());
		SubmissionSetContent content = query.getSubmissionSetContents(createAuditParameter(pat1), item.get(0).getUUID(), null, null, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,content.getDocuments().size());
	}
	
	/**
	 * Test the 'getFolderAndContents' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getFolderAndContentsStoredQuery() throws SException {
		List<FolderItem> folders = query.getFoldersForPatient(createAuditParameter(pat1), pat1, null, null, Identifier.Status_All);
		Assert.assertEquals(2,folders.size());
		String uuid = null;
		for (int i=0; i<folders.size(); i++) {
			if (folders.get(i).getDescription().equals("11969")) {
				uuid = folders.get(i).getUUID();
			}
		}	
		FolderContent content = query.getFolderContents(createAuditParameter(pat1), uuid, null, null, null, folders.get(0).getHomeCommunityID());
		Assert.assertEquals(2,content.getDocuments().size());
	}

	/**
	 * Test the 'getFoldersForDocument' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getFoldersForDocumentStoredQuery() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat1), pat1, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(4,item.size());
		// As above, the document is picked by description, and uuid stays null when none matches.
		String uuid = null;
		for (int i=0; i<item.size(); i++) {
			if (item.get(i).getDescription().equals("11970")) {
				uuid = item.get(i).getUUID();
			}
		}
		List<FolderItem> fi = query.getFoldersForDocument(createAuditParameter(pat1), uuid, null, item.get(0).getHomeCommunityID());
		Assert.assertEquals(1,fi.size());
	}
	
	/**
	 * Test the 'getRelatedDocuments' stored query.
	 * 
	 * @throws SException
	 */
	@Test
	public void getRelatedDocumentsStoredQuery() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(6,item.size());
		String uuid = null;
		for (int i=0; i<item.size(); i++) {
			if (item.get(i).getDescription().equals("12049")) { // Document which has a replace (with code 'RPLC')
				uuid = item.get(i).getUUID();
			}
		}
		// Only replace associations are asked for, and the expected result is empty.
		item = query.getRelatedDocuments(createAuditParameter(pat3), uuid, null, new String[] {"RPLC"}, item.get(0).getHomeCommunityID());
		Assert.assertEquals(0,item.size());
	}
	
	@Test
	public void retrieveDocuments() throws SException {
		List<DocumentItem> item = query.getDocumentsForPatient(createAuditParameter(pat3), pat3, null, null, null, null, null, null, null, null, null, null, null, Identifier.Status_All);
		Assert.assertEquals(6,item.size());
		// Only the presence of a stream is checked, not its content.
		InputStream in = query.retrieveDocument(item.get(0)).getDocumentStream();
		Assert.assertNotNull(in);
		try {
			in.close();
		} catch (IOException e) {
			// the test result does not depend on closing the stream
		}
	}
	
	/**
	 * A new audit parameter is built per call so that the audited patient ID matches the queried
	 * patient.
	 */
	protected XdsAuditParameter createAuditParameter(String patID) {
		return new XdsAuditParameter("JUnitTest", "JunitTest", "JunitTest", patID);
	}
}
