/*
 * Runs WS-Security processing on the security header of a SOAP document through the WSS4J engine
 * and collects what it finds in a WSSE11SoapSecurityValidatorResultContainer. Data flows one way:
 * a security header and crypto objects (given directly, built from key stores, or built as
 * FakeCrypto from a certificate and private key) go to validateSoapSecurityHeader, which runs the
 * engine with the static replay caches and a locally registered SAML processor. Then handleResults
 * passes the container through six handlers, each turning one kind of engine result into named
 * result objects. An instance wraps one document: validate must run first, because every getter
 * reads the container it stores.
 */
package com.lanbelor.security.soap.wsse11;

import com.lanbelor.security.soap.wsse11.saml.processor.LocalSAMLTokenProcessor;
import com.lanbelor.security.utilities.MicroCacheReplayCache;
import com.lanbelor.xml.xpath.XmlQuery;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.wss4j.common.cache.ReplayCache;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.crypto.Merlin;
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

/**
 * Generic utility to validate a SOAP document against WS Security (wsse (pre) and wsse11). <br>
 * It uses WSS4J to do the validation.
 */
public class WSSE11SoapSecurityValidator2
{

    /**
     * Log4j Logger
     */
    protected static final Logger LOGGER = LogManager.getLogger(WSSE11SoapSecurityValidator2.class);

    /**
     * WSSE11 Samlv1.0 Token Type
     */
    public static final QName SAML_TOKEN = new QName("urn:oasis:names:tc:SAML:1.0:assertion", "Assertion");

    /**
     * Certificate Factory Type
     */
    protected static final String CERTIFICATE_FACTORY_TYPE_DEFAULT = "X.509";

    /**
     * Replay cache for nonces.
     * This prevents the same nonce to be used twice
     */
    protected static ReplayCache noncecache = new MicroCacheReplayCache();

    /**
     * Replay cache for SAML one-time-use assertions.
     * This prevents the same assertion ID to be used twice
     */
    protected static ReplayCache samlcache = new MicroCacheReplayCache();

    /**
     * Replay cache for timestamps.
     * This prevents the same timestamp to be used twice
     */
    protected static ReplayCache tscache = new MicroCacheReplayCache();

    /**
     * It will be used in the handleSignature
     */
    protected static CertificateFactory certificateFactory;

    /**
     * Message to be verified
     */
    protected final Document soap;

    /**
     * Read only by the instance validate: when true, handleSignature runs a second time with
     * confirmation on after the full pipeline, so a SignatureConfirmation element is built and
     * stored.
     */
    protected boolean enableSignatureConfirmation = false;

    /**
     * Private key used by the no-argument validate; the three-argument instance validate takes its
     * own key and ignores this field.
     */
    protected PrivateKey key;

    /**
     * Document that handleSignatureConfirmation queries with xpath_sc during instance validation;
     * it stays null unless setSoapSignatureConfirmation is called.
     */
    protected Document scSoapMessage;

    /**
     * XPath that selects the expected signature confirmation value in scSoapMessage; empty by
     * default.
     */
    protected String xpath_sc = "";

    /**
     * Null until an instance validate finishes, and every getter refuses to run while it is null.
     */
    protected WSSE11SoapSecurityValidatorResultContainer resultValidation;

    /**
     * Create a Soap Security Validator
     *
     * @param message
     *            --- a Soap 1.1 or Soap 1.2 message , it can either contain object information or not
     * @throws WSSE11SoapException
     */
    public WSSE11SoapSecurityValidator2(Document message) throws WSSE11SoapException
    {
        super();
        // Rejects a null message here, so the final soap field always refers to a document.
        if (message == null)
            throw new WSSE11SoapException("No envelope was passed for validation");

        soap = message;

    }

    /**
     * Takes effect only on the next instance validate call; the static validate methods never read
     * this flag.
     */
    public void enableSignatureConfirmation()
    {
        enableSignatureConfirmation = true;
    }

