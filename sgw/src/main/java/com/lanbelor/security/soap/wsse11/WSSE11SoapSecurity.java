package com.lanbelor.security.soap.wsse11;

import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.xml.xpath.XmlQuery;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.message.WSSecDKEncrypt;
import org.apache.wss4j.dom.message.WSSecDKSign;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.message.WSSecTimestamp;
import org.apache.wss4j.dom.message.WSSecUsernameToken;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.xml.security.Init;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class attempts to deal with all WSSE11 Soap header related actions. The
 * class keeps state, so do not attempt to replace the underlying message in a
 * multi threaded environment...
 */
public class WSSE11SoapSecurity {

	/**
	 * Holds the message that we are working on
	 */
	private Document message;

	/**
	 * Value of the "mustUnderstand" attribute set on the security header
	 */
	private boolean mustUnderstand = true;

	/**
	 * Holds the header for later appending to
	 */
	private WSSecHeader header;

	/**
	 * If a UsernameToken is used to generate a Derived key in the message
	 */
	private byte[] usernameTokenDerivedKey;

	/**
	 * Did we add something weird to the header so that we have to rearrange
	 * something?
	 */
	private boolean needordering;

	/**
	 * Holds a signature value for future use
	 */
	private byte[] sigValue;

	/**
	 * Initialise Apache XML Security
	 */
	static {
		Init.init();
	}

	/**
	 * Constructor for creating soap security tokens
	 * 
	 * @param soap
	 *            the soap message to work with
	 * @throws WSSE11SoapException
	 *             if anything fails
	 */
	public WSSE11SoapSecurity(Document soap) throws WSSE11SoapException {
		if (soap == null) {
			throw new WSSE11SoapException(
					"No message was passed to the constructor");
		}
		message = soap;
		// Both normalisations run before any token is added, so every later signature is computed
		// over the settled tree.
		message.normalizeDocument();
		message.normalize();
		// Nothing else in this class assigns needordering, so createNHIN2011SoapHeader always
		// reorders the security header.
		needordering = true;
		header = new WSSecHeader(message);
	}
	
	/**
	 * Sets mustUnderstand on the security header to false.
	 * (this is for cases when policies are not enforced at the receiving side)
	 */
	public void setMustUnderstandFalse(){
		mustUnderstand=false;
		// The flag is stored on the header object that every later step writes into.
		header.setMustUnderstand(mustUnderstand);
	}

	/**
	 * Adds a time stamp of the specified TTL in seconds to the specified sope
	 * message. NOTE: When adding "Timestamp" start with this method!
	 * 
	 * @param ttl
	 *            the TTL in seconds
	 * @return the Document for further processing
	 * @throws WSSE11SoapException
	 */
	public Document addTimestamp(int ttl) throws WSSE11SoapException {
		WSSecTimestamp timestamp = new WSSecTimestamp();
		// TTL in seconds!!
		timestamp.setTimeToLive(ttl);
		try {
			// Every add, sign and encrypt method calls insertSecurityHeader before building, so
			// any of them can be the first one called. All of them write into the same header
			// object.
			header.insertSecurityHeader();
			timestamp.build(message, header);
			return message;
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("Unable to insert the timestamp", e);
		}
	}

	/**
	 * Adds the specified SAML2 assertion to the header section.
	 * 
	 * @param assertion
	 *            the assertion to add.
	 * @return the message with the assertion added.
	 * @throws WSSE11SoapException
	 *             if anything fails
	 */
	public Document addSAML2Assertion(org.opensaml.saml.saml2.core.Assertion assertion)
			throws WSSE11SoapException {

		WSSecSAML2Token saml = new WSSecSAML2Token();
		
		try {
			header.insertSecurityHeader();
			
			try {
				// If the workaround fails, the stack trace is printed and the assertion is added
				// unchanged.
				SAML2Utilities.performWorkaround(assertion);
			} catch (XMLParserException | GeneralSAMLException | IOException
					| SAXException e) {
				// Ignore if this fails
				e.printStackTrace();
			}
			
			saml.build(message, assertion, header);
			return message;
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("Unable to add a saml token", e);
		}

	}

