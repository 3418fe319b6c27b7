/*
 * Pairs a document's content, given as an InputStream, byte array or File, with its
 * DocumentMetadata, a signing flag and a type tag. Content is read back through getDocumentStream,
 * which prefers a supplied stream over the file. The document id lives in the metadata's UUID
 * whenever metadata is present.
 */
package com.lanbelor.xds.metadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A document ready to be submitted.  Basically a simple wrapper to make
 * a File or stream + the document meta-data work together.
 */
public class SourceDocument implements SourceDocumentItem
{
	private DocumentMetadata metadata = null;
	private File document = null;
	private InputStream document_stream = null;
	private String document_id = null;
	private boolean sign_document = false;
	private String type = null;

	public static final String TYPE_PDF = "pdf";
	public static final String TYPE_CDA = "cda";
	public static final String TYPE_DCM = "dcm";
	public static final String TYPE_XDM = "xdm";
	public static final String TYPE_XDM_ROOT = "xdm_root";
	public static final String TYPE_OTHER = "other";

	/**
	 * Unlike the File constructor, this one keeps a null metadata as null and leaves type null.
	 */
	public SourceDocument(InputStream document_stream, DocumentMetadata metadata)
	{
		this.document_stream = document_stream;
		this.metadata = metadata;
	}
	
	public SourceDocument(byte[] document_data, DocumentMetadata metadata)
	{
		// A null array throws NullPointerException here.
		this.document_stream = new ByteArrayInputStream(document_data);
		this.metadata = metadata;
	}
	
	public SourceDocument(File document, DocumentMetadata metadata)
	{
		// Substitutes empty metadata, so a File-based document always has metadata to hold its id.
		if (metadata != null) {
			setMetadata(metadata);
		} else {
			setMetadata(new DocumentMetadata());
		}

		type = TYPE_OTHER;

		setDocument(document);
	}

	public DocumentMetadata getMetadata()
	{
		return metadata;
	}

	public void setMetadata(DocumentMetadata metadata)
	{
		this.metadata = metadata;
	}

	public File getDocument()
	{
		return document;
	}
	
	public InputStream getDocumentStream()
	{
		// A supplied stream is returned as the same object on every call, so it can be read
		// through only once. A file yields a new FileInputStream on each call, which the caller
		// must close.
		if( document_stream != null ) return document_stream;
		else if( document != null ) {
			try {
				return new FileInputStream(document);
			} catch( Exception ex ) {
				ex.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	public void setDocument(File document)
	{
		this.document = document;
	}

	public void setDocumentID(String document_id)
	{
		// With metadata present, the id goes only to its UUID and the local field stays null;
		// metadata set later does not pick up an id stored here.
		if( metadata != null ) metadata.setUUID(document_id);
		else this.document_id = document_id;
	}

	public String getDocumentID()
	{
		if( metadata != null ) return metadata.getUUID();
		else return document_id;
	}

	public void setSigned(boolean sign_document)
	{
		this.sign_document = sign_document;
	}

	public boolean isSigned()
	{
		return sign_document;
	}

	public String getDocumentType()
	{
		return type;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nSourceDocument");
		buffer.append("\n\tFile:        " + document);
		// Prints the local field, which is null whenever the id was kept in metadata.
		buffer.append("\n\tDocument ID: " + document_id);
		buffer.append("\n\tSigned:      " + sign_document);
		buffer.append("\n\tType:        " + type);
		buffer.append(metadata);
		return buffer.toString();
	}
}
