/*
 * Holds what a WS-Security check of a SOAP message produced: the WSS4J handler result, which is
 * queried by action number, and a string-keyed map of extracted objects such as the document,
 * certificate, timestamps and SAML assertions. Producers store entries with addResultObject under
 * the RESULT_OBJECT_ENTRY keys, and the typed getters read them back by casting, so each key must
 * hold the type its getter expects. The handler result can be given at construction or later
 * through setResult, but it must be set before getActionResults is called.
 */
package com.lanbelor.security.soap.wsse11;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Container to store objects inside after parsing a SOAP message
 *
 */
public class WSSE11SoapSecurityValidatorResultContainer {
	public static String RESULT_OBJECT_ENTRY_SECURITY_HEADER = "SECURITY_HEADER";
	public static String RESULT_OBJECT_ENTRY_SOAP_DOCUMENT = "SOAP_DOCUMENT";
	public static String RESULT_OBJECT_ENTRY_SAML2_ASSERTIONS = "SAML2_ASSERTIONS";
	public static String RESULT_OBJECT_ENTRY_TIMESTAMPS = "TIMESTAMPS";
	public static String RESULT_OBJECT_ENTRY_CERTIFICATE = "CERTIFICATE";
	public static String RESULT_OBJECT_ENTRY_SIGNED_URIS = "SIGNED_URIS";
	public static String RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION = "SIGNATURE_CONFIRMATION";
	public static String RESULT_OBJECT_ENTRY_USERNAME_TOKEN = "USERNAME_TOKEN";
	public static String RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION_VALUE = "SIGNATURE_CONFIRMATION_VALUE";
	public static String RESULT_OBJECT_ENTRY_ENCRYPTED = "ENCRYPTED";
					
	/**
	 * The WSS4J result whose per-action lists getActionResults reads; it stays null until the
	 * second constructor or setResult provides it.
	 */
	protected WSHandlerResult result;
	/**
	 * Extracted objects keyed by the RESULT_OBJECT_ENTRY constants; a key that was never stored
	 * reads back as null from every typed getter.
	 */
	protected Map<String, Object> mapResultObjects;
	
	public WSSE11SoapSecurityValidatorResultContainer() {
		mapResultObjects = new HashMap<String, Object>(0);
	}
	
	public WSSE11SoapSecurityValidatorResultContainer(WSHandlerResult result) {
		mapResultObjects = new HashMap<String, Object>(0);
		this.result = result;
	}
	
	public WSHandlerResult getResult() {
		return result;
	}
	
	public void setResult(WSHandlerResult result) {
		this.result = result;
	}
	
	/**
	 * Returns a new list copied from the handler result's entry for this action, so callers can
	 * change it without touching the handler result. An absent or empty entry gives an empty list,
	 * and the int is boxed to an Integer key for the lookup.
	 */
	public List<WSSecurityEngineResult> getActionResults(int action) {
		System.out.println("action: " + action);
		
		// A missing action entry yields an empty list, but a missing handler result is treated as
		// misuse and throws.
		if (result == null) {
			throw new IllegalStateException("There is no result available!"); 
		}
		
		List<WSSecurityEngineResult> foundActionResults = new ArrayList<WSSecurityEngineResult>(0);
		
		Map<Integer, List<WSSecurityEngineResult>> mapActionResults = result.getActionResults();
		if (mapActionResults != null && mapActionResults.isEmpty() == false) {
			List<WSSecurityEngineResult> found = mapActionResults.get(action);
			if (found != null && found.isEmpty() == false) {
				foundActionResults.addAll(found);
			}
		}
		
		return foundActionResults;
	}
		
	public Object getResultObject(String key) {
		return mapResultObjects.get(key);
	}
	
	/**
	 * Replaces any earlier value under the same key and returns that earlier value, or null if
	 * there was none.
	 */
	public Object addResultObject(String key, Object resultObject) {
		return mapResultObjects.put(key, resultObject);
	}
																	
	public UsernameToken getUsernameToken () {
		return (UsernameToken) getResultObject(RESULT_OBJECT_ENTRY_USERNAME_TOKEN);
	}

	/**
	 * The stored document is returned only when the ENCRYPTED entry holds Boolean.TRUE; a missing
	 * or false flag throws even if a document is stored.
	 */
	public Document getDecryptedMessage () throws WSSE11SoapException {
		Boolean wasEncrypted = (Boolean) getResultObject(RESULT_OBJECT_ENTRY_ENCRYPTED);
		if (wasEncrypted != null && wasEncrypted == true) {
			return (Document) getResultObject(RESULT_OBJECT_ENTRY_SOAP_DOCUMENT);	//the full message is inside this document
		}
		
		throw new WSSE11SoapException("The document wasn't encrypted");
	}
	
	public X509Certificate getCertificate () {
		return (X509Certificate) getResultObject(RESULT_OBJECT_ENTRY_CERTIFICATE);
	}
		
	/**
	 * The cast is to ArrayList, so a value stored under SIGNED_URIS as another kind of List fails
	 * here with ClassCastException.
	 */
	public ArrayList<WSDataRef> getSignedUris() {
		return (ArrayList<WSDataRef>) getResultObject(RESULT_OBJECT_ENTRY_SIGNED_URIS);
	}
	
	public byte[] getSignatureConfirmationValue () {
		return (byte[]) getResultObject(RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION_VALUE);
	}
	
	public List<SAMLAssertionDataStructure> getSAML2Assertions () {
		return (List<SAMLAssertionDataStructure>) getResultObject(RESULT_OBJECT_ENTRY_SAML2_ASSERTIONS);
	}
	
	public Element getSignatureConfirmation () {
		return (Element) getResultObject(RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION);
	}
	
	public List<TimestampDataStructure> getTimstamps () {				
		return (List<TimestampDataStructure>) getResultObject(RESULT_OBJECT_ENTRY_TIMESTAMPS);
	}

}
