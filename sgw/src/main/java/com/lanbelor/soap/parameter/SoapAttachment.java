package com.lanbelor.soap.parameter;

/** an attachment (MIME part) of a SOAP message: its Content-ID, content type and content */
public class SoapAttachment {

	private final String contentId;
	private final String contentType;
	private final byte[] content;

	public SoapAttachment(String contentId, String contentType, byte[] content) {
		this.contentId = contentId;
		this.contentType = contentType;
		this.content = content;
	}

	/** the Content-ID (with its angle brackets, as in the MIME header) */
	public String contentId() {
		return contentId;
	}

	public String contentType() {
		return contentType;
	}

	public byte[] content() {
		return content;
	}
}
