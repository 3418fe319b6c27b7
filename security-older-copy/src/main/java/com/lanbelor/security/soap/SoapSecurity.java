/*
 * Signs, encrypts, timestamps and adds tokens to SOAP envelopes held as DOM documents, validates
 * their WS-Security headers, and converts between DOM documents and SAAJ SOAPMessages. Validation
 * runs the WSS4J engine with a FakeCrypto built per call from the given certificates and an
 * optional decryption key, then copies the engine results into instance fields that the
 * get...Result methods read afterwards. Those getters therefore only have data after
 * verifySecurityHeader, and setCallback or setPrivateKeyForDecryption must be called before it.
 * Most producing methods create a WSSecHeader, insert it into the envelope, build one item into it
 * and return the envelope. Derived-key signing needs the key stored by an earlier
 * addUsernameTokenDerivedKey call, and the replay caches are static and shared by all instances.
 */
package com.lanbelor.security.soap;

import com.lanbelor.security.soap.wsse11.saml.processor.LocalSAMLTokenProcessor;
import com.lanbelor.security.utilities.MicroCacheReplayCache;
import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.xml.messaging.saaj.soap.ver1_1.SOAPMessageFactory1_1Impl;
import com.sun.xml.messaging.saaj.soap.ver1_2.SOAPMessageFactory1_2Impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.callback.CallbackHandler;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathExpressionException;

import org.apache.log4j.Logger;
import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.cache.ReplayCache;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.principal.UsernameTokenPrincipal;
import org.apache.wss4j.dom.SOAPConstants;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.WSSConfig;
import org.apache.wss4j.dom.WSSecurityEngine;
import org.apache.wss4j.dom.WSSecurityEngineResult;
import org.apache.wss4j.dom.bsp.BSPEnforcer;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.message.WSSecDKSign;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.message.WSSecSignatureConfirmation;
import org.apache.wss4j.dom.message.WSSecTimestamp;
import org.apache.wss4j.dom.message.WSSecUsernameToken;
import org.apache.wss4j.dom.message.token.Timestamp;
import org.apache.wss4j.dom.message.token.UsernameToken;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * API to sign, encrypt and validate SOAP messages.
 * It can be used in combination with Web services security
 * The stateful instances can't be reused for validation and signing
 */
public class SoapSecurity
{
	/**
	 * Monitor held around every XmlSerializer call in both workaround overloads, so across all
	 * threads at most one of those serializations runs at a time.
	 */
	private final static Object LOCK_1 = new Object() {};

	/**
	 * One entry per signature result found by verifySecurityHeader; entries accumulate over
	 * repeated verifications on the same instance.
	 */
	private List<SignatureResult> signatureResult=new LinkedList<SignatureResult>();
	/**
	 * Timestamp of the last timestamp result seen; a later result overwrites an earlier one, and
	 * the getter throws while it is null.
	 */
	private TimestampResult tsResult=null;
	/**
	 * Callback handed to the WSS4J RequestData; set through setCallback, but replaced by a
	 * FakeCallback when a decryption key is present at verification time.
	 */
	private CallbackHandler cbHandler=null;
	/**
	 * Filled from the last username token result (action 1 or 8192); the getter throws while it is
	 * null.
	 */
	private UsernameTokenResult utResult=null;
	/**
	 * Set when an encryption result is processed; getEncryptionResults throws while it is null.
	 */
	private EncryptionResults encryptionResult=null;
	/**
	 * Salt made by addUsernameTokenDerivedKey and handed out by getSaltValue.
	 */
	private byte[] salt_value;
	/**
	 * Key derived while building a salted username token; signWithDerivedKey refuses to run while
	 * it is null.
	 */
	private byte[] dKey;
	/**
	 * Decryption key from setPrivateKeyForDecryption, added to the crypto at verification.
	 */
	private PrivateKey key;
	/**
	 * wsu:Id and XPath pairs gathered from the data-ref-uris entries of every engine result; grows
	 * across verifications.
	 */
	private LinkedList<DataRefContainer> drcList=new LinkedList<DataRefContainer>();


	private static Logger logger = Logger.getLogger(SoapSecurity.class);
	/**
	 * The three replay caches are static, so nonces, timestamps and one-time SAML assertions
	 * recorded while one instance verifies a message are seen by every other instance of this
	 * class.
	 */
	private static ReplayCache noncecache=new MicroCacheReplayCache();
	private static ReplayCache samlcache=new MicroCacheReplayCache();
	private static ReplayCache tscache=new MicroCacheReplayCache();

	public SoapSecurity() {}
	
	/**
	 * Verifies with a single certificate, which the FakeCrypto serves for both signature checking
	 * and decryption.
	 */
	public void verifySecurityHeader(Document doc,X509Certificate cert) throws SoapSecurityException
	{
		FakeCrypto fakeCrypto=new FakeCrypto();
		fakeCrypto.setX509Certificate(cert);
		verifySecurityHeader(doc,fakeCrypto);
	}

