package com.lanbelor.xds.query.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the folders, documents and associations of a query result; the lists start empty and
 * are null only if a setter passes null.
 */
public class BaseContent {

	private List<FolderItem> folders = new ArrayList<FolderItem>();
	private List<DocumentItem> documents = new ArrayList<DocumentItem>();
	private List<AssociationItem> associations = new ArrayList<AssociationItem>();
	
	public void addFolder(FolderItem fi) {
		this.folders.add(fi);
	}
	
	/**
	 * The given list is stored as is, so later adds go into the caller's list.
	 */
	public void setFolders(List<FolderItem> fi) {
		this.folders = fi;
	}
	
	protected List<FolderItem> getFolders() {
		return this.folders;
	}
	
	public void removeFolder(FolderItem fi) {
		// fall back to a lookup by UUID if the instance itself is not in the list
		if (!this.folders.remove(fi)) {
			for (FolderItem folder : this.folders) {
				if (folder.getUUID().equals(fi.getUUID())) {
					// The break right after removal is needed, because continuing the for-each
					// over the changed list may throw ConcurrentModificationException.
					this.folders.remove(folder);
					break;
				}
			}
		}
	}

	public void addDocument(DocumentItem di) {
		this.documents.add(di);
	}
	
	public void setDocuments(List<DocumentItem> di) {
		this.documents = di;
	}
	
	protected List<DocumentItem> getDocuments() {
		return this.documents;
	}
	
	public void removeDocument(DocumentItem di) {
		// fall back to a lookup by UUID if the instance itself is not in the list
		if (!this.documents.remove(di)) {
			for (DocumentItem document : this.documents) {
				if (document.getUUID().equals(di.getUUID())) {
					this.documents.remove(document);
					break;
				}
			}
		}
	}
	
	public void addAssociation(AssociationItem ai) {
		this.associations.add(ai);
	}
	
	public void setAssociations(List<AssociationItem> ai) {
		this.associations = ai;
	}
	
	protected List<AssociationItem> getAssociations() {
		return this.associations;
	}
}
