package com.lanbelor.security.soap;

import org.w3c.dom.Document;

/**
 * This class is needed during the encryption process, holds the result
 *
 */
public class EncryptionResults {
	private Document envelope;

	public Document getEnvelope() {
		return envelope;
	}

	/**
	 * Sets the same field that getEnvelope returns, even though the names differ.
	 */
	public void setDocument(Document envelope) {
		this.envelope = envelope;
	}
}