	  /**
	   * Same as the single-certificate form, but the FakeCrypto is loaded with a certificate
	   * array.
	   */
	  public void verifySecurityHeader(Document doc,X509Certificate[] certs,boolean requireTrustcertificate) throws SoapSecurityException
	  {
		FakeCrypto fakeCrypto=new FakeCrypto();
		fakeCrypto.setX509Certificates(certs);
		verifySecurityHeader(doc,fakeCrypto);
	  }

	
	/**
	 * Runs the WSS4J engine over the document's security header and copies its results into this
	 * instance's fields. Any WSSecurityException from the engine is rethrown as
	 * SoapSecurityException, as is any result whose action has no branch below, so one unhandled
	 * action aborts the whole verification.
	 */
	private void verifySecurityHeader(Document doc, FakeCrypto fakeCrypto)	throws SoapSecurityException {
	    // A key set through setPrivateKeyForDecryption is added to the crypto and forces a
	    // FakeCallback, overriding any handler given to setCallback.
	    if (key!=null) {
	    	fakeCrypto.setPrivakeKey(key);
	    	cbHandler=new FakeCallback();
	   }

		
		try {

		// A fresh WSSConfig per call registers LocalSAMLTokenProcessor both for SAML 2.0 Assertion
		// elements and for the engine's SAML token QName, so both are handled by that processor
		// rather than the default one.
		WSSConfig wsConfig=WSSConfig.getNewInstance();
		wsConfig.setProcessor(new QName("urn:oasis:names:tc:SAML:2.0:assertion", "Assertion"), LocalSAMLTokenProcessor.class);
		wsConfig.setProcessor(WSSecurityEngine.SAML_TOKEN, LocalSAMLTokenProcessor.class);

		WSSecurityEngine secEngine=new WSSecurityEngine();
		secEngine.setWssConfig(wsConfig);

		// The static replay caches are attached here, and the same FakeCrypto serves signature
		// verification and decryption.
		RequestData rd=new RequestData();
		rd.setNonceReplayCache(noncecache);
		rd.setTimestampReplayCache(tscache);
		rd.setSamlOneTimeUseReplayCache(samlcache);
		rd.setCallbackHandler(cbHandler);
		rd.setSigVerCrypto(fakeCrypto);
		rd.setDecCrypto(fakeCrypto);
		
		
		// No actor: this pairs with the null passed to getSecurityHeader below, which selects the
		// security header that has no actor or role.
		rd.setActor(null);
	    
		List<WSSecurityEngineResult> wsResults = null;
		
	    wsResults = secEngine.processSecurityHeader(WSSecurityUtil.getSecurityHeader(doc, null), rd);
	    
	    // A null result list is read as a message without a security header.
	    if (wsResults==null) throw new SoapSecurityException("No security header found in the soap message");
	    
	    // Every result is scanned for a data-ref-uris entry before its action is checked, so
	    // references from any action end up in drcList.
	    for (int i = 0; i < wsResults.size(); i++) {
			WSSecurityEngineResult result=wsResults.get(i);
			Set<java.util.Map.Entry<String, Object>> set=result.entrySet();
			Iterator<java.util.Map.Entry<String, Object>> entries=set.iterator();
			while (entries.hasNext())
			{
				Map.Entry<String, Object> entry=entries.next();
				if (entry.getKey().equals("data-ref-uris"))
				{
					// The entry value is cast to a list of WSDataRef; each one contributes its
					// wsu:Id and XPath to a new DataRefContainer.
					ArrayList<WSDataRef> uris=(ArrayList<WSDataRef>) entry.getValue();
					Iterator<WSDataRef> uriIt=uris.iterator();
					while (uriIt.hasNext())
					{
						WSDataRef dtRef=uriIt.next();
						DataRefContainer drc=new DataRefContainer();
						drc.setWsuId(dtRef.getWsuId());
						drc.setXpath(dtRef.getXpath());
						drcList.add(drc);
						
					}
				}
			}
			// The action value picks the branch. Several actions are accepted without copying
			// anything, and any value with no branch ends verification; for example a result with
			// action 64 gives a message ending in ": 64".
			int action=(Integer) result.get("action");
			boolean found_result=false;
			
			// signature
			if (action==2)
			{
				// Principal, certificate and raw signature value are copied from the engine
				// result's map.
				SignatureResult sigRes=new SignatureResult();
				sigRes.setPrincipal((Principal) result.get("principal"));
				sigRes.setX509Certificate((X509Certificate) result.get("x509-certificate"));
				sigRes.setSignatureValue((byte[]) result.get("signature-value"));
				signatureResult.add(sigRes);
				found_result=true;
			}
			// timestamp
			if (action==32)
			{
				// Created and Expires are converted to Joda DateTime values; only the last
				// timestamp result survives in tsResult.
				Timestamp ts=(Timestamp) result.get("timestamp");
				TimestampResult tsRes=new TimestampResult();
				tsRes.setExpires(new DateTime(ts.getExpires()));
				tsRes.setCreated(new DateTime(ts.getCreated()));
				tsRes.setId(ts.getID());
				tsResult=tsRes;
				found_result=true;
			}
			// username token
			if (action==1)
			{
				
				// The token element is found again by a document-wide search in the WSS 1.0
				// namespace and the first match in document order is used, whichever token
				// produced this result.
				NodeList tokens=doc.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
				
				Element wsseUT=(Element) tokens.item(0);
				UsernameToken tok=new UsernameToken(wsseUT,false,new BSPEnforcer());
				
				
				
				// The principal supplies name, created time, nonce and password; the parsed token
				// element is kept alongside them.
				UsernameTokenPrincipal principal=(UsernameTokenPrincipal) result.get("principal");
				UsernameTokenResult utRes=new UsernameTokenResult();
				utRes.setName(principal.getName());
				utRes.setCreatedTime(principal.getCreatedTime());
				utRes.setNonce(principal.getNonce());
				utRes.setPassword(principal.getPassword());
				utRes.setCompleteToken(tok);
				
				
				utResult=utRes;
				found_result=true;
			}
			// binary security token
			if (action==4096)
			{
				// Binary security tokens are accepted and nothing is recorded for them.
				found_result=true;
			}
			// encryption results
			if (action==4)
			{
				
				// The result keeps the verified document itself, so callers read decrypted content
				// from doc after the engine has run.
				EncryptionResults encRes=new EncryptionResults();
				encRes.setDocument(doc);
				encryptionResult=encRes;
				found_result=true;
			}
			// SAML tokens need no further processing here
			if (action==16)
			{
				found_result=true;
			}
			// Accepted without recording anything.
			if (action==8)
			{
				found_result=true;
			}
			// username token without password
			if (action==8192)
			{
				
				// Same first-match lookup in the WSS 1.0 namespace as the action 1 branch.
				NodeList tokens=doc.getElementsByTagNameNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "UsernameToken");
				
				Element wsseUT=(Element) tokens.item(0);
				UsernameToken tok=new UsernameToken(wsseUT,false,new BSPEnforcer());
				
				
				
				// Unlike the action 1 branch, no password is copied into the result.
				UsernameTokenPrincipal principal=(UsernameTokenPrincipal) result.get("principal");
				UsernameTokenResult utRes=new UsernameTokenResult();
				utRes.setName(principal.getName());
				utRes.setCreatedTime(principal.getCreatedTime());
				utRes.setNonce(principal.getNonce());
				utRes.setCompleteToken(tok);
				
				
				utResult=utRes;
				found_result=true;
			}
			// Reached only when none of the branches above matched this result's action.
			if (!found_result)
			{
				throw new SoapSecurityException("The security token can't be processed. Some elements can't be processed: "+action);
			}
		}
	    
		}catch (WSSecurityException e) {
			throw new SoapSecurityException(e);
		}
	}
	
	/**
	 * The data reference list of the processed security results.
	 */
	public LinkedList<DataRefContainer> getDataRefUri()
	{
		// Returns the instance's own list, so it keeps growing with later verifications and
		// changes made by the caller are visible here.
		return drcList;
	}

	/**
	 * The part names the SOAP 1.2 envelope namespace, so only a SOAP 1.2 Header element matches
	 * it.
	 */
	public Document signHeader(Document envelope, X509Certificate cert,PrivateKey key) throws SoapSecurityException
	{
		return signSoapPart(envelope, cert, key, "Header", "http://www.w3.org/2003/05/soap-envelope");
	}

	/**
	 * As with signHeader, only a Body in the SOAP 1.2 namespace matches.
	 */
	public Document signBody(Document envelope, X509Certificate cert,PrivateKey key) throws SoapSecurityException
	{
		return signSoapPart(envelope, cert, key, "Body", "http://www.w3.org/2003/05/soap-envelope");
	}
	
	/**
	 * Checks the signing credentials and prepares the signature parts, but returns the envelope unchanged.
	 */
	@Deprecated
	public Document signSoapNHIN1(Document envelope, X509Certificate certificate,PrivateKey key,Assertion assertion,String element_local_name,String uri_of_the_element) throws SoapSecurityException
	{
		// The null checks run first, so a missing envelope or credential still fails with
		// SoapSecurityException.
		if (envelope==null) throw new SoapSecurityException("No envelope passed");
		if (certificate==null || key==null) throw new SoapSecurityException("No signing credentail was found");
		
		FakeCrypto fakeCrypto=new FakeCrypto();
		fakeCrypto.setX509Certificate(certificate);
		fakeCrypto.setPrivakeKey(key);

		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		
		Vector<WSEncryptionPart> parts=new Vector<WSEncryptionPart>();
		WSEncryptionPart part=new WSEncryptionPart(element_local_name,uri_of_the_element,"Content");
		parts.add(part);
		
		return envelope;
	}

	/**
	 * Signs one element's content as signSoapPart does, but through WSSecSignature_SPIRIT with the
	 * assertion's ID placed in its samlAssertionID field; a null assertion throws
	 * NullPointerException at getID, after the null checks have passed.
	 */
	public Document signSoapNHIN(Document envelope,Assertion assertion, X509Certificate certificate,PrivateKey key,String element_local_name,String uri_of_the_element) throws SoapSecurityException
	{
		if (envelope==null) throw new SoapSecurityException("No envelope passed");
		if (certificate==null || key==null) throw new SoapSecurityException("No signing credentail was found");
		
		FakeCrypto fakeCrypto=new FakeCrypto();
		fakeCrypto.setX509Certificate(certificate);
		fakeCrypto.setPrivakeKey(key);
		
		WSSecSignature_SPIRIT signer=new WSSecSignature_SPIRIT();
		signer.setX509Certificate(certificate);
		signer.samlAssertionID=assertion.getID();
		signer.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		signer.setKeyIdentifierType(1);
		
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		
		try
		{
			// A failure to insert the header surfaces here as IllegalStateException, not as the
			// SoapSecurityException that signSoapPart uses.
			wssh.insertSecurityHeader(envelope);
		} catch (org.apache.wss4j.common.ext.WSSecurityException e1)
		{
			throw new IllegalStateException(e1);
		}
		
		Vector<WSEncryptionPart> parts=new Vector<WSEncryptionPart>();
		WSEncryptionPart part=new WSEncryptionPart(element_local_name,uri_of_the_element,"Content");
		parts.add(part);
		signer.setParts(parts);
		try
		{
			// build returns the signed document, which replaces the envelope reference; the stack
			// trace is printed before the exception is wrapped.
			envelope=signer.build(envelope, fakeCrypto, wssh);
		} catch (WSSecurityException e)
		{
			e.printStackTrace();
			throw new SoapSecurityException(e);
		}
		
		return envelope;
	}

	
	
	
	/**
	 * Signs the content of the element named by local name and namespace with RSA-SHA1, using the
	 * certificate and key served through a FakeCrypto. A null envelope, certificate or key is
	 * rejected before any header is inserted.
	 */
	public Document signSoapPart(Document envelope,X509Certificate certificate,PrivateKey key,String element_local_name,String uri_of_the_element) throws SoapSecurityException
	{
		if (envelope==null) throw new SoapSecurityException("No envelope passed");
		if (certificate==null || key==null) throw new SoapSecurityException("No signing credentail was found");
		
		FakeCrypto fakeCrypto=new FakeCrypto();
		fakeCrypto.setX509Certificate(certificate);
		fakeCrypto.setPrivakeKey(key);
		
		WSSecSignature signer=new WSSecSignature();
		signer.setX509Certificate(certificate);
		
		signer.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
		signer.setKeyIdentifierType(1);
		
		// The security header is marked mustUnderstand, so receivers have to process it.
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		
		try
		{
			wssh.insertSecurityHeader(envelope);
		} catch (org.apache.wss4j.common.ext.WSSecurityException e1)
		{
			throw new SoapSecurityException(e1);
		}
		
		// Exactly one part is listed, the element matching this local name and namespace, with the
		// "Content" modifier.
		Vector<WSEncryptionPart> parts=new Vector<WSEncryptionPart>();
		WSEncryptionPart part=new WSEncryptionPart(element_local_name,uri_of_the_element,"Content");
		parts.add(part);
		signer.setParts(parts);
		try
		{
			envelope=signer.build(envelope, fakeCrypto, wssh);
		} catch (WSSecurityException e)
		{
			e.printStackTrace();
			throw new SoapSecurityException(e);
		}
		
		return envelope;
	}
	

	/**
	 * This method encrypts the SOAP 1.2 Body of an envelope. The encrypted symmetric key is sent on the wire.
	 */
	public Document encryptSoapBody(Document envelope,X509Certificate cert) throws SoapSecurityException
	{
		
		try
		{
			// A WSSecurityException from the element encryption is wrapped here, while
			// encryptSoapHeader lets it reach the caller unchanged.
			return encryptSoapElement(envelope, "http://www.w3.org/2003/05/soap-envelope", "Body", cert);
		} catch (WSSecurityException e)
		{
			throw new SoapSecurityException(e);
		} 
	}

	public Document encryptSoapHeader(Document envelope,X509Certificate cert) throws SoapSecurityException, WSSecurityException
	{
		return encryptSoapElement(envelope, "http://www.w3.org/2003/05/soap-envelope", "Header", cert);
	}
	
	
	/**
	 * Encrypts the content of the given element with AES-128-CBC; the symmetric key is
	 * transported with RSA-OAEP for the given certificate.
	 */
	public Document encryptSoapElement(Document envelope, String uri_of_the_element, String element_local_name,X509Certificate cert) throws SoapSecurityException, WSSecurityException
	{
		// The crypto holds only the recipient certificate, because wrapping the symmetric key
		// needs just the public key.
		FakeCrypto fc=new FakeCrypto();
		fc.setX509Certificate(cert);
        
		WSSecEncrypt encr=new WSSecEncrypt();
		encr.setKeyEnc("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p");
		encr.setKeyIdentifierType(1);
		encr.setSymmetricEncAlgorithm("http://www.w3.org/2001/04/xmlenc#aes128-cbc");
		
        WSSecHeader secHeader=new WSSecHeader();
        // Header insertion sits outside any try, so its WSSecurityException reaches the caller
        // unwrapped, as the throws clause allows.
        secHeader.insertSecurityHeader(envelope);
        
        try
		{
			// prepare has to run before encryptForRef: it creates the symmetric key and encrypts
			// it for the certificate.
			encr.prepare(envelope, fc);
		} catch (WSSecurityException e1)
		{
			throw new SoapSecurityException(e1);
		}
        
		Vector<WSEncryptionPart> parts=new Vector<WSEncryptionPart>();
		WSEncryptionPart part=new WSEncryptionPart(element_local_name,uri_of_the_element,"Content");
		parts.add(part);
        
        Element refs = null;
		try
		{
			// The null argument means no existing reference list is extended; the returned element
			// lists the encrypted data.
			refs = encr.encryptForRef(null, parts);
		} catch (WSSecurityException e)
		{
			throw new SoapSecurityException(e);
		}
        
        // The reference list, the EncryptedKey and the BinarySecurityToken go into the header in
        // this order of calls; because the last two prepend, the token ends up first, ahead of the
        // EncryptedKey that refers to it.
        encr.addExternalRefElement(refs, secHeader);
        encr.prependToHeader(secHeader);
        encr.prependBSTElementToHeader(secHeader);
        
        return envelope;
        
	}
	

	/**
	 * Adds a timestamp to a newly inserted security header
	 */
	public Document addTimestamp(Document envelope,int seconds_time_to_live) throws SoapSecurityException
	{
		// The time to live is in seconds, so a value of 300 puts Expires five minutes after
		// Created.
		if (envelope==null) throw new SoapSecurityException("No envelope was passed");
		
		WSSecTimestamp ts=new WSSecTimestamp();
		ts.setTimeToLive(seconds_time_to_live);
		
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		
		try
		{
			wssh.insertSecurityHeader(envelope);
		} catch (org.apache.wss4j.common.ext.WSSecurityException e1)
		{
			throw new SoapSecurityException(e1);
		}
		
		ts.build(envelope, wssh);
		return envelope;
	}
	
	
	public Document addUsernameTokenPlain(Document envelope,String username, String password) throws SoapSecurityException
	{
		// Plain-text password type, with no salt and an iteration count of zero, so no key is
		// derived.
		return addUsernameToken(envelope, username, password,"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText",null,0);
	}
	
	public Document addUsernameTokenDigest(Document envelope,String username,String password) throws SoapSecurityException
	{
		// Digest password type, again with no salt, so dKey stays untouched.
		return addUsernameToken(envelope, username, password,"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest",null,0);
	}
	
	
	public Document addUsernameTokenDerivedKey(Document envelope,String username,String password,int iteration) throws SoapSecurityException
	{
		// The salt is stored before building, so getSaltValue returns it after this call, and the
		// derived key lands in dKey for signWithDerivedKey.
		salt_value=generateSalt(false);
		return addUsernameToken(envelope, username, password,"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest",salt_value,iteration);
	}
	
	
	/**
	 * Returns 16 random bytes whose first byte is then overwritten, leaving 15 random bytes and
	 * one marker byte.
	 */
	public static byte[] generateSalt(boolean useForMac)
	{
		byte[] saltValue=null;
		try
		{
			// A failure of the random source becomes an IllegalStateException, so callers see no
			// checked exception.
			saltValue=WSSecurityUtil.generateNonce(16);
		} catch (WSSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
		// the first byte marks whether the salt is used for a MAC (1) or for encryption (2)
		if (useForMac)
		{
			saltValue[0] = 1;
		} else
		{
			saltValue[0] = 2;
		}
		return saltValue;
	}
	
	
	private Document addUsernameToken(Document envelope,String username,String password,String type,byte[] salt,int iteration) throws SoapSecurityException
	{
		
		// Created is added before any derivation and the nonce after it; the whole token is built
		// into the header at the end.
		WSSecUsernameToken token=new WSSecUsernameToken();
		token.setUserInfo(username, password);
		token.setPasswordType(type);                                                         
		token.addCreated();
		
		// Key derivation happens only when a salt is given, with the caller's iteration count;
		// getDerivedKey failures are wrapped in SoapSecurityException.
		if (salt!=null)
		{
			token.addDerivedKey(false,salt,iteration);
			try
			{
				dKey=token.getDerivedKey();
			} catch (WSSecurityException e)
			{
				throw new SoapSecurityException(e);
			}
		}
		
		token.addNonce();
		
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
	 
		try
		{
			SOAPConstants sc=WSSecurityUtil_SPIRIT.getSOAPConstants(envelope.getDocumentElement());
			Element wsseSecurity=WSSecurityUtil_SPIRIT.getSecurityHeader(envelope, null, sc);
			wssh.insertSecurityHeader(envelope);
		} catch (org.apache.wss4j.common.ext.WSSecurityException e)
		{
			throw new SoapSecurityException(e);
		}
		
		// build writes the token into the inserted security header and returns nothing used here;
		// the same envelope is returned.
		token.build(envelope, wssh);
		
		return envelope;
	}
	
	
	/**
	 * Hashes password bytes followed by salt bytes with SHA-1, then rehashes the digest until it
	 * has been applied iteration times, giving a 20-byte result. A null password or salt throws
	 * NullPointerException.
	 */
	public static byte[] generateDerivedKey(byte[] password,byte[]  salt,int iteration) throws NoSuchAlgorithmException
	{
		// Zero means the default of 100 rounds; a negative count gives a single digest, because
		// the loop below never runs.
		if (iteration==0) iteration=100;  
		byte[] pwSalt = null;
		pwSalt = new byte[salt.length + password.length];
		System.arraycopy(password, 0, pwSalt, 0, password.length);
		System.arraycopy(salt, 0, pwSalt, password.length, salt.length);
		MessageDigest sha = null;
		try
		{
			sha = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e)
		{
		  logger.debug(e);
		  throw e;
		}
		byte[] hash = sha.digest(pwSalt);
		// Example: iteration 3 gives SHA1(SHA1(SHA1(password||salt))), the first digest above plus
		// two rounds here.
		for (int i = 1; i < iteration; i++)
		{
		   hash = sha.digest(hash);
		}
		return hash;
	}
	
	public static byte[] generateDerivedKey(String password,byte[]  salt,int iteration) throws NoSuchAlgorithmException
	{
		try
		{
			// The password is taken as UTF-8 bytes; an encoding failure is reported as
			// NoSuchAlgorithmException so both overloads throw the same type.
			return generateDerivedKey(password.getBytes("UTF-8"), salt, iteration);
		} catch (UnsupportedEncodingException e)
		{
			throw new NoSuchAlgorithmException("Unable to convert password to UTF-8",e);
		}
	}
	
	@Deprecated
	public Document signWithDerivedKey(Document envelope) throws SoapSecurityException
	{
		// Requires a prior addUsernameTokenDerivedKey call on this instance; otherwise no key
		// exists.
		if (dKey==null) throw new SoapSecurityException("No derived key found");
		WSSecHeader secHeader = new WSSecHeader();
		
		WSSecDKSign sigBuilder = new WSSecDKSign();
	   
		// The derived key is used as an external key with an empty identifier, and the signature
		// is an HMAC-SHA1.
		sigBuilder.setExternalKey(dKey,new String());
		sigBuilder.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
		
        try
		{
			Document signedDoc = sigBuilder.build(envelope,  secHeader);
			return signedDoc;
		} catch (Exception e)
		{
          // Any failure during build, checked or not, is wrapped in SoapSecurityException.
          throw new SoapSecurityException(e);
		}
	}
	
	
	public Document addSamlToken(Document envelope, Assertion assertion) throws SoapSecurityException
	{
		// The SAML 2.0 assertion is written into the envelope by WSSecSAML2Token_SPIRIT, into the
		// security header inserted below.
		WSSecSAML2Token_SPIRIT saml2token=new WSSecSAML2Token_SPIRIT();
		
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		
		try
		{
			wssh.insertSecurityHeader(envelope);
		} catch (org.apache.wss4j.common.ext.WSSecurityException e)
		{
			throw new SoapSecurityException(e);
		}
		saml2token.build(envelope, assertion, wssh);
		return envelope;
	}
	
	
	/**
	 * Returns the first direct child element named Security in either the WSS 1.0 or the WSS 1.1
	 * namespace, or null when there is none.
	 */
	private Element checkHeader(NodeList nlChildrenHeader)
	{
		//searching for SecurityHeader
	    
	    Element wsseHeader=null;
		for (int j = 0; j < nlChildrenHeader.getLength(); j++)
		{
			Node item=nlChildrenHeader.item(j);
			logger.debug(item.getLocalName()+":"+item.getNamespaceURI());
			logger.debug("Security:"+"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
		    // The node type is tested first so that text and comment nodes, which have no local
		    // name, are skipped before equals is called.
		    if (item.getNodeType()==Node.ELEMENT_NODE && item.getLocalName().equals("Security") && item.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"))
		    {
		    	wsseHeader=(Element)item;
		    	break;
		    }
		    //also support WSS 1.1
		    if (item.getNodeType()==Node.ELEMENT_NODE && item.getLocalName().equals("Security") && item.getNamespaceURI().equals("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd"))
		    {
		    	wsseHeader=(Element)item;
		    	break;
		    }
		}
		return wsseHeader;
	}

    /**
     * Collects the SAML 2.0 Assertion elements that are direct children of the security header and
     * returns null, not an empty list, when there are none.
     */
    private List<Element> loopOver(Element wsseHeader) throws SoapSecurityException
	{
    	//searching for SAML Assertion
    	//checking for the correct namespace instead of a string name
		NodeList nlSecurityChildrenHeader=wsseHeader.getChildNodes();
		
		int childrenSecurityHeaderSize=nlSecurityChildrenHeader.getLength();
		
		LinkedList<Element> nl=new LinkedList<Element>();
		
		
	    for (int i=0;i<childrenSecurityHeaderSize;i++)
	    {
	      Node node=nlSecurityChildrenHeader.item(i);
	      logger.debug(node.getLocalName());
	      if (node.getNodeType()==Node.ELEMENT_NODE && node.getNamespaceURI().equals("urn:oasis:names:tc:SAML:2.0:assertion") && node.getLocalName().equals("Assertion"))
	      {
	    	 nl.add((Element) node);
	      }
	    }
	    
	    if (nl.size()==0) return null;
	    return nl;
          	    
	}
	
	
	/**
	 * Retrieves a list of SAML2 assertions
	 * @param header
	 * @throws SoapSecurityException
	 */
	public List<Element> getSAML2Assertions(SOAPHeader header) throws SoapSecurityException
	{
		// Each step can yield null: no header, no Security element, or no assertions, so callers
		// must check for null rather than for an empty list.
		if (header==null) return null;
		
		NodeList nlChildrenHeader=header.getChildNodes();
		Element wsseHeader=checkHeader(nlChildrenHeader);
		if (wsseHeader==null) return null;
		
		return loopOver(wsseHeader);
	}
	
	/**
	 * Retrieves a list of SAML2 assertions
	 * @param envelope
	 * @throws SoapSecurityException
	 */
	public List<Element> getSAML2Assertions(Document envelope) throws SoapSecurityException
	{
		NodeList header=null;
		// The SOAP 1.2 namespace is tried first and SOAP 1.1 only when that does not give exactly
		// one Header; the search covers the whole document, nested elements included.
		header=envelope.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
		if (header.getLength() != 1)
		{
			header = envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
			if (header.getLength() != 1)
			{
				// For example, an envelope with two SOAP 1.2 Header elements and no SOAP 1.1
				// Header ends here.
				throw new SoapSecurityException("More than 1 header found (or no header found) in the Soap Envelope???");
			}
		}
		NodeList nlChildrenHeader=((Element) header.item(0)).getChildNodes();
		Element wsseHeader=checkHeader(nlChildrenHeader);
		if (wsseHeader==null) return null;
		return loopOver(wsseHeader);
	}
	
	/**
	 * returns the validated signatures
	 */
	public List<SignatureResult> getSignatureResult()
	{
		// An empty list is reported as IllegalStateException, so this is usable only after a
		// verification that produced at least one signature result.
		if (signatureResult.size()==0)
		{
			throw new IllegalStateException("No SignatureResult(s) are available for this object");
		}
		return signatureResult;
	}
	
	/**
	 * Gets the timestamp from the security message
	 */
	public TimestampResult getTimestampResult()
	{
		if (tsResult==null)
		{
			throw new IllegalStateException("No timestamp result are available for this object");
		}
		return tsResult;
	}
	
	
	/**
     * Register an instance of the CallbackHandler interface object that has
     * been created elsewhere.  The actual callback handler will be used by
     * components of the WSS4J engine.
	 * @param cb
	 */
	public void setCallback(CallbackHandler cb)
    {
		// Must be called before verifySecurityHeader, and has no effect on a verification for
		// which a decryption key was set.
		if (cb==null)
		{
			throw new IllegalArgumentException("No callback was provided");
		}
		cbHandler=cb;
    }
	
	/**
	 * Gets the username token found in the message
	 */
	public UsernameTokenResult getUsernameTokenResult()
	{
		if (utResult==null)
		{
			throw new IllegalStateException("No username token result are available for this object");
		}
		return utResult;
	}
	
	
	/**
	 * Gets the salt value
	 */
	public byte[] getSaltValue() throws SoapSecurityException
	{
		// Unlike the result getters, missing state here gives a checked SoapSecurityException.
		if (salt_value==null) throw new SoapSecurityException("No salt value provided");
		return salt_value;
	}

	/**
	 * Private key for decryption
	 * @param key
	 */
	public void setPrivateKeyForDecryption(PrivateKey key)
	{
		// Must be set before verifySecurityHeader to take effect.
		if (key==null) throw new IllegalArgumentException("No key passed");
		this.key=key;
	}

	public EncryptionResults getEncryptionResults() throws SoapSecurityException
	{
		// Set only when the verified message produced an encryption result.
		if (encryptionResult==null) throw new SoapSecurityException("No Encryption Results found");
		return encryptionResult;
	}
	
	/**
	 * Converts a soap message to a re-parsed document
	 * @param message
	 */
	public static Document toDocumentOLD(SOAPMessage message) throws SOAPException
	{
		// Takes the document that owns the SOAP body and re-parses it through workaround; any
		// failure is wrapped in SOAPException.
		Document doc=message.getSOAPBody().getOwnerDocument();
		try
		{
			return workaround(doc);
		} catch (Exception e)
		{
			throw new SOAPException(e);
		}
		         
	}
	
	/**
	 * Serializes the document to standard output, passes it through an identity transform to
	 * bytes, parses those bytes again namespace-aware, prints the new document as well and returns
	 * it.
	 */
	public static Document workaround1(Document doc) throws ParserConfigurationException, SAXException, IOException, TransformerException
	{
		new XmlSerializer().serialize(doc, System.out);
		    	
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		DOMSource source = new DOMSource(doc);
		
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		StreamResult result = new StreamResult(baos);
		
		transformer.transform(source, result);
		byte[] bytes=baos.toByteArray();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document reparsed = builder.parse(new ByteArrayInputStream(bytes));
		
		
		TransformerFactory transformerFactory1 = TransformerFactory.newInstance();
		Transformer transformer1 = transformerFactory1.newTransformer();
		DOMSource source1 = new DOMSource(reparsed);
		StreamResult result1 = new StreamResult(System.out);
		transformer1.transform(source1, result1);
		
		return reparsed;
	}
	
	/**
	 * Copies the SOAP part into a new DOM through an identity transform, so later changes to the
	 * returned document do not touch the message.
	 */
	public static Document toDocument(SOAPMessage soapMsg) throws SOAPException
	{
        Source src = soapMsg.getSOAPPart().getContent();
        TransformerFactory tf = TransformerFactory.newInstance();
        try
		{
			Transformer transformer = tf.newTransformer();
			
	        DOMResult result = new DOMResult();
	        
	        transformer.transform(src, result);
	        
			
	        // A DOMResult built without a node gets a new Document from the transformer, so this
	        // cast holds.
	        return (Document) result.getNode();
		} catch (TransformerException e)
		{
			throw new SOAPException(e);
		}
	}
	
    /**
    * Converts a document to a SOAP 1.2 message without request MIME headers
    * @param doc
    * @throws SOAPException
    */
	public static SOAPMessage toSoap(Document doc) throws SOAPException
	{
		// Delegates to the synchronized overload with no MIME headers.
		return toSoap(doc,null);
	}
	
	
	/**
	 * Builds a new SOAP 1.2 message and deep-imports the children of the first SOAP 1.2 Body and
	 * Header found in document order. A missing Body throws SOAPException, while a missing Header
	 * is skipped.
	 */
	public static SOAPMessage toSoap(Document doc, boolean isMultiPart) throws SOAPException
	{
		MessageFactory messageFactory=MessageFactory.newInstance("SOAP 1.2 Protocol");
		SOAPMessage message=messageFactory.createMessage();
		
		// The header is added next to any Content-Type already present, not in place of it.
		if (isMultiPart) message.getMimeHeaders().addHeader("Content-Type", "application/xop+xml");
		
		Document envDoc=message.getSOAPBody().getOwnerDocument();
		
		NodeList nl=doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		Element body=(Element) nl.item(0);
		
		if (body==null) throw new SOAPException("Body is null or soap version mismatch");
		
		NodeList nlBody=body.getChildNodes();
		for (int i=0;i<nlBody.getLength();i++)
		{
			Node importedNode= envDoc.importNode(nlBody.item(i), true);
			message.getSOAPBody().appendChild(importedNode);
		}
		
		nl=doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
		Element header=(Element) nl.item(0);
		
		// A null list stands for "no Header", and the loop condition then stops before the first
		// pass.
		NodeList nlHeader=header==null ? null : header.getChildNodes();
		for (int i=0;nlHeader!=null && i<nlHeader.getLength();i++)
		{
			Node importedNode=envDoc.importNode(nlHeader.item(i), true);
			message.getSOAPHeader().appendChild(importedNode);
		}
		
		if (message.saveRequired()) message.saveChanges();
		return message;
	}
	
	
	/**
	 * Converts document to SOAPMessage for SOAP 1.2
	 * Mime Header can be null
	 * @param doc
	 * @param requestMimeHeaders
	 * @throws SOAPException
	 */
	public static synchronized SOAPMessage toSoap(Document doc,MimeHeaders requestMimeHeaders) throws SOAPException
	{
		 // Static and synchronized, so calls from all threads run one at a time. The whole
		 // document becomes the SOAP part, the request MIME headers are copied, and the final
		 // Content-Type gets a trailing ';'.
		 MessageFactory messageFactory = MessageFactory.newInstance("SOAP 1.2 Protocol");
	        SOAPMessage message = messageFactory.createMessage();	    

	        DOMSource domSource = new DOMSource(doc);

	        message.getSOAPPart().setContent(domSource);
	        
	        logger.debug("Checking if I need to add mime headers");
	        // With null headers only the save step below runs, so the message keeps the factory's
	        // own MIME headers.
	        if (requestMimeHeaders!=null)
	        {
	        	logger.debug("Now adding the ones requested");
		        Iterator<?> it = requestMimeHeaders.getAllHeaders();
		        while (it.hasNext())
		        {
		            MimeHeader mimeItem = (MimeHeader)it.next();
		            String retValue=mimeItem.getValue();
		            // Each copied value has "Multipart/Related" lowercased; other casings are left
		            // as they are.
		            retValue=retValue.replace("Multipart/Related", "multipart/related");
		            
		            logger.debug("ADDING MIME: "+mimeItem.getName()+": "+retValue);
		            message.getMimeHeaders().addHeader(mimeItem.getName(), retValue);
		        }
		        // saveChanges is run after copying so the message's MIME headers reflect the new
		        // content.
		        message.saveChanges();
	        }
	        
	        if (message.saveRequired())
	        {
	            logger.debug("Saving changes");
	        	message.saveChanges();
	        }
			
	        MimeHeaders mh=message.getMimeHeaders();
	        // Only the first Content-Type value is read; further values are dropped by the
	        // setHeader below.
	        String content=mh.getHeader("Content-Type")[0];
	        // normalise the content type and terminate it with ';'
	        content=content.replace("Multipart/Related", "multipart/related");
	        // Example: "application/soap+xml; charset=utf-8" becomes "application/soap+xml;
	        // charset=utf-8;".
	        mh.setHeader("Content-Type", content+";");
	        
	        return message;
	}
	
	/**
	 * SOAP 1.1
	 * @param doc
	 * @param requestMimeHeaders
	 * @throws SOAPException
	 */
	public static synchronized SOAPMessage toSoap11(Document doc,MimeHeaders requestMimeHeaders) throws SOAPException
	{
		 // Same steps as the SOAP 1.2 overload of toSoap, but the factory builds SOAP 1.1
		 // messages.
		 MessageFactory messageFactory = new SOAPMessageFactory1_1Impl();
	        SOAPMessage message = messageFactory.createMessage();	    
	        
	        DOMSource domSource = new DOMSource(doc);
	        message.getSOAPPart().setContent(domSource);
	        
	        logger.debug("Checking if I need to add mime headers");
	        if (requestMimeHeaders!=null)
	        {
	        	logger.debug("Now adding the ones requested");
		        Iterator<?> it = requestMimeHeaders.getAllHeaders();
		        while (it.hasNext())
		        {
		            MimeHeader mimeItem = (MimeHeader)it.next();
		            String retValue=mimeItem.getValue();
		            retValue=retValue.replace("Multipart/Related", "multipart/related");
		            
		            logger.debug("ADDING MIME: "+mimeItem.getName()+": "+retValue);
		            message.getMimeHeaders().addHeader(mimeItem.getName(), retValue);
		        }
		        message.saveChanges();
	        }
	        
	        if (message.saveRequired())
	        {
	            logger.debug("Saving changes");
	        	message.saveChanges();
	        }
	        
	        MimeHeaders mh=message.getMimeHeaders();
	        String content=mh.getHeader("Content-Type")[0];
	        // normalise the content type and terminate it with ';'
	        content=content.replace("Multipart/Related", "multipart/related");
	        mh.setHeader("Content-Type", content+";");
	        
	        return message;
	}
	
	
	
	/**
	 * Like toSoap(Document, boolean) without MIME handling; it logs the classes of the new
	 * message's owner document.
	 */
	public static SOAPMessage toSoapOLD(Document doc) throws SOAPException
	{
		MessageFactory messageFactory=new SOAPMessageFactory1_2Impl();
		SOAPMessage message=messageFactory.createMessage();
		
		Document envDoc=message.getSOAPBody().getOwnerDocument();
		logger.debug("toSoapOLD "+envDoc.getClass().getName());
		logger.debug("toSoapOLD "+message.getSOAPBody().getOwnerDocument().getClass().getName());
        
		NodeList nl=doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
		Element body=(Element) nl.item(0);
		
		if (body==null) throw new SOAPException("Body is null or soap version mismatch");
		
		NodeList nlBody=body.getChildNodes();
		for (int i=0;i<nlBody.getLength();i++)
		{
			Node importedNode=envDoc.importNode(nlBody.item(i), true);
			message.getSOAPBody().appendChild(importedNode);
		}

		nl=doc.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Header");
		Element header=(Element) nl.item(0);
		// A missing SOAP 1.2 Header leaves header null, and getChildNodes then throws
		// NullPointerException.
		NodeList nlHeader=header.getChildNodes();
		for (int i=0;i<nlHeader.getLength();i++)
		{
			Node importedNode=envDoc.importNode(nlHeader.item(i), true);
			message.getSOAPHeader().appendChild(importedNode);
		}
	    if (message.saveRequired())
	    {
		  message.saveChanges();
	    }
	    
		return message;
	}
	
	

	public static SOAPMessage toSoap11OLD(Document doc) throws SOAPException
	{
		// Copies Body and Header children in the SOAP 1.1 namespace; both elements have to exist,
		// since neither lookup result is checked for null.
		MessageFactory messageFactory=new SOAPMessageFactory1_1Impl();
		SOAPMessage message=messageFactory.createMessage();
		
		Document envDoc=message.getSOAPBody().getOwnerDocument();
		NodeList nl=doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body");
		Element body=(Element) nl.item(0);
		NodeList nlBody=body.getChildNodes();
		for (int i=0;i<nlBody.getLength();i++)
		{
			Node importedNode=envDoc.importNode(nlBody.item(i), true);
			message.getSOAPBody().appendChild(importedNode);
		}
		
		nl=doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Header");
		Element header=(Element) nl.item(0);
		NodeList nlHeader=header.getChildNodes();
		for (int i=0;i<nlHeader.getLength();i++)
		{
			Node importedNode=envDoc.importNode(nlHeader.item(i), true);
			message.getSOAPHeader().appendChild(importedNode);
		}
		// Unlike toSoapOLD, this returns without calling saveChanges.
		return message;
	}
	
	
	/**
	 * Serializes the document and parses it again into a new namespace aware document
	 */
	public static Document workaround(Document doc) throws Exception
	{
		System.out.println("JORDAN NOT FORCING THE WORKAROUND");

		Document newresponse = null;

			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				OutputFormat format = new OutputFormat();
				format.setIndent(0);
				// Serialization runs under LOCK_1 with indent 0, so the XmlSerializer adds no
				// whitespace between elements.
				synchronized (LOCK_1)
			    {
				    new XmlSerializer().serialize(doc, baos, format);
			    }
			    ByteArrayInputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
			    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			    dbf.setNamespaceAware(true);

			    // Parsing namespace-aware makes getLocalName and getNamespaceURI work on the new
			    // document, which the namespace lookups elsewhere in this class rely on.
			    newresponse=dbf.newDocumentBuilder().parse(inputStream);
			    return newresponse;
			} catch (Exception ex)
			{
				throw new Exception(ex);
			}
	}
	

	/**
	 * Same round trip as the Document overload, but for a single element, parsed with the Xerces
	 * factory implementation directly.
	 */
	public static Document workaround(Element element) throws Exception
	{
		Document newresponse = null;

			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				OutputFormat format = new OutputFormat();
				format.setIndent(0);
				synchronized (LOCK_1)
			    {
					new XmlSerializer().serialize(element, baos, format);
			    }
			    ByteArrayInputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
			    
			    DocumentBuilderFactory dbf=new DocumentBuilderFactoryImpl();
			    dbf.setNamespaceAware(true);

			    newresponse=dbf.newDocumentBuilder().parse(inputStream);
				
			} catch (Exception ex)
			{
				throw new Exception(ex);
			}

		return newresponse;
	}
	
	/**
	 * Appends a BinarySecurityToken holding the certificate to the security header inserted into
	 * the envelope and returns the same envelope.
	 */
	public Document addBinarySecurityToken(Document newnewEnv,X509Certificate cert) throws Exception
	{
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		wssh.insertSecurityHeader(newnewEnv);

		// The element is created through the header's owner document, so it can be appended to the
		// header without being imported.
		Document doc=wssh.getSecurityHeader().getOwnerDocument();
		
		Element bst=doc.createElementNS("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "wsse:BinarySecurityToken");
		
		bst.setAttribute("ValueType", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3");
		bst.setAttribute("EncodingType", "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary");
		
		try
		{
			// getEncoded yields the DER form of the certificate, which is Base64 encoded as the
			// element text; any failure is printed and rethrown.
			bst.setTextContent(Base64.encode(cert.getEncoded()));
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new Exception(e);
		}
		
		// Appended last, after anything already in the security header.
		wssh.getSecurityHeader().appendChild(bst);
		
		return newnewEnv;
	}
	
	/**
	 * Adds a UsernameToken that holds only a Username element, with no password, nonce or created
	 * time.
	 */
	public Document addUsernameTokenPlainNoPassword(Document newEnv,String username)
	{
		WSSecHeader wssh=new WSSecHeader();
		wssh.setMustUnderstand(true);
		try
		{
			wssh.insertSecurityHeader(newEnv);
		} catch (WSSecurityException e)
		{
			throw new IllegalStateException(e);
		}
		Document doc=wssh.getSecurityHeader().getOwnerDocument();
		
		// Both elements are created in the WSS 1.1 namespace; the UsernameToken lookups in
		// verifySecurityHeader search the WSS 1.0 namespace.
		Element bst=doc.createElementNS("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd", "wsse:UsernameToken");
		
		Element value=doc.createElementNS("http://docs.oasis-open.org/wss/oasis-wss-wssecurity-secext-1.1.xsd", "wsse:Username");
		value.setTextContent(username);
		
		bst.appendChild(value);
		
		wssh.getSecurityHeader().appendChild(bst);
		return newEnv;
	}
	
	/**
	 * Converts both messages to documents, adds the confirmation, and rebuilds the response as
	 * SOAP 1.1 through toSoap11OLD or as SOAP 1.2 through toSoap.
	 */
	public SOAPMessage addSignatureConfirmationWORKAROUND(SOAPMessage response,SOAPMessage request,String xPathQuery,boolean isSoap11) throws SOAPException, XPathExpressionException, TransformerException
	{
		Document doc=addSignatureConfirmationWORKAROUND(toDocument(response), toDocument(request), xPathQuery);
		if (isSoap11)
		{
			return toSoap11OLD(doc);
		} else
		{
			return toSoap(doc);
		}
	}
	
	/**
	 * Copies the request's signature value into a SignatureConfirmation in the response's security
	 * header; any Throwable is printed and rethrown as XPathExpressionException.
	 */
	public Document addSignatureConfirmationWORKAROUND(Document response, Document soapRequest,String xPathQuery) throws XPathExpressionException
	{
		try
		{
			// walks Envelope/Header/Security/Signature/SignatureValue of the request by local names
			String result="";
			// The walk matches local names only, so any namespace is accepted at every level.
			NodeList nl1=soapRequest.getChildNodes();
			int size=nl1.getLength();
			for (int i=0;i<size;i++)
			{
				Node n=nl1.item(i);
                logger.debug(n.getLocalName());
				
				if (n.getNodeType()==Node.ELEMENT_NODE && n.getLocalName().equals("Envelope"))
				{
					Element envelope=(Element)n;
					
					NodeList nl1a=envelope.getChildNodes();
					int size1a=nl1a.getLength();
					
					for (int t=0;t<size1a;t++)
					{
						Node n1=nl1a.item(t);
						
						if (n1.getNodeType()==Node.ELEMENT_NODE && n1.getLocalName().equals("Header"))
						{
							Element header=(Element)n1;

							NodeList nl2=header.getChildNodes();
							int size2=nl2.getLength();
							for (int j=0;j<size2;j++)
							{
								Node n2=nl2.item(j);
								if (n2.getNodeType()==Node.ELEMENT_NODE && n2.getLocalName().equals("Security"))
								{
									Element security=(Element) n2;
									NodeList nl3=security.getChildNodes();
									int size3=nl3.getLength();
									for (int k=0;k<size3;k++)
									{
										Node n3=nl3.item(k);
										if (n3.getNodeType()==Node.ELEMENT_NODE && n3.getLocalName().equals("Signature"))
										{
											Element signature=(Element) n3;
											NodeList nl4=signature.getChildNodes();
											int size4=nl4.getLength();
											for (int u=0;u<size4;u++)
											{
												Node n4=nl4.item(u);
												if (n4.getNodeType()==Node.ELEMENT_NODE && n4.getLocalName().equals("SignatureValue"))
												{
													Element sigv=(Element) n4;
													result=sigv.getTextContent();
													logger.debug("Found signature confirmation header: "+result);
													// The break leaves only the SignatureValue loop; the
													// loops over further Signature elements continue, so
													// with two signatures the second one's value wins.
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			// Without a signature value in the request, the response is returned unchanged and no
			// header is inserted.
			if (result.length()>0)
			{
				byte[] sigValue=Base64.decode(result);
				WSSecSignatureConfirmation conf=new WSSecSignatureConfirmation();
				
				WSSecHeader wssh=new WSSecHeader();
				wssh.setMustUnderstand(true);
				wssh.insertSecurityHeader(response);
				
				// The Base64-decoded bytes become the value of the SignatureConfirmation built
				// into the response's security header.
				conf.build(response, sigValue, wssh);
				
			}
		} catch (Throwable e)
		{
			e.printStackTrace();
			throw new XPathExpressionException(e);
		}
		return response;
	}
	
}
