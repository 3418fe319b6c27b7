/*
 * Checks the WS-Security header of one SOAP envelope with the WSS4J engine, then keeps what it
 * found (SAML assertions, timestamps, signer certificate, signed references, encryption flag,
 * username token) in fields for the caller to read. The usual order is: construct with the
 * envelope, then optionally call setPrivateKeyForDecryption, enableSignatureConfirmation and
 * setSoapSignatureConfirmation with xpath_sc, then call verifySecurityHeader, and only then the
 * getters. FakeCrypto serves as both the signature and the decryption crypto, and handleResults
 * sorts the engine results by their action code into the fields. The replay caches are static, so
 * every instance shares them.
 */
package com.lanbelor.security.soap.wsse11;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.soap.wsse11.saml.processor.LocalSAMLTokenProcessor;
import com.lanbelor.security.utilities.MicroCacheReplayCache;
import com.lanbelor.xml.xpath.XmlQuery;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.apache.wss4j.common.cache.ReplayCache;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.saml.SamlAssertionWrapper;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSConfig;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.token.SignatureConfirmation;
import org.apache.wss4j.dom.message.token.Timestamp;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.security.x509.X509CertImpl;

public class WSSE11SoapSecurityValidator {
	private final Document soap;
	private Logger logger = Logger.getLogger(WSSE11SoapSecurityValidator.class);
	/**
	 * Filled by handleResults and never cleared, so calling verifySecurityHeader twice on one
	 * instance adds the same assertions and timestamps again.
	 */
	private final List<SAMLAssertionDataStructure> samlAssertionList = new LinkedList<SAMLAssertionDataStructure>();
	private final List<TimestampDataStructure> timestampList = new LinkedList<TimestampDataStructure>();
	private UsernameToken usernameToken;
	private boolean wasEncrypted = false;
	private X509Certificate certificate;
	private ArrayList<WSDataRef> signedUris;
	private boolean enableSignatureConfirmation = false;
	private Element sigConf;
	private byte[] sigConfirmationValue;
	private Document scSoapMessage;
	/**
	 * XPath run against scSoapMessage. It must give the Base64 text of the returned signature
	 * confirmation value whenever the header holds such a confirmation.
	 */
	public String xpath_sc = "";
	/**
	 * Set only when a decryption key is present, and used only when verifySecurityHeader gets a
	 * null callback.
	 */
	private DoNothingCallback cbHandler;
	private PrivateKey key;

	public static final QName SAML_TOKEN = new QName("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion");
	/**
	 * Static so nonce, timestamp and one-time-use SAML replays are caught across messages and
	 * instances, not just inside one envelope.
	 */
	private static ReplayCache noncecache;
	private static ReplayCache samlcache;
	private static ReplayCache tscache;
	static {
		noncecache = new MicroCacheReplayCache();
		samlcache = new MicroCacheReplayCache();
		tscache = new MicroCacheReplayCache();

	}

	public WSSE11SoapSecurityValidator(final Document message) throws WSSE11SoapException {
		if (message == null) {
			throw new WSSE11SoapException("No envelope was passed for validation");
		}

		this.soap = message;
	}

	public void enableSignatureConfirmation() {
		this.enableSignatureConfirmation = true;
	}

	public void verifySecurityHeader() throws WSSE11SoapException {
		// With no decryption key set, a null crypto is passed, so the engine has no crypto for
		// signature checks or decryption.
		this.verifySecurityHeader(null, this.key != null ? new FakeCrypto() : null);
	}

	/**
	 * cert must be non-null with at least one entry. Only cert[0] becomes the trusted certificate,
	 * and later entries are ignored.
	 */
	public void verifySecurityHeader(final X509Certificate[] cert, final PrivateKey key, final CallbackHandler cb) throws WSSE11SoapException {
		final FakeCrypto crypto = new FakeCrypto();
		crypto.setX509Certificate(cert[0]);
		crypto.setPrivakeKey(key);
		this.verifySecurityHeader(cb, crypto);
	}

