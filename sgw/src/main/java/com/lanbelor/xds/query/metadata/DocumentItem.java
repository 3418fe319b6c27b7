package com.lanbelor.xds.query.metadata;

import com.lanbelor.xds.metadata.DocumentMetadataIntegrated;
import com.lanbelor.xds.metadata.DocumentResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A document entry from a query result, linked to its submission set, associations, previous
 * version, parent document and child documents.
 */
public class DocumentItem extends DocumentMetadataIntegrated {
	private static final long serialVersionUID = 1994486710219007110L;
	private String document_status = null;
	private String uri = null;
	private String home_community_id = null;
	private String lid = null;
	private String version = null;
	private String document_availability = null;
	private DocumentItem previous_version_document = null;
	private String object_type = null;
	private DocumentResponse byteResponse = null;
	private SubmissionSetItem submission_set = null;
	private DocumentItem parent_document = null;
	/**
	 * Final, so the child list is never replaced; children change only through addChildDocument
	 * and removeChildDocument.
	 */
	private final List<DocumentItem> child_documents = new ArrayList<DocumentItem>();
	/**
	 * Not final, because setAssociationItems may replace it, even with null.
	 */
	private List<AssociationItem> associations = new ArrayList<AssociationItem>();

	/**
   * Constructor
   *
   * @param id The id of the document.
   */
	public DocumentItem(String id) {
		setUUID(id);
	}

	/**
	 * Gets the document status.
	 *
	 * @return the document status
	 */
	public String getDocumentStatus() {
		return document_status;
	}

	/**
	 * Sets the document status.
	 *
	 * @param document_status the new document status
	 */
	public void setDocumentStatus(String document_status) {
		this.document_status = document_status;
	}

	/**
	 * Gets the uri.
	 *
	 * @return the uri
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Sets the uri.
	 *
	 * @param uri the new uri
	 */
	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Gets the home community id.
	 *
	 * @return the home community id
	 */
	public String getHomeCommunityID() {
		return home_community_id;
	}

	/**
	 * Sets the home community id.
	 *
	 * @param home_community_id the new home community id
	 */
	public void setHomeCommunityID(String home_community_id) {
		this.home_community_id = home_community_id;
	}

	/**
	 * Gets the logical id.
	 *
	 * @return the logical id
	 */
	public String getLogicalID() {
		return lid;
	}

	/**
	 * Sets the logical id.
	 *
	 * @param lid the new logical id
	 */
	public void setLogicalID(String lid) {
		this.lid = lid;
	}

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the version.
	 *
	 * @param version the new version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Gets the document availability.
	 *
	 * @return the document availability
	 */
	public String getDocumentAvailability() {
		return document_availability;
	}

	/**
	 * Sets the document availability.
	 *
	 * @param document_availability the new document availability
	 */
	public void setDocumentAvailability(String document_availability) {
		this.document_availability = document_availability;
	}

	/**
	 * Sets the document item of the previous version of this item.
	 *
	 * @param di the new document item of the previous version of this item
	 */
	public void setPreviousVersionDocument(DocumentItem di) {
		this.previous_version_document = di;
	}

	/**
	 * Gets the document item of the previous version of this item.
	 *
	 * @return the document item of the previous version of this item
	 */
	public DocumentItem getPreviousVersionDocument() {
		return previous_version_document;
	}

	/**
	 * Checks for previous version document.
	 *
	 * @return true, if there is a previous version document
	 */
	public boolean hasPreviousVersionDocument() {
		return this.previous_version_document != null;
	}

	/**
	 * Gets the object type.
	 *
	 * @return the object type
	 */
	public String getObjectType() {
		return object_type;
	}

	/**
	 * Sets the object type.
	 *
	 * @param object_type the new object type
	 */
	public void setObjectType(String object_type) {
		this.object_type = object_type;
	}

	/**
	 * Gets the document response.
	 *
	 * @return the document response
	 */
	public DocumentResponse getDocumentResponse() {
		return byteResponse;
	}

