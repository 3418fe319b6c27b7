/*
 * Builds an enveloping XAdES signature over externally held documents, each listed by URI and
 * precomputed SHA-256 hash in a ds:Manifest. The constructor loads the certificate chain and
 * private key from a keystore; doXaDESSignature turns each SignableObject into a manifest
 * Reference and calls createXades for the QualifyingProperties block. It places both in one
 * ds:Object and signs a single SignedInfo reference to the manifest. The result is a fresh DOM
 * document whose root is the ds:Signature. createXades reads the certificate field, which the
 * constructor always fills. doC14n and doSha256 are static helpers that use no instance state.
 */
package com.lanbelor.security.signature.xml.dsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.utils.Base64;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.joda.time.DateTime;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DSGSigner2018 {
	
	/**
	 * Chain in keystore order. Index 0 is the only certificate put into KeyInfo, while every entry
	 * gets its own xad:Cert under SigningCertificate.
	 */
	private X509Certificate [] certificate;
	private PrivateKey privatekey;
	private String purposeof_signature = "Source" ;

	/**
	 * Namespace bound to the xad: prefix on every element createXades creates with it; dsNs below
	 * plays the same role for the ds: elements nested in the XAdES block.
	 */
	private final static String xadesNs = "http://uri.etsi.org/01903/v1.3.2#";
	private final static String dsNs = "http://www.w3.org/2000/09/xmldsig#";	
    
	public DSGSigner2018(KeyStore keystore,String keystore_alias,String key_password) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException{
    	// Runs on every construction; Security.addProvider returns -1 without change once a
    	// provider of that name is installed, so repeated instances do not stack providers.
    	Security.addProvider(new BouncyCastleProvider());
    	// getCertificateChain returns null when the alias is missing or is not a key entry with a
    	// chain, which selects the single-certificate branch below.
    	Certificate [] certificates = keystore.getCertificateChain(keystore_alias);
		if (certificates != null){
			certificate = new X509Certificate[certificates.length];
			for (int i=0;i<certificates.length;i++){
				// Each chain element must be X.509, otherwise this cast throws ClassCastException.
				certificate[i] = (X509Certificate) certificates[i];
			}
		}
		else{
			certificate = new X509Certificate[1];
			certificate[0] = (X509Certificate) keystore.getCertificate(keystore_alias);
		}
		// getKey returns null when the alias does not name a key, and throws
		// UnrecoverableKeyException for a wrong password.
		privatekey = (PrivateKey) keystore.getKey(keystore_alias,key_password.toCharArray());
    }
	
	public Document doXaDESSignature(SignableObject [] objects,URI signatureDocumentOID) throws Exception {
		// Delegates with a fixed commitment type identifier, which createXades writes as text into
		// xad:CommitmentTypeId/xad:Identifier.
		return doXaDESSignature(objects, "1.2.840.10065.1.12.1.1", signatureDocumentOID);
	}
	
	public Document doXaDESSignature(SignableObject [] objects, String commitmentCode,URI signatureDocumentOID) throws Exception {
		// The jsr105Provider system property can replace the DOM signature provider class; the
		// named class needs a public no-argument constructor for newInstance.
		String providerName = System.getProperty
				("jsr105Provider", "org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI"); 
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance
				("DOM",	(Provider) Class.forName (providerName).newInstance());

		List <Reference> listref= new ArrayList<Reference>();
		// An empty objects array leaves listref empty, and newManifest rejects an empty reference
		// list with IllegalArgumentException.
		for (int i=0;i<objects.length;i++){
			SignableObject so = objects[i];
			Reference ref = null;
			// XML documents get the enveloped-signature transform, non-XML documents without
			// transforms get none, and otherwise only transformAlgorithm[0] is used. In all three
			// cases documentHash is placed as given, so it must already be the SHA-256 digest of
			// the transformed document.
			if (so.isXml){
		        ref = fac.newReference (so.documentUniqueID.toASCIIString(),	
		        		fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",	null),   
		        		Collections.singletonList	
		        			(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature",	(TransformParameterSpec) null)),   
		        		null, null, so.documentHash);
			}
			else if (so.transformAlgorithm == null){
		        ref = fac.newReference (so.documentUniqueID.toASCIIString(),	
		        		fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",	null),   
		        		null,   
		        		null, null, so.documentHash);
			}
			else{
		        ref = fac.newReference (so.documentUniqueID.toASCIIString(),	
		        		fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",	null),   
		        		Collections.singletonList	
		        			(fac.newTransform(so.transformAlgorithm[0],	(TransformParameterSpec) null)),   
		        		null, null, so.documentHash);
			}
			listref.add(ref);
		}
		// The Id "IHEManifest" must match both the "#IHEManifest" URI of the signed reference
		// below and the Target attribute set in createXades.
		Manifest manifest = fac.newManifest (listref,"IHEManifest");
		// Only element 0 of the returned array is read.
		Element [] xadesPart = createXades(signatureDocumentOID,commitmentCode);
		XMLStructure qualifyingProp = new DOMStructure(xadesPart[0]);
		XMLStructure manifestStruct = manifest;
		List <XMLStructure> objsList = new ArrayList<XMLStructure>();
		objsList.add(qualifyingProp);
		objsList.add(manifestStruct);
		// One ds:Object with Id "object" carries the QualifyingProperties first and the Manifest
		// second; the documents are covered indirectly, because the signed reference digests the
		// Manifest, which holds each document digest.
		XMLObject obj = fac.newXMLObject(objsList, "object", null, null);
		List <XMLObject> xmlObjsList = new ArrayList<XMLObject>();
		xmlObjsList.add(obj);
		// No digest value is given here, so it is computed during sign() from the Manifest element
		// inside this same signature.
		Reference ref = fac.newReference ("#IHEManifest",
				fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256",	null),   
				null, "http://www.w3.org/2000/09/xmldsig#Manifest",null);

		// Inclusive C14N 1.1 with comments for SignedInfo; the RSA-SHA256 method requires the
		// keystore key to be an RSA key.
		SignedInfo si = fac.newSignedInfo
				(fac.newCanonicalizationMethod
						("http://www.w3.org/2006/12/xml-c14n11#WithComments",	
								(C14NMethodParameterSpec) null),
						fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256",	null),   
						Collections.singletonList(ref));
		
		// Create a KeyInfo holding the signing certificate as X509Data
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		X509Data x509data = kif.newX509Data(Collections.singletonList(certificate[0]));
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509data));

		// The Signature element's Id is the ASCII form of signatureDocumentOID.
		XMLSignature signature = fac.newXMLSignature (si, ki,xmlObjsList,signatureDocumentOID.toASCIIString(), null);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// The sign context's parent is an empty document, so the ds:Signature is appended as its
		// root element.
		DOMSignContext signContext = new DOMSignContext(privatekey, doc);
		signature.sign (signContext);
		
		return doc;
	}
	private Element [] createXades(URI sigOid,String commCode) throws DOMException, ParserConfigurationException, IOException, CertificateEncodingException, NoSuchAlgorithmException {		
		DocumentBuilderFactory xadbf = DocumentBuilderFactory.newInstance();
		xadbf.setNamespaceAware(true);
		// Builds QualifyingProperties in a separate document; its Target attribute points at the
		// manifest Id.
		Document xad = xadbf.newDocumentBuilder().getDOMImplementation().createDocument(xadesNs, "xad:QualifyingProperties", null);
		Element rootEl = xad.getDocumentElement();
		rootEl.setAttribute("Target","#IHEManifest");

		Element signedProp = xad.createElementNS(xadesNs, "xad:SignedProperties");
		Element signedSignProp = xad.createElementNS(xadesNs, "xad:SignedSignatureProperties");
		signedProp.appendChild(signedSignProp);
		Element signingTime = xad.createElementNS(xadesNs, "xad:SigningTime");
		// Joda's DateTime.toString yields ISO 8601 with milliseconds and the offset of the default
		// time zone.
		signingTime.setTextContent((new DateTime()).toString());
		signedSignProp.appendChild(signingTime);

		Element signingCertificate = xad.createElementNS(xadesNs, "xad:SigningCertificate");
		signedSignProp.appendChild(signingCertificate);
		for (int i=0;i<certificate.length;i++){
			X509Certificate tempCert = certificate[i];
			Element cert = xad.createElementNS(xadesNs, "xad:Cert");
			Element certDigest = xad.createElementNS(xadesNs, "xad:CertDigest");
			Element certDigestMethod = xad.createElementNS(dsNs, "ds:DigestMethod");
			Element certDigestValue = xad.createElementNS(dsNs, "ds:DigestValue");
			Element issuerSerial = xad.createElementNS(xadesNs, "xad:IssuerSerial");
			Element x509IssuerName = xad.createElementNS(dsNs, "ds:X509IssuerName");
			Element x509SerialNumber = xad.createElementNS(dsNs, "ds:X509SerialNumber");
			cert.appendChild(certDigest);
			cert.appendChild(issuerSerial);
			certDigest.appendChild(certDigestMethod);
			certDigest.appendChild(certDigestValue);
			issuerSerial.appendChild(x509IssuerName);
			issuerSerial.appendChild(x509SerialNumber);
			certDigestMethod.setAttribute("Algorithm","http://www.w3.org/2001/04/xmlenc#sha256");
			// Each CertDigest is the SHA-256 of the certificate's DER encoding, written as Base64.
			byte [] certDigestData = doSha256(tempCert.getEncoded());
			certDigestValue.setTextContent(Base64.encode(certDigestData));
			x509IssuerName.setTextContent(tempCert.getIssuerDN().getName());
			x509SerialNumber.setTextContent(tempCert.getSerialNumber().toString());
			signingCertificate.appendChild(cert);
		}
		// Appending order fixes child order: SignedSignatureProperties before
		// SignedDataObjectProperties, and within the former SigningTime, SigningCertificate, then
		// SignaturePolicyIdentifier, which is appended after the loop.
		rootEl.appendChild(signedProp);
		Element signedDataObjectProp = xad.createElementNS(xadesNs, "xad:SignedDataObjectProperties");
		signedProp.appendChild(signedDataObjectProp);
		Element commitmentTypeIndication = xad.createElementNS(xadesNs, "xad:CommitmentTypeIndication");
		signedDataObjectProp.appendChild(commitmentTypeIndication);
		Element commitmentTypeId = xad.createElementNS(xadesNs, "xad:CommitmentTypeId");
		commitmentTypeIndication.appendChild(commitmentTypeId);
		Element commId = xad.createElementNS(xadesNs, "xad:Identifier");
		commitmentTypeId.appendChild(commId);
		commId.setTextContent(commCode);
		// AllSignedDataObjects states that the commitment applies to every signed object instead
		// of listing ObjectReferences.
		Element allSignedDO = xad.createElementNS(xadesNs, "xad:AllSignedDataObjects");
		commitmentTypeIndication.appendChild(allSignedDO);
		
		Element signPolicy = xad.createElementNS(xadesNs, "xad:SignaturePolicyIdentifier");
		Element signaturePolicyId = xad.createElementNS(xadesNs, "xad:SignaturePolicyId");
		signPolicy.appendChild(signaturePolicyId);
		Element sigPolicyId = xad.createElementNS(xadesNs, "xad:SigPolicyId");
		signaturePolicyId.appendChild(sigPolicyId);
		Element sigPolIdent = xad.createElementNS(xadesNs, "xad:Identifier");
		sigPolicyId.appendChild(sigPolIdent);
		sigPolIdent.setTextContent("urn:ihe:iti:dsg:detached:2014");
		Element sigPolicyHash = xad.createElementNS(xadesNs, "xad:SigPolicyHash");
		signaturePolicyId.appendChild(sigPolicyHash);
		Element polDigestMethod = xad.createElementNS(dsNs, "ds:DigestMethod");
		polDigestMethod.setAttribute("Algorithm","http://www.w3.org/2001/04/xmlenc#sha256");
		Element polDigestVal = xad.createElementNS(dsNs, "ds:DigestValue");
		// The policy hash is taken over the identifier string's bytes in the platform default
		// charset, so it matches a verifier's value only when that charset encodes these ASCII
		// characters alike.
		byte [] polDigestData = doSha256("urn:ihe:iti:dsg:detached:2014".getBytes());
		polDigestVal.setTextContent(Base64.encode(polDigestData));
		sigPolicyHash.appendChild(polDigestMethod);
		sigPolicyHash.appendChild(polDigestVal);
		
		signedSignProp.appendChild(signPolicy);

		
		// A two-slot array whose second slot is never assigned.
		Element [] returnEl = new Element[2];
		returnEl[0] = rootEl;
		return returnEl;

	}
    
    public void setPurposeOfSignature(String value){
    	purposeof_signature = value;
    }
    
    /**
     * Serialises the document with an identity Transformer into bytes, then parses and
     * canonicalises those bytes with inclusive C14N 1.0 with comments, so the output reflects the
     * serialised form rather than the live DOM.
     */
    public static byte [ ] doC14n(Document doc ) throws InvalidCanonicalizerException, TransformerException, IOException, CanonicalizationException, ParserConfigurationException, SAXException{

		 TransformerFactory tf = TransformerFactory.newInstance();
		 Transformer t = tf.newTransformer();
		 ByteArrayOutputStream bos = new ByteArrayOutputStream( );
		 StreamResult r = new StreamResult( bos );     
		 DOMSource d = new DOMSource(doc);
		 t.transform( d,r);
		 bos.flush();	
		 Canonicalizer canon =	Canonicalizer.getInstance (Canonicalizer. ALGO_ID_C14N_WITH_COMMENTS); 
		 return canon.canonicalize(bos.toByteArray());
	 }
    
	/**
	 * A new MessageDigest per call, so concurrent callers share no digest state.
	 */
	private static byte [] doSha256(byte [] value) throws NoSuchAlgorithmException{
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return digest.digest(value);
	}
    
}