	/**
	 * Adds a username token to the header section of the SOAP message. Can be
	 * added with plain text or with digest. The creation time is added to the
	 * UsernameToken.
	 * 
	 * @param username
	 *            the username to add
	 * @param password
	 *            the password to add
	 * @param plaintext
	 *            plaintext or digest
	 * @return the message
	 * @throws WSSE11SoapException
	 *             if anything fails
	 */
	public Document addUsernameToken(String username, String password,
			boolean plaintext) throws WSSE11SoapException {
		WSSecUsernameToken ut = new WSSecUsernameToken();
		// When plaintext is false, no password type is set and the library default applies.
		if (plaintext) {
			ut
					.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
		}

		ut.setUserInfo(username, password);
		ut.addCreated();

		try {
			header.insertSecurityHeader();
			ut.build(message, header);
			return message;
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("Unable to add the username token", e);
		}

	}

	/**
	 * Signs with a shared secret (derived from a password, salt, and iteration)
	 * the soap message. Please note that if the salt value is null, one is
	 * generated and used to derive the shared secret. The derived key data is
	 * placed into the UsernameToken.
	 * 
	 * @param username
	 *            the username to add
	 * @param password
	 *            the password to add
	 * @return the Document with the added data
	 * @throws WSSE11SoapException
	 *             if anything fails
	 * @param saltValue
	 *            the salt value to sign with
	 * @param iteration
	 *            the number of iterations (at least 1000) as defined by WSSE11
	 * @param plaintext
	 *            whether we do add the plain text clearly to the ws soap
	 *            security message or if we just compute the digest of the
	 *            password
	 * @param soapElement
	 *            which elements to sign ("timestamp","body", List of security
	 *            Token elements etc..)
	 * 
	 */
	public Document signPasswordDerivedKey(String username, String password,
			byte[] saltValue, int iteration, boolean plaintext,
			List<QName> soapElement) throws WSSE11SoapException {
		WSSecUsernameToken ut = new WSSecUsernameToken();
		if (saltValue == null) {
			// This UsernameToken is used only to obtain a fresh salt and is not added to the
			// header. Passing true marks the salt for MAC use, since the key is used for signing.
			UsernameToken utt = new UsernameToken(true, message, null);
			saltValue = utt.addSalt(message, null, true);
		}
		// The salt must be exactly 16 bytes. A salt generated just above is accepted by this
		// check.
		if (saltValue.length != 16) {
			throw new WSSE11SoapException("Wrong salt length: "
					+ saltValue.length);
		}
		// Values of 1000 and above pass this check.
		if (iteration < 1000) {
			throw new WSSE11SoapException(
					"Too low iteration values, WSSE11 suggests 1000");
		}

		if (plaintext) {
			ut.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
		} else {
			ut.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
		}
		// true: generate a MAC
		ut.addDerivedKey(true, saltValue, iteration);

		ut.setUserInfo(username, password);
		ut.addCreated();

		try {
			header.insertSecurityHeader();

			// The derived key is read only after prepare has built the token with its salt and
			// iteration count.
			ut.prepare(message);
			// Derive the key
			byte[] key = ut.getDerivedKey();
			// Each signPasswordDerivedKey or encryptPasswordDerivedKey call overwrites this key,
			// so getUTDerivedKey returns the key from the most recent call.
			usernameTokenDerivedKey = key;
			// Now do the actual signature:
			WSSecDKSign signBuilder = new WSSecDKSign();
			// HMAC is used because the key is a shared secret derived from the password, not an
			// asymmetric key.
			signBuilder
					.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#hmac-sha1");

			// Set the key
			signBuilder.setExternalKey(key, ut.getId());
			// Set the type:
			signBuilder
					.setCustomValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken");

			if (soapElement != null) {
				int size = soapElement.size();
				for (int i = 0; i < size; i++) {
					// The "Element" modifier applies to the whole named element. Parts are matched
					// by local name and namespace.
					WSEncryptionPart part = new WSEncryptionPart(soapElement
							.get(i).getLocalPart(), soapElement.get(i)
							.getNamespaceURI(), "Element");
					signBuilder.getParts().add(part);
				}
			}
			// Do the build

			Document encryptedDoc = signBuilder.build(message, header);

			// The UsernameToken is prepended after the build, which puts it ahead of the
			// derived-key elements that refer to it.
			ut.prependToHeader(header);
			return encryptedDoc;
		} catch (Exception e) {
			throw new WSSE11SoapException("Unable to generate the derived key",
					e);
		}
	}