	/**
	 * Sets the document response.
	 *
	 * @param byteResponse the new document response
	 */
	public void setDocumentResponse(DocumentResponse byteResponse) {
		this.byteResponse = byteResponse;
	}

	/**
	 * Sets the submission set.
	 *
	 * @param ssi the new submission set
	 */
	public void setSubmissionSet(SubmissionSetItem ssi) {
		this.submission_set = ssi;
	}

	/**
	 * Gets the submission set.
	 *
	 * @return the submission set
	 */
	public SubmissionSetItem getSubmissionSet() {
		return submission_set;
	}

	/**
	 * Sets the parent document and registers this item as its child.
	 *
	 * @param di the new parent document
	 */
	public void setParentDocument(DocumentItem di) {
		this.parent_document = di;
		// addChildDocument can refuse this item when the parent already has a child with the same
		// logical ID at the same or a newer version. This item then points to the parent but is
		// not listed among its children. A null parent throws NullPointerException after the field
		// is set.
		di.addChildDocument(this);
	}

	/**
	 * Removes the parent document
	 *
	 * @param di
	 */
	public void removeParentDocument(DocumentItem di) {
		// The given item, not the stored parent, loses this child, so callers must pass the
		// current parent.
		this.parent_document = null;
		di.removeChildDocument(this);
	}

	/**
	 * Gets the parent document.
	 *
	 * @return the parent document
	 */
	public DocumentItem getParentDocument() {
		return parent_document;
	}

	/**
	 * Has the document a parent document
	 *
	 * @return true, if there is a parent document
	 */
	public boolean hasParentDocument() {
		return this.parent_document != null;
	}

	/**
	 * Gets the first document
	 *
	 * @return the first document
	 */
	public DocumentItem getFirstDocument() {
		// Walks the parent links up to the item without a parent; a cycle in the links would not
		// terminate.
		if (this.hasParentDocument()) {
			return this.getParentDocument().getFirstDocument();
		}
		return this;
	}

	/**
	 * Adds a document item to the child document list.
	 *
	 * @param di the document item to be added
	 */
	public void addChildDocument(DocumentItem di) {
		// Children with the same logical ID are kept as one entry, the highest version. For
		// example, a child at version "1.0" is replaced by a new item at "2.0", while a new item
		// at "1.0" or lower is dropped.
		DocumentItem newerVersion = null;
		DocumentItem olderVersion = null;
		for (DocumentItem child : child_documents) {
			if (child.getLogicalID() != null && di.getLogicalID() != null && child.getLogicalID().equals(di.getLogicalID())) {
				// A missing or empty version on either side skips the comparison, so the new item
				// is added next to the existing one.
				if (child.getVersion() != null && child.getVersion().length() != 0 && di.getVersion() != null && di.getVersion().length() != 0) {
					// Versions compare as numbers, not text: "1.10" parses to 1.1 and ranks below
					// "1.2". A non-numeric version throws NumberFormatException.
					if (new Double(child.getVersion()) < new Double(di.getVersion())) {
						olderVersion = child;
						newerVersion = di;
					} else {
						// Equal versions count as not newer, so a duplicate is dropped.
						return;
					}
				}
			}
		}
		// Items without a logical ID never match and are always appended.
		if (newerVersion != null) {
			child_documents.remove(olderVersion);
			child_documents.add(newerVersion);
		} else {
			child_documents.add(di);
		}
	}

	public void removeChildDocument(DocumentItem di) {
		child_documents.remove(di);
	}

	/**
	 * Gets all child documents
	 *
	 * @return the document item list
	 */
	public List<DocumentItem> getChildDocuments() {
		return child_documents;
	}

	/**
	 * Has the document , childs
	 *
	 * @return true, if the document has childs
	 */
	public boolean hasChildDocuments() {
		return this.child_documents.size() != 0;
	}

	/**
	 * Adds a new association item to this document item.
	 *
	 * @param ai The new association item.
	 */
	public void addAssociationItem(AssociationItem ai) {
		for (AssociationItem association : associations) {
			// An association whose ID is already present is ignored, and the first one is kept.
			if (association.getId() != null && association.getId().equals(ai.getId())) {
				return;
			}
		}
		associations.add(ai);
	}