    /**
     * Stores the key that the no-argument validate passes on; null is refused here rather than at
     * validation time.
     */
    public void setPrivateKeyForDecryption(PrivateKey key)
    {
        if (key == null)
            throw new IllegalArgumentException("No key passed");
        this.key = key;
    }

    /**
     * The document is not checked here; it is only queried if the message carries signature
     * confirmation results.
     */
    public void setSoapSignatureConfirmation(Document back)
    {
        scSoapMessage = back;
    }

    /**
     * The expression is evaluated against the document given to setSoapSignatureConfirmation, and
     * the result is compared as a string with the Base64 form of the received confirmation value.
     */
    public void setSoapSignatureConfirmationXPath(String xPath)
    {
        xpath_sc = xPath;
    }

    /**
     * Validate the signature definitions on the soap header elements based
     * on the WS-Security specification
     *
     * @throws Exception
     */
    public void validate() throws Exception
    {
        // Passes a null certificate array, so no certificate is set on the crypto and only the
        // stored private key reaches it.
        validate((X509Certificate[]) null, key, (CallbackHandler) null);
    }

    /**
     * Only cert[0] is used. A null array skips it, but an empty array throws
     * ArrayIndexOutOfBoundsException. The same crypto serves both signature verification and
     * decryption, and the full handleResults pipeline runs with the confirmation document and XPath
     * set on this instance.
     */
    public void validate(X509Certificate[] cert, PrivateKey key, CallbackHandler cb) throws Exception
    {
        // A new crypto is built on each call, and the same object serves both signature
        // verification and decryption.
        FakeCrypto crypto = new FakeCrypto();
        if (cert != null)
            crypto.setX509Certificate(cert[0]);
        crypto.setPrivakeKey(key);
        // This static overload finds the security header itself and runs handleResults, so
        // resultValidation already holds certificate, URI, timestamp, SAML and token entries when
        // the next step runs.
        resultValidation = validate(soap, crypto, crypto, scSoapMessage, xpath_sc);
        // The second handleSignature pass adds the certificate and signed URIs again, and also
        // builds the SignatureConfirmation element from each signature result.
        if (enableSignatureConfirmation)
            handleSignature(resultValidation, true);

    }