	/**
	 * Encrypts with a shared secret (derived from a password, salt, and
	 * iteration) the soap message. Please note that if the salt value is null,
	 * one is generated and used to derive the shared secret. The derived key
	 * data is placed into the UsernameToken.
	 * 
	 * @param username
	 *            the username to add
	 * @param password
	 *            the password to add
	 * @param isMAC
	 *            whether the derived key is used for a MAC
	 * @param saltValue
	 *            the salt value to sign with
	 * @param iteration
	 *            the number of iterations (at least 1000) as defined by WSSE11
	 * @param plaintext
	 *            whether we do add the plain text clearly to the ws soap
	 *            security message or if we just compute the digest of the
	 *            password
	 * @param soapElement
	 *            which elements to encrypt ("timestamp","body", List of security
	 *            Token elements etc..)
	 * 
	 */
	public Document encryptPasswordDerivedKey(String username,
			String password, boolean isMAC, byte[] saltValue, int iteration,
			boolean plaintext, List<QName> soapElement)
			throws WSSE11SoapException {
		WSSecUsernameToken ut = new WSSecUsernameToken();
		if (saltValue == null) {
			UsernameToken utt = new UsernameToken(true, message, null);
			// Here the salt is marked with isMAC, the same flag later passed to addDerivedKey, so
			// the salt and the key use agree.
			saltValue = utt.addSalt(message, null, isMAC);
		}
		if (saltValue.length != 16) {
			throw new WSSE11SoapException("Wrong salt length: "
					+ saltValue.length);
		}
		if (iteration < 1000) {
			throw new WSSE11SoapException(
					"Too low iteration values, WSSE11 suggests 1000");
		}

		if (plaintext) {
			ut.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText");
		} else {
			ut.setPasswordType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest");
		}

		ut.addDerivedKey(isMAC, saltValue, iteration);

		ut.setUserInfo(username, password);
		ut.addCreated();

		try {
			header.insertSecurityHeader();

			ut.prepare(message);

			byte[] key = ut.getDerivedKey();
			usernameTokenDerivedKey = key;
			// Now do the actual encryption:
			WSSecDKEncrypt encrBuilder = new WSSecDKEncrypt();
			encrBuilder
					.setSymmetricEncAlgorithm("http://www.w3.org/2001/04/xmlenc#aes128-cbc");
			// The key is tied to the UsernameToken's Id, as in signPasswordDerivedKey, so the
			// receiver can derive it again.
			encrBuilder.setExternalKey(key, ut.getId());
			encrBuilder
					.setCustomValueType("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#UsernameToken");

			if (soapElement != null) {
				int size = soapElement.size();
				for (int i = 0; i < size; i++) {
					WSEncryptionPart part = new WSEncryptionPart(soapElement
							.get(i).getLocalPart(), soapElement.get(i)
							.getNamespaceURI(), "Element");
					encrBuilder.getParts().add(part);
				}
			}

			Document encryptedDoc = encrBuilder.build(message, header);

			// The token is prepended after the encryption build, so it sits in front of the
			// elements that reference it.
			ut.prependToHeader(header);
			return encryptedDoc;
		} catch (Exception e) {
			throw new WSSE11SoapException("Unable to generate the derived key",
					e);
		}
	}
	
	/**
	 * Gets the key last derived from a usernametoken by this class.
	 */
	public byte[] getUTDerivedKey() {
		return usernameTokenDerivedKey;
	}

	/**
	 * Signs the SOAP 1.2 Body element
	 * 
	 * @param localcert
	 *            the certificate we sign with
	 * @param localkey
	 *            the corresponding private key
	 * @return the Document
	 */
	public Document signBody(X509Certificate localcert, PrivateKey localkey)
			throws WSSE11SoapException {
		List<QName> li = new java.util.LinkedList<QName>();
		// Only the SOAP 1.2 namespace is listed, so the Body of a SOAP 1.1 message is not selected
		// here.
		li.add(new QName("http://www.w3.org/2003/05/soap-envelope", "Body"));
		return sign(localcert, localkey, li);
	}