	/**
	 * Adds a list of association item to this document item.
	 *
	 * @param ai The list of association item.
	 */
	public void setAssociationItems(ArrayList<AssociationItem> ai) {
		// The list is stored as given. After passing null, addAssociationItem throws, while
		// getAssociationItems returns an empty list.
		this.associations = ai;
	}

	/**
	 * Gets the association item list.
	 *
	 * @return the association item list.
	 */
	public List<AssociationItem> getAssociationItems() {
		if (associations == null) {
			// This fresh list is not stored, so adding to it changes nothing.
			return new ArrayList<AssociationItem>();
		}
		return associations;
	}

	@Override
	public String toString() {
		// The default output prints all parts.
		return toString(true, true, true, true);
	}

	@Override
	public String toString(String tab) {
		return toString(true, true, true, true, tab);
	}

	/**
	 * Creates a representation of this Item.
	 *
	 * @param printSubSet Prints submission set if true.
	 * @param printFolder Prints folder if true.
	 * @param printChildDocs Prints child documents if true.
	 * @param printAssocItems Prints all associated items if true.
	 * @return a string with all elements of this Item.
	 */
	public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems) {
		return toString(printSubSet, printFolder, printChildDocs, printAssocItems, "");
	}

	/**
	 * Creates a representation of this Item.
	 *
	 * @param printSubSet Prints submission set if true.
	 * @param printFolder Prints folder if true.
	 * @param printChildDocs Prints child documents if true.
	 * @param printAssocItems Prints all associated items if true.
	 * @param tab The intendation.
	 * @return a string with all elements of this Item.
	 */
	public String toString(boolean printSubSet, boolean printFolder, boolean printChildDocs, boolean printAssocItems, String tab) {
		StringBuffer buffer = new StringBuffer();

		// The inherited metadata comes first, then the fields of this class.
		buffer.append(super.toString(tab));
		buffer.append("\n" + tab + "--> Document Item <--");
		buffer.append("\n\t" + tab + "Status:                   " + this.getDocumentStatus());
		buffer.append("\n\t" + tab + "LID:                      " + this.getLogicalID());
		buffer.append("\n\t" + tab + "Version:                  " + this.getVersion());
		buffer.append("\n\t" + tab + "DocumentAvailabilty:      " + this.getDocumentAvailability());

		if (this.uri != null) {
			buffer.append("\n\t" + tab + "URI:                      " + this.uri);
		}

		buffer.append("\n\t" + tab + "Home CommunityID:         " + this.home_community_id);
		buffer.append("\n\t" + tab + "ElgaFlag:                 " + this.getElgaFlag());
		buffer.append("\n\t" + tab + "ElgaHash:                 " + this.getElgaHash());

		if (printAssocItems && this.getAssociationItems() != null) {
			for (AssociationItem association : this.getAssociationItems()) {
				buffer.append("\n\n\t" + tab + "Document Association" + association.toString(true,tab + "\t") + "\n");
			}
		}

		if (printSubSet && this.getSubmissionSet() != null) {
			buffer.append("\n\n\t" + tab + "Document SubmissionSet" + this.getSubmissionSet().toString(tab + "\t"));
		}
		// The previous version is printed regardless of the flags, with all of its own parts.
		if (this.getPreviousVersionDocument() != null) {
			buffer.append("\n\n\t" + tab + "Previous Document" + this.getPreviousVersionDocument().toString(tab + "\t"));
		}

		if (printChildDocs && this.getChildDocuments() != null) {
			for (DocumentItem childDocument : this.getChildDocuments()) {
				// Children print with all flags on, whatever flags this call received, so their
				// own children and associations always appear.
				buffer.append("\n\n\t" + tab + "Child Document" + childDocument.toString(tab + "\t") + "\n");
			}
		}

		return buffer.toString();
	}

}