	public void setPrivateKeyForDecryption(final PrivateKey key) {
		if (key == null) {
			throw new IllegalArgumentException("No key passed");
		}
		this.key = key;
	}

	public void verifySecurityHeader(final CallbackHandler cb, final FakeCrypto crypto) throws WSSE11SoapException {
		// A key set through setPrivateKeyForDecryption replaces any key already in crypto. It also
		// provides the callback used when cb is null.
		if (this.key != null) {
			crypto.setPrivakeKey(this.key);
			this.cbHandler = new DoNothingCallback();
		}
		// Get the WSSConfig object.
		final WSSConfig config = WSSConfig.getNewInstance();
		// Both SAML 2.0 and SAML 1.0 assertions go to LocalSAMLTokenProcessor instead of the
		// engine's default processor.
		config.setProcessor(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"), LocalSAMLTokenProcessor.class);
		config.setProcessor(SAML_TOKEN, LocalSAMLTokenProcessor.class);
		final WSSecurityEngine engine = new WSSecurityEngine();
		engine.setWssConfig(config);
		final RequestData rd = new RequestData();
		rd.setNonceReplayCache(noncecache);
		rd.setTimestampReplayCache(tscache);
		rd.setSamlOneTimeUseReplayCache(samlcache);
		// Subject confirmation of SAML assertions is not checked, while Basic Security Profile
		// enforcement stays on.
		rd.setValidateSamlSubjectConfirmation(false);
		rd.setDisableBSPEnforcement(false);
		rd.setCallbackHandler(cb != null ? cb : this.cbHandler);
		rd.setSigVerCrypto(crypto);
		rd.setDecCrypto(crypto);
		rd.setActor(null);
		try {
			// The null actor picks the security header that has no actor, which matches
			// rd.setActor(null) above.
			final Element securityHeader = WSSecurityUtil.getSecurityHeader(this.soap, null);
			if (securityHeader == null) {
				throw new WSSecurityException(WSSecurityException.ErrorCode.SECURITY_TOKEN_UNAVAILABLE);
			}
			final WSHandlerResult wsseResults = engine.processSecurityHeader(securityHeader, rd);
			if (wsseResults == null) {
				// This WSSE11SoapException is thrown inside the try and is not caught by the
				// WSSecurityException handler, so it reaches the caller unwrapped.
				throw new WSSE11SoapException("No WSSE Security Results found");
			}
			this.handleResults(wsseResults.getResults());
		} catch (final WSSecurityException e) {
			throw new WSSE11SoapException("Problems verifying the security header of the message", e);
		}
	}

	/**
	 * Each group below keeps only the results whose action equals the given code, in engine order.
	 * The groups are handled in a fixed order, and each fills its own fields.
	 */
	private void handleResults(final List<WSSecurityEngineResult> wsseResults) throws WSSE11SoapException {
		List<WSSecurityEngineResult> actionResult = fetchActionResult(wsseResults, 16);
		// saml 2 assertion
		int size = actionResult.size();
		for (int j = 0; j < size; j++) {
			final WSSecurityEngineResult engineResult = actionResult.get(j);
			final SamlAssertionWrapper receivedAssertion = (SamlAssertionWrapper) engineResult.get("saml-assertion");

			final SAMLAssertionDataStructure sds = new SAMLAssertionDataStructure();
			sds.setAssertion(receivedAssertion.getSaml2());
			sds.setAssertionElement(receivedAssertion.getElement());
			sds.setID(receivedAssertion.getId());
			this.samlAssertionList.add(sds);
		}

		actionResult = fetchActionResult(wsseResults, 32);
		// timestamps
		size = actionResult.size();
		for (int j = 0; j < size; j++) {
			final WSSecurityEngineResult engineResult = actionResult.get(j);
			final Timestamp ts = (Timestamp) engineResult.get("timestamp");

			final TimestampDataStructure t = new TimestampDataStructure();
			t.setCustomElements(Arrays.asList(ts.getElement()));
			t.setElement(ts.getElement());
			t.setCreated(ts.getCreated());
			t.setExpires(ts.getExpires());

			this.timestampList.add(t);
		}

		actionResult = fetchActionResult(wsseResults, 2);
		// Signatures
		size = actionResult.size();

		// With more than one signature, each pass overwrites certificate, signedUris and sigConf,
		// so the last signature result wins.
		for (int j = 0; j < size; j++) {
			final WSSecurityEngineResult engineResult = actionResult.get(j);
			Object obj = engineResult.get(WSSecurityEngineResult.TAG_SIGNATURE_METHOD);
			this.logger.debug(obj.getClass().getName());

			obj = engineResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
			if (obj != null) {
				this.logger.debug(obj.getClass().getName());

				// BouncyCastle and internal JDK certificate objects are re-read through
				// CertificateReader from their DER bytes. Any other X509Certificate is kept as it
				// is.
				if (obj instanceof X509CertificateObject) {
					try {
						final X509CertificateObject tCert = (X509CertificateObject) obj;
						this.certificate = CertificateReader.readX509(new ByteArrayInputStream(tCert.getEncoded()));
					} catch (final Exception e) {
						throw new WSSE11SoapException(e);
					}
				} else if (obj instanceof X509CertImpl) {
					final X509CertImpl tCert = (X509CertImpl) obj;
					try {
						this.certificate = CertificateReader.readX509(new ByteArrayInputStream(tCert.getEncoded()));
					} catch (final Exception e) {
						throw new WSSE11SoapException(e);
					}
				} else if (obj instanceof X509Certificate) {
					this.certificate = (X509Certificate) obj;
				}
			}

			obj = engineResult.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
			final ArrayList<WSDataRef> uris = (ArrayList<WSDataRef>) obj;
			this.signedUris = uris;

			if (this.enableSignatureConfirmation) {
				final byte[] signatureValue = (byte[]) engineResult.get(WSSecurityEngineResult.TAG_SIGNATURE_VALUE);
				// The confirmation element is built in this.soap's own document and gets an "SC-"
				// id with a random UUID. It is not inserted anywhere; getSignatureConfirmation
				// hands it to the caller.
				final SignatureConfirmation conf = new SignatureConfirmation(this.soap, signatureValue);
				conf.addWSUNamespace();
				conf.setID("SC-" + UUID.randomUUID().toString());
				this.sigConf = conf.getElement();
			}
		}

		actionResult = fetchActionResult(wsseResults, 4);
		// Encryption

		size = actionResult.size();

		// Any encryption result makes wasEncrypted true. Zero results leave it false.
		for (int j = 0; j < size; j++) {
			this.wasEncrypted = true;
		}

		actionResult = fetchActionResult(wsseResults, 128);
		// Signature Confirmatio in the response

		size = actionResult.size();
		for (int j = 0; j < size; j++) {
			final WSSecurityEngineResult engineResult = actionResult.get(j);
			final SignatureConfirmation conf = (SignatureConfirmation) engineResult.get("signature-confirmation");
			this.sigConfirmationValue = conf.getSignatureValue();
			this.logger.debug(Base64.encode(this.sigConfirmationValue));
			final XmlQuery query = new XmlQuery();
			try {
				// scSoapMessage and xpath_sc must be set before verification. The XPath result
				// must equal the Base64 of the confirmation bytes, for example bytes 01 02 03 must
				// read "AQID", or a WSSE11SoapException is thrown.
				final String value = (String) query.doXPathQuery(this.scSoapMessage, this.xpath_sc);
				this.logger.debug(value);
				final String encoded = Base64.encode(this.sigConfirmationValue);
				this.logger.debug(encoded);
				if (!value.equals(encoded)) {
					throw new WSSE11SoapException("The signature confirmation:  " + value + " " + "(original is: " + encoded + ") does not coincide");
				}
			} catch (final XPathExpressionException e) {
				throw new IllegalStateException(e);
			}
		}

		actionResult = fetchActionResult(wsseResults, 1);

		// UsernameToken
		size = actionResult.size();

		for (int j = 0; j < size; j++) {
			// The count is checked on the first pass, so two or more tokens throw before any token
			// is stored. With none, usernameToken stays null.
			if (size != 1) {
				throw new WSSE11SoapException("More than one username security token found");
			}
			final WSSecurityEngineResult engineResult = actionResult.get(j);
			final UsernameToken token = (UsernameToken) engineResult.get(WSSecurityEngineResult.TAG_USERNAME_TOKEN);
			this.usernameToken = token;

			this.logger.debug(token.getName());
			this.logger.debug(token.getPasswordsAreEncoded());
		}
	}

	public List<SAMLAssertionDataStructure> getSAML2Assertions() {
		return this.samlAssertionList;
	}

	public Element getSignatureConfirmation() {
		return this.sigConf;
	}

	public List<TimestampDataStructure> getTimstamps() {
		return this.timestampList;
	}

	/**
	 * Reads the assertions straight from the envelope, without any engine processing. Exactly one
	 * SOAP 1.2 Header is preferred, and exactly one SOAP 1.1 Header is the fallback. The result is
	 * never empty, because having no SAML 2.0 assertion throws.
	 */
	public LinkedList<Element> getSAML2AssertionsBypassingHeaderValidation() throws WSSE11SoapException {
		NodeList header = this.soap.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");

		if (header.getLength() != 1) {
			header = this.soap.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			if (header.getLength() != 1) {
				throw new WSSE11SoapException("More than 1 header found (or no header found) in the Soap Envelope???");
			}
		}

		final NodeList nl = ((Element) header.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
		if ((nl == null) || (nl.getLength() == 0)) {
			throw new WSSE11SoapException("No SAML assertion found in the header");
		}

		final int nl_len = nl.getLength();
		final LinkedList<Element> samls = new LinkedList<Element>();

		for (int i = 0; i < nl_len; i++) {
			samls.add((Element) nl.item(i));
		}
		return samls;
	}

	/**
	 * Each result must carry an Integer under "action", because unboxing a missing one throws
	 * NullPointerException. The result is a new list in input order, and it is empty when nothing
	 * matches.
	 */
	public static List<WSSecurityEngineResult> fetchActionResult(final List<WSSecurityEngineResult> resultList, final int action) {
		final List<WSSecurityEngineResult> returnResult = new LinkedList<WSSecurityEngineResult>();
		for (final WSSecurityEngineResult result : resultList) {
			final int resultAction = (Integer) result.get("action");
			if (resultAction == action) {
				returnResult.add(result);
			}
		}
		return returnResult;
	}

	public UsernameToken getUsernameToken() {
		return this.usernameToken;
	}

	/**
	 * The engine decrypts inside the given document, so the decrypted message is the same Document
	 * passed to the constructor.
	 */
	public Document getDecryptedMessage() throws WSSE11SoapException {
		if (this.wasEncrypted) {
			return this.soap;
		} else {
			throw new WSSE11SoapException("The document wasn't encrypted");
		}
	}

	/**
	 * Null until a signature result carrying a certificate has been handled.
	 */
	public X509Certificate getCertificate() {
		return this.certificate;
	}

	public ArrayList<WSDataRef> getSignedUris() {
		return this.signedUris;
	}

	public byte[] getSignatureConfirmationValue() {
		return this.sigConfirmationValue;
	}

	/**
	 * Must be called before verifySecurityHeader so that the signature confirmation check has a
	 * document to query.
	 */
	public void setSoapSignatureConfirmation(final Document back) {
		this.scSoapMessage = back;
	}
}