    /**
     * Reads SAML 2.0 assertions straight from the DOM without running the security engine, so
     * nothing about them is verified; it works before validate and does not need resultValidation.
     */
    public LinkedList<Element> getSAML2AssertionsBypassingHeaderValidation() throws WSSE11SoapException
    {
        // SOAP 1.2 envelope namespace is tried first; if it does not yield exactly one Header, the
        // SOAP 1.1 namespace is tried instead.
        NodeList header = soap.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");

        if (header.getLength() != 1)
        {
            header = soap.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
            // Reached with zero or with two or more Header elements in the SOAP 1.1 namespace,
            // after the SOAP 1.2 lookup has also failed to give exactly one.
            if (header.getLength() != 1)
                throw new WSSE11SoapException("More than 1 header found (or no header found) in the Soap Envelope???");
        }
        // getElementsByTagNameNS searches all descendants of the header, so assertions nested
        // inside other header elements are returned too, in document order.
        NodeList nl = ((Element) header.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
        if (nl == null || nl.getLength() == 0)
            throw new WSSE11SoapException("No SAML assertion found in the header");
        int nl_len = nl.getLength();
        LinkedList<Element> samls = new LinkedList<Element>();
        for (int i = 0; i < nl_len; i++)
        {
            samls.add((Element) nl.item(i));
        }
        return (samls);

    }

    public UsernameToken getUsernameToken()
    {
        checkValidationResultAvailable();
        return (resultValidation.getUsernameToken());
    }

    /**
     * Each getter calls checkValidationResultAvailable first and then hands back whatever the
     * container stored for that entry.
     */
    public Document getDecryptedMessage() throws WSSE11SoapException
    {
        checkValidationResultAvailable();
        return resultValidation.getDecryptedMessage();
    }

    /**
     * Returns the certificate that handleSignature rebuilt through the certificate factory from
     * the engine's signature result.
     */
    public X509Certificate getCertificate()
    {
        checkValidationResultAvailable();
        return resultValidation.getCertificate();
    }

    public ArrayList<WSDataRef> getSignedUris()
    {
        checkValidationResultAvailable();
        return resultValidation.getSignedUris();
    }

    /**
     * Returns the raw bytes stored by handleSignatureConfirmation, not the Base64 text used in the
     * comparison.
     */
    public byte[] getSignatureConfirmationValue()
    {
        checkValidationResultAvailable();
        return resultValidation.getSignatureConfirmationValue();
    }

    public List<SAMLAssertionDataStructure> getSAML2Assertions()
    {
        checkValidationResultAvailable();
        return resultValidation.getSAML2Assertions();
    }

    /**
     * Filled only when signature confirmation was enabled, because only handleSignature with its
     * flag set builds this element.
     */
    public Element getSignatureConfirmation()
    {
        checkValidationResultAvailable();
        return resultValidation.getSignatureConfirmation();
    }

    /**
     * Returns the list built by handleTimestamps; that handler stores it only when at least one
     * timestamp result exists.
     */
    public List<TimestampDataStructure> getTimstamps()
    {
        checkValidationResultAvailable();
        return resultValidation.getTimstamps();
    }

    /**
     * Guards all getters: calling one before an instance validate has stored a result throws
     * IllegalStateException rather than returning null.
     */
    protected void checkValidationResultAvailable()
    {
        if (resultValidation == null)
        {
            throw new IllegalStateException("There is no validation result! Run validation before trying to get result information!");
        }
    }

    /**
     * Validate the security header of a SOAP document
     * <p/>
     * This method calls WSS4J to process the security header.
     *
     * @return WSSE11SoapSecurityValidatorResultContainer
     * @throws Exception
     */
    public static WSSE11SoapSecurityValidatorResultContainer validateSoapSecurityHeader(Document soap, Crypto cryptoSignatureValidation, Crypto cryptoDecryption) throws Exception
    {

        // The actor argument is null, so the header is looked up without an actor; if none is
        // found the Element overload throws.
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);
        return validateSoapSecurityHeader(securityHeader, cryptoSignatureValidation, cryptoDecryption);

    }

