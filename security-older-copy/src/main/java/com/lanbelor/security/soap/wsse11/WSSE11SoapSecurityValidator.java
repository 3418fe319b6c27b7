/*
 * Checks the WS-Security header of a SOAP DOM with WSS4J and keeps what the processing yields.
 * This covers signed SAML assertions, timestamps, the signing certificate, the signed references,
 * the username token, whether decryption occurred, and signature confirmation data. The caller
 * passes the document to the constructor and may enable signature confirmation. If it expects
 * confirmations back, it also supplies the reply document through setSoapSignatureConfirmation and
 * sets xpath_sc. It then calls a verifySecurityHeader overload and reads the getters. All
 * overloads reach the (CallbackHandler, Crypto) form, which configures the engine and hands its
 * results to handleResults. getSAML2AssertionsBypassingHeaderValidation reads assertions from the
 * DOM without running the engine.
 */
package com.lanbelor.security.soap.wsse11;

import com.lanbelor.security.certificate.CertificateReader;
import com.lanbelor.security.soap.FakeCrypto;
import com.lanbelor.security.soap.wsse11.saml.processor.LocalSAMLTokenProcessor;
import com.lanbelor.xml.xpath.XmlQuery;

import java.io.ByteArrayInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.saml.SamlAssertionWrapper;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.WSSConfig;
import org.apache.wss4j.dom.WSSecurityEngine;
import org.apache.wss4j.dom.WSSecurityEngineResult;
import org.apache.wss4j.dom.message.token.SignatureConfirmation;
import org.apache.wss4j.dom.message.token.Timestamp;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.X509CertificateObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.security.x509.X509CertImpl;

public class WSSE11SoapSecurityValidator {
 private Document soap;
 private List<SAMLAssertionDataStructure> samlAssertionList = new LinkedList<SAMLAssertionDataStructure>();
 private List<TimestampDataStructure> timestampList = new LinkedList<TimestampDataStructure>();
 private UsernameToken usernameToken;
 /**
  * Set when any encryption result is present, and required by getDecryptedMessage.
  */
 private boolean wasEncrypted = false;
 private X509Certificate certificate;
 /**
  * Data references of the last signature result handled. Each signature result overwrites this
  * field.
  */
 private ArrayList<WSDataRef> signedUris;
 private boolean enableSignatureConfirmation = false;

 /**
  * Confirmation element built from the received signature value. It is created in the soap
  * document but never appended by this class.
  */
 private Element sigConf;
 private byte[] sigConfirmationValue;
 /**
  * Document and XPath expression that give the expected base64 value for each received
  * SignatureConfirmation. Both must be set before verification if confirmations arrive.
  */
 private Document scSoapMessage;
 public String xpath_sc = "";

 public WSSE11SoapSecurityValidator(Document message) throws WSSE11SoapException {
  if (message == null) {
   throw new WSSE11SoapException("No envelope was passed for validation");
  }

  this.soap = message;
 }

 public void enableSignatureConfirmation() {
  this.enableSignatureConfirmation = true;
 }

 public void verifySecurityHeader() throws WSSE11SoapException {
  // Runs the engine with no callback handler and no Crypto.
  this.verifySecurityHeader(null, null);
 }

 /**
  * Only cert[0] is used, so the array must be non-null and non-empty. The FakeCrypto then trusts
  * that certificate alone and returns the given key.
  */
 public void verifySecurityHeader(X509Certificate cert[], PrivateKey key, CallbackHandler cb) throws WSSE11SoapException {
  FakeCrypto crypto = new FakeCrypto();
  crypto.setX509Certificate(cert[0]);
  crypto.setPrivakeKey(key);
  this.verifySecurityHeader(cb, crypto);
 }