	/**
	 * Signs the SOAP message with the specified list of elements (for instance
	 * timestamp, header, ...).
	 * 
	 * @param localcert
	 *            local certificate
	 * @param localkey
	 *            local private key
	 * @param qName
	 *            the list of elements
	 * @return the document with signed elements
	 * 
	 */
	public Document sign(X509Certificate localcert, PrivateKey localkey,
			List<QName> qName) throws WSSE11SoapException {
		WSSecSignature builder = new WSSecSignature();
		builder
				.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		builder
				.setKeyIdentifierType(1);

		// plumbing
		FakeCrypto crypto = new FakeCrypto();
		crypto.setPrivakeKey(localkey);
		crypto.setX509Certificate(localcert);

		builder.setX509Certificate(localcert);

		if (qName != null) {
			int size = qName.size();
			for (int i = 0; i < size; i++) {
				WSEncryptionPart encP = new WSEncryptionPart(qName.get(i)
						.getLocalPart(), qName.get(i).getNamespaceURI(), "");
				builder.getParts().add(encP);
			}
		}

		try {
			header.insertSecurityHeader();
			return builder.build(message, crypto, header);
		} catch (Exception e) {
			throw new WSSE11SoapException("Unable to sign: " + e.getMessage(),
					e);
		}
	}

	/**
	 * Encrypts the specified list of elements of the SOAP message
	 * 
	 * @param localcert
	 *            the certificate to encrypt with
	 * @param localkey
	 *            the local private key
	 * @param qName
	 *            the list of elements to encrypt
	 * @return the encrypted document
	 */
	public Document encrypt(X509Certificate localcert, PrivateKey localkey,
			List<QName> qName) throws WSSE11SoapException, WSSecurityException {
		WSSecEncrypt builder = new WSSecEncrypt();
		builder.setKeyIdentifierType(1);
		builder.setUseThisCert(localcert);
		// The symmetric algorithm is AES-256 in CBC mode. The session key is wrapped for the given
		// certificate.
		builder.setSymmetricEncAlgorithm("http://www.w3.org/2001/04/xmlenc#aes256-cbc");

		FakeCrypto crypto = new FakeCrypto();
		crypto.setPrivakeKey(localkey);
		crypto.setX509Certificate(localcert);

		// Unlike sign(), there is no null check here, so qName must not be null.
		for (int i = 0; i < qName.size(); i++) {
			WSEncryptionPart encP = new WSEncryptionPart(qName.get(i)
					.getLocalPart(), qName.get(i).getNamespaceURI(), "");
			builder.getParts().add(encP);
		}

		try {
			header.insertSecurityHeader();
			return builder.build(message, crypto, header);
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException("Unable to encrypt: " + e.getMessage(), e);
		}

	}