    public static WSSE11SoapSecurityValidatorResultContainer validateSoapSecurityHeader(Element securityHeader, WSSConfig config, RequestData rd) throws Exception
    {

        // This check sits outside the try block, so a missing header surfaces as a raw
        // WSSecurityException rather than as a WSSE11SoapException.
        if (securityHeader == null)
        {
            throw new WSSecurityException(WSSecurityException.ErrorCode.SECURITY_TOKEN_UNAVAILABLE);
        }

        WSSE11SoapSecurityValidatorResultContainer resultContainer = null;

        // Create and configure the engine
        WSSecurityEngine engine = new WSSecurityEngine();
        engine.setWssConfig(config);

        // Process the message
        WSHandlerResult wsseResults = null;

        try
        {
            // Verification, decryption and token processing all happen inside this call; every
            // handler later only reads the results it produced.
            wsseResults = engine.processSecurityHeader(securityHeader, rd);

            if (wsseResults == null)
            {
                throw new WSSE11SoapException("No WSSE Security Results found");
            }

            // We will keep a reference to the document and the security header in case we want to get them
            resultContainer = new WSSE11SoapSecurityValidatorResultContainer(wsseResults);
            // The owner document is stored so that handleSignature can create the
            // SignatureConfirmation element in the same document.
            Document parentDocument = securityHeader.getOwnerDocument();
            if (parentDocument != null)
            {
                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SOAP_DOCUMENT, securityHeader.getOwnerDocument());
            }
            resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SECURITY_HEADER, securityHeader);

        }
        catch (WSSecurityException e)
        {
            // Engine failures are wrapped so callers see WSSE11SoapException with the original as
            // its cause.
            throw new WSSE11SoapException("Problems verifying the security header of the message", e);
        }

        return resultContainer;
    }

    public static WSSE11SoapSecurityValidatorResultContainer validateSoapSecurityHeader(Element securityHeader, Crypto cryptoSignatureValidation, Crypto cryptoDecryption) throws Exception
    {

        // Register the local SAML token processor for SAML 2.0 and SAML 1.0 assertions
        WSSConfig config = WSSConfig.getNewInstance();

        // A new WSSConfig is made on each call, so registering LocalSAMLTokenProcessor for the
        // SAML 2.0 and 1.0 Assertion names affects only this validation.
        config.setProcessor(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"), LocalSAMLTokenProcessor.class);
        config.setProcessor(SAML_TOKEN, LocalSAMLTokenProcessor.class);

        RequestData rd = new RequestData();

        // Shared replay caches for nonces, timestamps and one-time-use SAML assertions
        rd.setNonceReplayCache(noncecache);
        rd.setTimestampReplayCache(tscache);
        rd.setSamlOneTimeUseReplayCache(samlcache);

        // With this set, WSS4J checks the subject confirmation of SAML assertions as part of
        // processing the header.
        rd.setValidateSamlSubjectConfirmation(true);

        // BSP compliance stays enforced
        rd.setDisableBSPEnforcement(false);

        // Crypto for signature verification and for decryption
        rd.setSigVerCrypto(cryptoSignatureValidation);
        rd.setDecCrypto(cryptoDecryption);

        // No actor is set, so the engine processes the header without an actor or role
        // restriction.
        rd.setActor(null);

        return validateSoapSecurityHeader(securityHeader, config, rd);

    }

    /**
     * Null document and empty XPath are passed on; handleSignatureConfirmation only uses them when
     * confirmation results exist.
     */
    public static WSSE11SoapSecurityValidatorResultContainer handleResults(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        return handleResults(resultContainer, null, "");

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleResults(WSSE11SoapSecurityValidatorResultContainer resultContainer, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {

        // Handlers run in this order and each throws straight out, so a mismatch in signature
        // confirmation or a second username token stops the run after the earlier handlers have
        // already filled the container.
        handleSamlAssertions(resultContainer);
        handleTimestamps(resultContainer);
        handleSignature(resultContainer);
        handleEncryption(resultContainer);
        handleSignatureConfirmation(resultContainer, documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation);
        handleUsernameToken(resultContainer);
        return resultContainer;
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, KeyStore trustStoreValidation, KeyStore keyStoreDecryption, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {
        // A Merlin is built only for a non-null store; a null store leaves that crypto null and it
        // is passed on as null.
        Merlin cryptoSignatureValidation = null;
        Merlin cryptoDecryption = null;

        if (trustStoreValidation != null)
        {
            cryptoSignatureValidation = new Merlin();
            cryptoSignatureValidation.setTrustStore(trustStoreValidation);
        }
        if (keyStoreDecryption != null)
        {
            cryptoDecryption = new Merlin();
            cryptoDecryption.setKeyStore(keyStoreDecryption);
        }

        // The trust store backs signature verification and the key store backs decryption, and the
        // two can be different stores.
        WSSE11SoapSecurityValidatorResultContainer resultContainer = validateSoapSecurityHeader(securityHeader, cryptoSignatureValidation, cryptoDecryption);

        handleResults(resultContainer, documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation);

        return resultContainer;
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Document soap, KeyStore trustStoreValidation, KeyStore keyStoreDecryption, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {
        // Finds the header the same way as validateSoapSecurityHeader and then runs the full
        // validation including handleResults.
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);
        return (validate(securityHeader, trustStoreValidation, keyStoreDecryption, documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, KeyStore trustStoreValidation, KeyStore keyStoreDecryption) throws Exception
    {
        // Passes a null XPath here, while the Crypto overloads pass an empty string.
        return (validate(securityHeader, trustStoreValidation, keyStoreDecryption, null, null));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Document soap, KeyStore trustStoreValidation, KeyStore keyStoreDecryption) throws Exception
    {
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);
        return (validate(securityHeader, trustStoreValidation, keyStoreDecryption));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Document soap, Crypto cryptoSignatureValidation, Crypto cryptoDecryption) throws Exception
    {
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);
        return (validate(securityHeader, cryptoSignatureValidation, cryptoDecryption));
    }

    /**
     * With an array argument this call resolves to the X509Certificate[] overload, which builds a
     * FakeCrypto for both roles.
     */
    public static WSSE11SoapSecurityValidatorResultContainer validate(Document soap, X509Certificate[] cert, PrivateKey key) throws Exception
    {
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);
        return (validate(securityHeader, cert, key));
    }

    /**
     * Validate the security header and handle all results.
     *
     * @param securityHeader
     * @param cryptoSignatureValidation
     * @param cryptoDecryption
     * @param documentSoapMessageSignatureConfirmation
     * @param xPathSignatureConfirmation
     * @return WSSE11SoapSecurityValidatorResultContainer
     * @throws Exception
     */
    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, Crypto cryptoSignatureValidation, Crypto cryptoDecryption, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {

        // Header processing and result handling run in one call, so a caller gets a container that
        // has already been through all six handlers.
        WSSE11SoapSecurityValidatorResultContainer resultContainer = validateSoapSecurityHeader(securityHeader, cryptoSignatureValidation, cryptoDecryption);

        handleResults(resultContainer, documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation);

        return resultContainer;
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Document soap, Crypto cryptoSignatureValidation, Crypto cryptoDecryption, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {
        Element securityHeader = WSSecurityUtil.getSecurityHeader(soap, null);

        return (validate(securityHeader, cryptoSignatureValidation, cryptoDecryption, documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, Crypto cryptoSignatureValidation, Crypto cryptoDecryption) throws Exception
    {

        // No confirmation document is given; if the message carries signature confirmation
        // results, the XPath step runs with a null document.
        return (validate(securityHeader, cryptoSignatureValidation, cryptoDecryption, null, ""));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, X509Certificate[] certs, PrivateKey key) throws Exception
    {
        // Simple crypto implementation built directly from the private key and the certificates
        FakeCrypto crypto = new FakeCrypto();
        // The whole array goes to the crypto, unlike the instance validate, which passes only the
        // first certificate.
        crypto.setX509Certificates(certs);
        crypto.setPrivakeKey(key);

        return (validate(securityHeader, crypto, crypto, null, ""));
    }

    public static WSSE11SoapSecurityValidatorResultContainer validate(Element securityHeader, X509Certificate cert, PrivateKey key) throws Exception
    {
        // Simple crypto implementation built directly from the private key and the certificate
        FakeCrypto crypto = new FakeCrypto();
        crypto.setX509Certificate(cert);
        crypto.setPrivakeKey(key);

        return (validate(securityHeader, crypto, crypto, null, ""));
    }

    /**
     * Runs the engine but only the signature handler, so the container lacks the SAML, timestamp,
     * encryption, confirmation and username entries that handleResults would add.
     */
    public static WSSE11SoapSecurityValidatorResultContainer validateSignature(Element securityHeader, Crypto cryptoSignatureValidation, Crypto cryptoDecryption) throws Exception
    {

        WSSE11SoapSecurityValidatorResultContainer resultContainer = validateSoapSecurityHeader(securityHeader, cryptoSignatureValidation, cryptoDecryption);

        handleSignature(resultContainer);

        return resultContainer;
    }

    public static WSSE11SoapSecurityValidatorResultContainer handleSignature(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        // Confirmation is off here, so only the certificate and signed URIs are stored.
        return handleSignature(resultContainer, false);

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleSignature(WSSE11SoapSecurityValidatorResultContainer resultContainer, boolean enableSignatureConfirmation) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSignature: start");
        }

        // Signature action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(2);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-ST_SIGNED: " + actionResults);
            LOGGER.debug("ActionResults-ST_SIGNED-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        // Loops over the list returned for the signature action; an empty list stores nothing.
        for (int j = 0; j < actionResults.size(); j++)
        {

            WSSecurityEngineResult temp = actionResults.get(j);

            Object signatureMethod = temp.get(WSSecurityEngineResult.TAG_SIGNATURE_METHOD);

            if (LOGGER.isDebugEnabled())
            {
                // Inside the debug branch this calls getClass on the signature method, so a result
                // without one fails only when debug logging is enabled.
                LOGGER.debug("TAG_SIGNATURE_METHOD: " + signatureMethod.getClass().getName());
            }

            // Store certificate
            Object cert = temp.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);
            if (cert != null)
            {

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("x509-certificate: " + cert.getClass().getName());
                }

                byte[] bytesCertificate = null;

                // X509CertificateObject already implements X509Certificate, so the second test
                // covers both; other certificate types leave bytesCertificate null and store
                // nothing.
                if (cert instanceof X509CertificateObject || cert instanceof X509Certificate)
                {
                    X509Certificate tCert = (X509Certificate) cert;
                    bytesCertificate = tCert.getEncoded();
                }

                if (bytesCertificate != null)
                {
                    // Re-create the certificate through the standard certificate factory
                    CertificateFactory certificateFactory = getCertificateFactory();
                    // Encoding and regenerating through the standard X.509 factory gives a
                    // certificate from the default provider in place of the engine's object.
                    X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytesCertificate));

                    if (certificate != null)
                    {
                        resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_CERTIFICATE, certificate);
                    }
                }
            }

            // Store the ID's of the signed data elements
            Object dataRefUris = temp.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);

            // Unchecked cast: a value that is not an ArrayList throws ClassCastException here.
            ArrayList<WSDataRef> uris = (ArrayList<WSDataRef>) dataRefUris;

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("data-ref-uris: " + uris);
                LOGGER.debug("data-ref-uris-size: " + ((uris != null) ? uris.size() : "NULL"));
            }

            // Only a non-null, non-empty list is stored, so a signature that references no data
            // leaves any earlier URI entry untouched.
            if (uris != null)
            {
                if (!uris.isEmpty())
                {
                    resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SIGNED_URIS, uris);
                }
            }

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("enableSignatureConfirmation: " + enableSignatureConfirmation);
            }

            if (enableSignatureConfirmation)
            {

                byte[] signatureValue = (byte[]) temp.get(WSSecurityEngineResult.TAG_SIGNATURE_VALUE);
                // The document comes from the entry added by validateSoapSecurityHeader; the new
                // element is created in that document.
                Document documentSoap = (Document) resultContainer.getResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SOAP_DOCUMENT);
                SignatureConfirmation conf = new SignatureConfirmation(documentSoap, signatureValue);
                conf.addWSUNamespace();
                // The ID is "SC-" followed by the 36-character text of a random UUID, so each
                // confirmation element gets a fresh ID.
                conf.setID("SC-" + UUID.randomUUID().toString());
                Element sigConf = conf.getElement();

                // The element is only stored in the container; this method does not insert it into
                // any header.
                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION, sigConf);

            }

        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSignature: end");
        }

        return resultContainer;

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleTimestamps(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleTimestamps: start");
        }

        // Timestamp action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(32);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-TS: " + actionResults);
            LOGGER.debug("ActionResults-TS-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        List<TimestampDataStructure> timestampList = new LinkedList<TimestampDataStructure>();

        // Each timestamp result yields one TimestampDataStructure, in the order the engine
        // returned them.
        for (int j = 0; j < actionResults.size(); j++)
        {
            WSSecurityEngineResult temp = actionResults.get(j);
            Timestamp ts = (Timestamp) temp.get(WSSecurityEngineResult.TAG_TIMESTAMP);

            TimestampDataStructure t = new TimestampDataStructure();
            // The timestamp element serves both as the sole custom element and as the element
            // itself.
            t.setCustomElements(Arrays.asList(new Element[]{ts.getElement()}));
            t.setElement(ts.getElement());
            t.setCreated(ts.getCreated());
            t.setExpires(ts.getExpires());

            timestampList.add(t);

        }
        // The list is never null at this point; the isEmpty test is what keeps an empty list out
        // of the container.
        if (timestampList != null)
        {
            if (!timestampList.isEmpty())
            {

                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_TIMESTAMPS, timestampList);

            }
        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleTimestamps: end");
        }

        return resultContainer;

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleSamlAssertions(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSamlAssertions: start");
        }

        // Signed SAML token action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(16);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-ST_SIGNED: " + actionResults);
            LOGGER.debug("ActionResults-ST_SIGNED-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        List<SAMLAssertionDataStructure> samlAssertionList = new LinkedList<SAMLAssertionDataStructure>();

        // Each SAML result is copied into a SAMLAssertionDataStructure holding the wrapper's SAML
        // 2 object, its element and its ID.
        for (int j = 0; j < actionResults.size(); j++)
        {
            WSSecurityEngineResult temp = actionResults.get(j);

            // Unchecked cast: the engine result must hold a SamlAssertionWrapper under this tag.
            SamlAssertionWrapper receivedAssertion = (SamlAssertionWrapper) temp.get(WSSecurityEngineResult.TAG_SAML_ASSERTION);

            SAMLAssertionDataStructure sds = new SAMLAssertionDataStructure();

            // The native SAML 2 Assertion data structure
            sds.setAssertion(receivedAssertion.getSaml2());
            // The assertion element as received
            sds.setAssertionElement(receivedAssertion.getElement());
            // The ID of the assertion
            sds.setID(receivedAssertion.getId());
            samlAssertionList.add(sds);

        }
        // Stored only when at least one assertion was found, so getSAML2Assertions returns
        // whatever the container holds for a missing entry.
        if (samlAssertionList != null)
        {
            if (!samlAssertionList.isEmpty())
            {

                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SAML2_ASSERTIONS, samlAssertionList);

            }
        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSamlAssertions: end");
        }

        return resultContainer;

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleEncryption(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleEncryption: start");
        }

        // Encryption action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(4);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-ENCR: " + actionResults);
            LOGGER.debug("ActionResults-ENCR-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        // The loop records only whether decryption happened; one or ten encryption results both
        // leave the same true flag.
        for (int j = 0; j < actionResults.size(); j++)
        {

            boolean wasEncrypted = true;

            resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_ENCRYPTED, wasEncrypted);

        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleEncryption: end");
        }

        return resultContainer;

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleSignatureConfirmation(WSSE11SoapSecurityValidatorResultContainer resultContainer, Document documentSoapMessageSignatureConfirmation, String xPathSignatureConfirmation) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSignatureConfirmation: start");
        }

        // Signature confirmation action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(128);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-SC: " + actionResults);
            LOGGER.debug("ActionResults-SC-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        for (int j = 0; j < actionResults.size(); j++)
        {

            // Each confirmation result is checked on its own against the same XPath value, so two
            // results with different values cannot both pass.
            WSSecurityEngineResult temp = actionResults.get(j);

            SignatureConfirmation conf = (SignatureConfirmation) temp.get(WSSecurityEngineResult.TAG_SIGNATURE_CONFIRMATION);

            // Returns the raw signature value (bytes)
            byte[] sigConfirmationValue = conf.getSignatureValue();

            // Base64 text of the received value is what the XPath result must equal; for example,
            // received bytes encoding to "qrs=" pass only if the query returns exactly "qrs=".
            String sigConfirmationValueBase64Encoded = Base64.encode(sigConfirmationValue);

            if (conf != null)
            {
                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_SIGNATURE_CONFIRMATION_VALUE, sigConfirmationValue);
            }

            if (LOGGER.isDebugEnabled())
            {
                if (sigConfirmationValueBase64Encoded != null)
                {
                    LOGGER.debug("handleSignatureConfirmation-sigConfirmationValueBase64Encoded: " + sigConfirmationValueBase64Encoded);
                }
                else
                {
                    LOGGER.debug("handleSignatureConfirmation-sigConfirmationValueBase64Encoded: NULL");
                }
            }

            XmlQuery query = new XmlQuery();

            try
            {
                // The query result is cast to String, so an expression that yields a node or
                // another type fails with ClassCastException.
                String value = (String) query.doXPathQuery(documentSoapMessageSignatureConfirmation, xPathSignatureConfirmation);
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("handleSignatureConfirmation-value: " + value);
                }

                // Comparison is exact string equality with no trimming, so surrounding whitespace
                // in the selected value causes a mismatch.
                if (!value.equals(sigConfirmationValueBase64Encoded))
                {
                    throw new WSSE11SoapException("The signature confirmation:  " + value + " (original is: " + sigConfirmationValueBase64Encoded + ") does not coincide");
                }
            }
            catch (XPathExpressionException e)
            {
                // An invalid expression becomes an unchecked IllegalStateException rather than a
                // validation failure.
                throw new IllegalStateException(e);
            }

        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleSignatureConfirmation: end");
        }

        return resultContainer;

    }

    public static WSSE11SoapSecurityValidatorResultContainer handleUsernameToken(WSSE11SoapSecurityValidatorResultContainer resultContainer) throws Exception
    {

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleUsernameToken: start");
        }

        // Username token action results
        List<WSSecurityEngineResult> actionResults = resultContainer.getActionResults(1);

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("ActionResults-UT: " + actionResults);
            LOGGER.debug("ActionResults-UT-size: " + ((actionResults != null) ? actionResults.size() : "NULL"));
        }

        for (int j = 0; j < actionResults.size(); j++)
        {

            // With zero results the loop never runs; with two or more it throws on the first pass,
            // before any token is stored.
            if (actionResults.size() != 1)
            {
                // Throw an exception as more that one user security tokens found
                throw (new WSSE11SoapException("More than one username security token found"));
            }

            WSSecurityEngineResult temp = actionResults.get(j);

            // The token is stored only when present, so one result without a token leaves
            // getUsernameToken returning whatever the container holds for a missing entry.
            UsernameToken usernameToken = (UsernameToken) temp.get(WSSecurityEngineResult.TAG_USERNAME_TOKEN);
            if (usernameToken != null)
            {
                resultContainer.addResultObject(WSSE11SoapSecurityValidatorResultContainer.RESULT_OBJECT_ENTRY_USERNAME_TOKEN, usernameToken);
            }

            if (LOGGER.isDebugEnabled())
            {
                if (usernameToken != null)
                {
                    LOGGER.debug("handleUsernameToken-Name: " + usernameToken.getName());
                    // Only the presence of a password is logged, never its value.
                    LOGGER.debug("handleUsernameToken-Password: " + ((usernameToken.getPassword() != null) ? "****" : "NULL"));
                    LOGGER.debug("handleUsernameToken-PasswordsAreEncoded: " + usernameToken.getPasswordsAreEncoded());
                }
                else
                {
                    LOGGER.debug("handleUsernameToken-UsernameToken: NULL");
                }
            }

        }

        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("handleUsernameToken: end");
        }

        return resultContainer;

    }

    /**
     * The factory is created on first use and the same instance is reused by all later
     * handleSignature calls.
     */
    protected static CertificateFactory getCertificateFactory() throws CertificateException
    {
        // Only "X.509" is requested, so an environment without that certificate type fails here
        // with CertificateException.
        if (certificateFactory == null)
        {
            certificateFactory = CertificateFactory.getInstance(CERTIFICATE_FACTORY_TYPE_DEFAULT);
        }
        return certificateFactory;
    }


}