 public void verifySecurityHeader(CallbackHandler cb, Crypto crypto) throws WSSE11SoapException {
  // A fresh configuration is built on every call, so enableSignatureConfirmation has to be called
  // first to take effect.
  WSSConfig config = WSSConfig.getNewInstance();
  if (enableSignatureConfirmation) {
   config.setEnableSignatureConfirmation(true);
  }

  // SAML 2 Assertion elements and SAML tokens are both routed to LocalSAMLTokenProcessor, and
  // signature trust is judged by SpiritSignatureTrustValidator.
  config.setProcessor(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"), LocalSAMLTokenProcessor.class);
  config.setProcessor(WSSecurityEngine.SAML_TOKEN, LocalSAMLTokenProcessor.class);

  config.setValidator(WSSecurityEngine.SIGNATURE, SpiritSignatureTrustValidator.class);
  WSSecurityEngine engine = new WSSecurityEngine();
  engine.setWssConfig(config);

  List<WSSecurityEngineResult> wsseResults;
  try {
   // The null actor processes the header that has no actor. A null result, meaning no matching
   // security header, is turned into an exception, and so is any WSSecurityException.
   wsseResults = engine.processSecurityHeader(this.soap, null, cb, crypto);
   if (wsseResults == null) {
    throw new WSSE11SoapException("No WSSE Security Results found");
   }
   handleResults(wsseResults);
  } catch (WSSecurityException e) {
   throw new WSSE11SoapException("Problems verifying the security header of the message", e);
  }
 }

 /**
  * Results are grouped by action in a fixed order: signed SAML, timestamps, signatures,
  * encryption, signature confirmations and the username token. Each group appends to, or
  * overwrites, the fields read by the getters.
  */
 private void handleResults(List<WSSecurityEngineResult> wsseResults) throws WSSE11SoapException {
  List<WSSecurityEngineResult> actionResult;

  // Only signed assertions are collected. Assertion results of any other action are left out.
  actionResult = fetchActionResult(wsseResults, WSConstants.ST_SIGNED);
  int size = actionResult.size();

  for (int j = 0; j < size; j++) {
   WSSecurityEngineResult temp = (WSSecurityEngineResult) actionResult.get(j);
   SamlAssertionWrapper receivedAssertion = (SamlAssertionWrapper) temp.get(WSSecurityEngineResult.TAG_SAML_ASSERTION);
   SAMLAssertionDataStructure sds = new SAMLAssertionDataStructure();
   sds.setAssertion(receivedAssertion.getSaml2());
   sds.setAssertionElement(receivedAssertion.getElement());
   sds.setID(receivedAssertion.getId());
   samlAssertionList.add(sds);
  }

  actionResult = fetchActionResult(wsseResults, WSConstants.TS);
  size = actionResult.size();

  for (int j = 0; j < size; j++) {
   WSSecurityEngineResult temp = (WSSecurityEngineResult) actionResult.get(j);
   Timestamp ts = (Timestamp) temp.get(WSSecurityEngineResult.TAG_TIMESTAMP);
   TimestampDataStructure t = new TimestampDataStructure();
   t.setCustomElements(ts.getCustomElements());
   t.setElement(ts.getElement());
   t.setCreated(ts.getCreated());
   t.setExpires(ts.getExpires());
   timestampList.add(t);

  }

  //SIGNATURE TIME
  actionResult = fetchActionResult(wsseResults, WSConstants.SIGN);
  size = actionResult.size();

  for (int j = 0; j < size; j++) {
   WSSecurityEngineResult temp = (WSSecurityEngineResult) actionResult.get(j);
   Object value = temp.get(WSSecurityEngineResult.TAG_SIGNATURE_METHOD);
   System.out.println(value.getClass().getName());

   Object cert = temp.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);

   // Whichever class the engine produced, the stored certificate is re-read from its encoded
   // bytes. Anything that is not an X509Certificate leaves the field unchanged.
   if (cert != null) {

    System.out.println(cert.getClass().getName());

    /**
     * Re-read the signing certificate through its encoded form, whichever provider created it
     */
    if (cert instanceof org.bouncycastle.jce.provider.X509CertificateObject) {
     try {
      X509CertificateObject tCert = (X509CertificateObject) cert;
      this.certificate = CertificateReader.readX509(new ByteArrayInputStream(tCert.getEncoded()));
     } catch (Exception e) {
      throw new WSSE11SoapException(e);
     }
    } else
     if (cert instanceof sun.security.x509.X509CertImpl) {
      sun.security.x509.X509CertImpl tCert = (sun.security.x509.X509CertImpl) cert;
      try {
       this.certificate = CertificateReader.readX509(new ByteArrayInputStream(tCert.getEncoded()));
      } catch (Exception e) {
       throw new WSSE11SoapException(e);
      }
     } else
      if (cert instanceof X509Certificate) {
       try {
        this.certificate = CertificateReader.readX509(new ByteArrayInputStream(((X509Certificate) cert).getEncoded()));
       } catch (Exception e) {
        throw new WSSE11SoapException(e);
       }
      }
   }

   value = temp.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
   ArrayList<WSDataRef> uris = (ArrayList<WSDataRef>) value;

   /**
    * At this moment the signature is already verified by the WSS4J
    */
   this.signedUris = uris;

   /**
    * Build the SignatureConfirmation from the received signature value
    */
   if (this.enableSignatureConfirmation) {

    // A new confirmation with a random "SC-" UUID Id is built for each signature, and the last one
    // is kept.
    byte[] signatureValue = (byte[]) temp.get(WSSecurityEngineResult.TAG_SIGNATURE_VALUE);
    SignatureConfirmation conf = new SignatureConfirmation(this.soap, signatureValue);
    conf.addWSUNamespace();
    conf.setID("SC-" + UUID.randomUUID().toString());
    this.sigConf = conf.getElement();

   }
  }
  //ENCRYPTION TIME
  actionResult = fetchActionResult(wsseResults, WSConstants.ENCR);
  size = actionResult.size();

  // Runs only when at least one encryption result exists, and only sets the flag.
  for (int j = 0; j < size; j++) {
   this.wasEncrypted = true;
  }

  actionResult = fetchActionResult(wsseResults, WSConstants.SC);
  size = actionResult.size();
  // Each received confirmation must match the string found by xpath_sc in scSoapMessage. For
  // example, if the XPath yields "abc=" and the base64 of the value is "abc=", the check passes,
  // and any other string throws.
  for (int j = 0; j < size; j++) {
   WSSecurityEngineResult temp = (WSSecurityEngineResult) actionResult.get(j);
   SignatureConfirmation conf = (SignatureConfirmation) temp.get(WSSecurityEngineResult.TAG_SIGNATURE_CONFIRMATION);

   this.sigConfirmationValue = conf.getSignatureValue();
   System.out.println(Base64.encode(this.sigConfirmationValue));

   XmlQuery query = new XmlQuery();

   try {
    String value = (String) query.doXPathQuery(this.scSoapMessage, this.xpath_sc);
    System.out.println(value);
    String encoded = Base64.encode(this.sigConfirmationValue);
    System.out.println(encoded);

    if (!value.equals(encoded)) {
     throw new WSSE11SoapException("The signature confirmation:  " + value + " " + "(original is: " + encoded + ") does not coincide");
    }
   } catch (XPathExpressionException e) {
    throw new WSSE11SoapException("Could not read the signature confirmation value", e);
   }
  }

  //USERNAME TOKEN TIME

  actionResult = fetchActionResult(wsseResults, WSConstants.UT);
  size = actionResult.size();
  for (int j = 0; j < size; j++) {
   // The check runs inside the loop, so two tokens fail on the first pass. With no token the loop
   // is skipped and usernameToken keeps its previous value.
   if (size != 1) {
    throw new WSSE11SoapException("More than one username security token found");
   }
   WSSecurityEngineResult temp = (WSSecurityEngineResult) actionResult.get(j);
   UsernameToken token = (UsernameToken) temp.get(WSSecurityEngineResult.TAG_USERNAME_TOKEN);
   this.usernameToken = token;
   System.out.println(token.getName());
   System.out.println(token.getPasswordsAreEncoded());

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
  * Looks for a SOAP 1.2 Header first and falls back to SOAP 1.1. Exactly one Header is required,
  * and every Assertion below it is returned in document order without any validation.
  */
 public LinkedList<Element> getSAML2AssertionsBypassingHeaderValidation() throws WSSE11SoapException {
  NodeList header = soap.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
  if (header.getLength() != 1) {
   header = soap.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
   if (header.getLength() != 1) {
    throw new WSSE11SoapException("More than 1 header found (or no header found) in the Soap Envelope???");
   }
  }

  NodeList nl = (((Element) header.item(0)).getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"));

  if (nl == null || nl.getLength() == 0) {
   throw new WSSE11SoapException("No SAML assertion found in the header");
  }
  int nl_len = nl.getLength();
  LinkedList<Element> samls = new LinkedList<Element>();

  for (int i = 0; i < nl_len; i++) {
   samls.add((Element) nl.item(i));
  }

  return samls;

 }

 /**
  * Keeps the results whose "action" entry equals the given constant. The entry is unboxed, so it
  * must be present, and an empty list comes back when nothing matches.
  */
 public static List<WSSecurityEngineResult> fetchActionResult(List<WSSecurityEngineResult> resultList, int action) {
  List<WSSecurityEngineResult> returnResult = new LinkedList<WSSecurityEngineResult>();
  for (WSSecurityEngineResult result : resultList) {
   int resultAction = (Integer) result.get("action");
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
  * Returns the document given to the constructor, and only after an encryption result was seen.
  */
 public Document getDecryptedMessage() throws WSSE11SoapException {
  if (this.wasEncrypted) {
   return this.soap;
  }
  throw new WSSE11SoapException("The document wasn't encrypted");

 }

 public X509Certificate getCertificate() {
  return this.certificate;
 }

 public ArrayList<WSDataRef> getSignedUris() {
  return this.signedUris;
 }

 public byte[] getSignatureConfirmationValue() {
  return this.sigConfirmationValue;
 }

 public void setSoapSignatureConfirmation(Document back) {
  this.scSoapMessage = back;
 }
}