	/**
	 * Encrypts all the elements in the soap body (soap:Body)
	 * 
	 * @param localcert the certificate to encrypt to
	 * @param localkey the private key to use
	 * @return the Document with the encrypted body
	 */
	public Document encryptSoapBody(X509Certificate localcert, PrivateKey localkey)
			throws WSSE11SoapException, WSSecurityException {
		NodeList nl = message.getElementsByTagNameNS(getSoapNamespace(),
				"Body");
		int size = nl.getLength();
		// getElementsByTagNameNS searches the whole document, so this check counts every Body
		// element in the SOAP namespace, nested ones included.
		if (size != 1) {
			throw new WSSE11SoapException(
					"More than one body (or no body) found?" + size);
		}
		Element body = (Element) nl.item(0);
		nl = body.getChildNodes();
		size = nl.getLength();
		ArrayList<QName> parts = new ArrayList<QName>();
		// Only direct element children become parts. Whitespace and text nodes are skipped.
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				parts.add(new QName(n.getNamespaceURI(), n.getLocalName()));
			}
		}
		return encrypt(localcert, localkey, parts);
	}

	/**
	 * Signs all the elements in the soap Header (soap:Header)
	 * 
	 * @param localcert the certificate to sign with
	 * @param localkey the private key to use
	 * @return the Document with the signed header elements
	 */
	public Document signHeaderElements(X509Certificate localcert,
			PrivateKey localkey) throws WSSE11SoapException {
		NodeList nl = message.getElementsByTagNameNS(getSoapNamespace(),
				"Header");
		int size = nl.getLength();
		if (size != 1) {
			throw new WSSE11SoapException(
					"More than one header (or no header) found?" + size);
		}
		Element header = (Element) nl.item(0);
		nl = header.getChildNodes();
		size = nl.getLength();
		ArrayList<QName> parts = new ArrayList<QName>();
		for (int i = 0; i < size; i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				parts.add(new QName(n.getNamespaceURI(), n.getLocalName()));
			}
		}
		return sign(localcert, localkey, parts);
	}

	/**
	 * Gets the SOAP namespace (1.2 or 1.1, taken from 1st element)
	 * 
	 * @return the namespace
	 */
	private String getSoapNamespace() {
		// The message's first child must be the Envelope element. A leading comment or processing
		// instruction has no namespace, so the Body or Header lookups below would find nothing.
		return message.getFirstChild().getNamespaceURI();
	}

	/**
	 * Signs the Timestamp found in the Security element of the SOAP header
	 */
	public Document signTimestamp(X509Certificate localcert,
			PrivateKey localkey, Document back) throws XPathExpressionException,
			WSSE11SoapException {
		NodeList nl = message.getElementsByTagNameNS(getSoapNamespace(),
				"Header");
		int size = nl.getLength();
		if (size != 1) {
			throw new WSSE11SoapException(
					"More than one header (or no header) found?" + size);
		}
		Element header = (Element) nl.item(0);
		nl = header.getChildNodes();
		size = nl.getLength();
		// The child count includes text nodes, so a header that holds only whitespace still passes
		// this check.
		if (size == 0) {
			throw new WSSE11SoapException("No children of security header found");
		}

		for (int i = 0; i < size; i++) {

			Node n = nl.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element elSec = (Element) n;

			// Security headers in both the 1.0 and 1.1 secext namespaces are accepted.
			if (elSec.getLocalName().equals("Security")
					&& (n
							.getNamespaceURI()
							.equals(
									"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd") || n
							.getNamespaceURI().equals(
									"http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd"))) {
				// Check the children
				NodeList tsNl = elSec.getChildNodes();
				int sizeTsNl = tsNl.getLength();
				for (int j = 0; j < sizeTsNl; j++) {
					Node wssen = tsNl.item(j);
					if (wssen.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}

					if (wssen.getLocalName().equals("Timestamp")
							&& wssen
									.getNamespaceURI()
									.equals(
											"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")) {
						// Oh yes, the timestamp!
						LinkedList<QName> li = new LinkedList<QName>();
						Element ts = (Element) wssen;
						li.add(new QName(ts.getNamespaceURI(), ts
								.getLocalName()));
						// Only the first Timestamp in the first matching Security element is
						// signed, and the method returns right away.
						return sign(localcert, localkey, li);
					}
				}

			}
		}

		// This is reached when no Security element holds a Timestamp in the utility namespace.
		throw new WSSE11SoapException(
				"Unable to sign the timestamp in the soap header");
	}

	/**
	 * Encrypts the element selected by the XPath expression (or fails)
	 * 
	 * @param localcert
	 *            the cert to encrypt with
	 * @param queryString
	 *            the query string to parse
	 * @return the document with the encrypted element (or exception is thrown)
	 * @throws XPathExpressionException
	 */
	public Document encrypt(X509Certificate localcert, PrivateKey localkey, String queryString)
			throws XPathExpressionException, WSSE11SoapException, WSSecurityException {
		XmlQuery query = new XmlQuery();
		query.setReturnType(XPathConstants.NODE);
		Object o = query.doXPathQuery(message, queryString);
		// Only element results are supported. Attribute or text results fall through to the
		// exception.
		if (o instanceof Element) {

			LinkedList<QName> li = new LinkedList<QName>();
			// Only the element's name and namespace are passed on, not the node itself.
			li.add(new QName(((Element) o).getNamespaceURI(),
					((Element) o).getLocalName()));
			return encrypt(localcert, localkey, li);

		} else {
			throw new WSSE11SoapException("Encryption of type: "
					+ (o == null ? "null" : o.getClass().getName()) + " is not supported: "
					+ queryString);
		}
	}

	/**
	 * Signs the element selected by the XPath expression (or fails)
	 * 
	 * @param localcert
	 *            the cert to sign with
	 * @param queryString
	 *            the query string to parse
	 * @return the document with the signed element (or exception is thrown)
	 * @throws XPathExpressionException
	 */
	public Document signXpath(X509Certificate localcert, PrivateKey localkey, String queryString)
			throws XPathExpressionException, WSSE11SoapException {
		XmlQuery query = new XmlQuery();
		query.setReturnType(XPathConstants.NODE);
		Object o = query.doXPathQuery(message, queryString);
		if (o instanceof Element) {

			LinkedList<QName> li = new LinkedList<QName>();
			// As in encrypt, the part is named by its QName rather than by the selected node.
			li.add(new QName(((Element) o).getNamespaceURI(),
					((Element) o).getLocalName()));
			return sign(localcert, localkey, li);

		} else {
			throw new WSSE11SoapException("Signature of type: "
					+ (o == null ? "null" : o.getClass().getName()) + " is not supported: "
					+ queryString);
		}
	}

	/**
	 * Creates the security header and signature according to the
	 * NHIN2011 Specification
	 * 
	 * @param assertion
	 *            the assertion
	 * @param localcert
	 *            the certificate to use
	 * @param localkey
	 *            the private key
	 * @param ttl
	 *            not used, the timestamp TTL is fixed
	 * @return a document with the header and signature
	 */
	public Document createNHIN2011SoapHeader(Assertion assertion,
			X509Certificate localcert, PrivateKey localkey, int ttl)
			throws WSSE11SoapException {
		// The assertion must be added before signing, because the signature below references it by
		// its ID. The ttl argument is never read.
		addSAML2Assertion(assertion);
		addTimestamp(60); // Hardwire to 60 seconds
		LinkedList<QName> li = new LinkedList<QName>();
		li
				.add(new QName(
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd",
						"Timestamp"));
		sign(localcert, localkey, li, assertion);
		if(needordering){
			// Reorder the security header: timestamp, assertion, signature
			Element envelope=(Element)message.getFirstChild();
			Element headerElement=(Element)envelope.getElementsByTagNameNS(getSoapNamespace(), "Header").item(0);
			// Only the 1.0 secext namespace is searched here. Each lookup takes the first match in
			// document order, and a missing element gives null, which makes removeChild fail.
			Element security=(Element)headerElement.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security").item(0);
			Element timestamp=(Element)security.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", "Timestamp").item(0);
			Element saml=(Element)security.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion").item(0);
			Element signature=(Element)security.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
		
			// All three are removed and then appended in this order, so they end up as the last
			// three children: Timestamp, Assertion, Signature. Any other children of Security stay
			// ahead of them.
			security.removeChild(timestamp);
			security.removeChild(saml);
			security.removeChild(signature);
			security.appendChild(timestamp);
			security.appendChild(saml);
			security.appendChild(signature);
		}
		return message;
	}

	/**
	 * Signs the SOAP message with the specified list of elements (for instance
	 * timestamp, header, ...), referencing the given SAML assertion as the
	 * signing token.
	 * 
	 * @param localcert
	 *            local certificate
	 * @param localkey
	 *            local private key
	 * @param qName
	 *            the list of elements
	 * @param assertion
	 *            the assertion whose ID is referenced
	 * @return the document with signed elements
	 * 
	 */
	public Document sign(X509Certificate localcert, PrivateKey localkey,
			List<QName> qName, Assertion assertion) throws WSSE11SoapException {
		WSSecSignature builder = new WSSecSignature();
		builder
				.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		builder.setKeyIdentifierType(12);
		
		// The signing token is the SAML assertion, identified by its ID, rather than the
		// certificate itself.
		builder.setCustomTokenId(assertion.getID());
		builder
				.setCustomTokenValueType("http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLID");

		// plumbing
		FakeCrypto crypto = new FakeCrypto();
		crypto.setPrivakeKey(localkey);
		crypto.setX509Certificate(localcert);

		builder.setX509Certificate(localcert);

		if (qName != null) {
			int size = qName.size();
			for (int i = 0; i < size; i++) {
				WSEncryptionPart encP = new WSEncryptionPart(qName.get(i)
						.getLocalPart(), qName.get(i).getNamespaceURI(), "");
				builder.getParts().add(encP);
			}
		}

		try {
			header.insertSecurityHeader();
			return builder.build(message, crypto, header);
		} catch (Exception e) {
			throw new WSSE11SoapException("Unable to sign: " + e.getMessage(),
					e);
		}
	}
	
	/**
	 * Takes an element, imports it into the security header of the SOAP envelope 
	 * @param documentElement the element to attach
	 * @return the processed document
	 * @throws WSSE11SoapException if anything fails
	 */
	public Document addSignatureConfirmation(Element documentElement) throws WSSE11SoapException{
		try {
			header.insertSecurityHeader();
		} catch (WSSecurityException e) {
			throw new WSSE11SoapException(e);
		}
		Document doc=header.getSecurityHeader().getOwnerDocument();
		// The element is deep-copied into the header's document because it may belong to another
		// Document. The element passed in is left unchanged.
		Node n=doc.importNode(documentElement, true);
		header.getSecurityHeader().appendChild(n);
		return message;		
	}

}
