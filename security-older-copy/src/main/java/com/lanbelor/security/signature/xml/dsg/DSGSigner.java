/*
 * Builds an enveloping XML signature that carries XAdES qualifying properties and signs a manifest
 * of references to documents supplied by the caller. The key and certificate chain come from a
 * keystore. The constructor loads the chain and the private key. doXaDESSignature then builds one
 * manifest reference per SignableObject, using the hash the caller already computed. It places the
 * manifest in a single ds:Object with the elements from createXades, signs only a reference to
 * that manifest, and returns a new document whose root is the Signature. setPurposeOfSignature
 * must be called before signing for its text to appear. doC14n is a separate static helper that
 * serializes a DOM and canonicalizes it.
 */
package com.lanbelor.security.signature.xml.dsg;

import com.lanbelor.security.checksum.SHA256;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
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
import org.joda.time.DateTime;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DSGSigner {
	/**
	 * Signer chain in keystore order. Only element 0 goes into KeyInfo, while every element gets
	 * its own xad:Cert entry in createXades.
	 */
	private X509Certificate[] certificate;
	private PrivateKey privatekey;
	/**
	 * Text of the ihe purpose element in SignatureProperties, "Source" unless replaced through
	 * setPurposeOfSignature.
	 */
	private String purposeof_signature = "Source";
	
	private static final String xadesNs = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String dsigNs = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Every chain entry is cast to X509Certificate, so a non-X.509 entry throws
	 * ClassCastException. key_password must be non-null because toCharArray is called on it.
	 */
	public DSGSigner(KeyStore keystore, String keystore_alias, String key_password) throws KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
		Certificate[] certificates = keystore.getCertificateChain(keystore_alias);

		if(certificates != null) {
			certificate = new X509Certificate[certificates.length];
			for(int i = 0; i<certificates.length;i++) {
				certificate[i] = (X509Certificate)certificates[i];
			}
		} else {
			// When the alias has no chain, the single certificate stored under the alias becomes a
			// one-element chain.
			certificate = new X509Certificate[1];
			certificate[0] = (X509Certificate) keystore.getCertificate(keystore_alias);
		}

		privatekey = (PrivateKey) keystore.getKey(keystore_alias, key_password.toCharArray());
	}

	/**
	 *
	 * @param objects the documents to reference in the manifest
	 * @param signatureDocumentOID the id of the signature
	 * @throws Exception
	 */
	public Document doXaDESSignature(SignableObject[] objects, URI signatureDocumentOID) throws Exception {

		// The JSR 105 provider class is named by the jsr105Provider system property. It is created
		// reflectively through its no-argument constructor, so a wrong name fails before any
		// reference is built.
		String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", (Provider) Class.forName(providerName).newInstance());
		
		//Creating the digest + createing the transform

		List<Reference> listref = new ArrayList<Reference>();

		// Each reference uses the object's URI as its ASCII string, declares SHA-1 as the digest
		// method and takes documentHash as its digest value.
		for(int i = 0; i<objects.length; i++) {
			SignableObject so = objects[i];
			Reference ref = null;

			//This is in the XML namespace
			if(so.isXml == true) {

				ref = fac.newReference(so.documentUniqueID.toASCIIString(), fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), 
						Collections.singletonList(fac.newTransform("http://www.w3.org/2006/12/xml-c14n11#WithComments", (TransformParameterSpec)null)), null, null,
						so.documentHash);

			} else { //This is not in the XML namespace
				if(so.transformAlgorithm == null) {
					ref = fac.newReference(so.documentUniqueID.toASCIIString(), fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), 
							null, null, null,
							so.documentHash);

				} else {
					ref = fac.newReference(so.documentUniqueID.toASCIIString(), fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), 
						Collections.singletonList(fac.newTransform(so.transformAlgorithm[0], (TransformParameterSpec)null)), null, null,
							so.documentHash);
				}

			}
			listref.add(ref);
		}

		// The Id "IHEManifest" must stay equal to the "#IHEManifest" URI below and to the Target
		// attribute written in createXades.
		Manifest manifest = fac.newManifest(listref, "IHEManifest");
		// The order matters: index 0 is QualifyingProperties and index 1 is SignatureProperties.
		Element[] xadesPart = createXades(signatureDocumentOID);

		//The first one is the QualifyingProperties
		XMLStructure qualifyingProp = new DOMStructure(xadesPart[0]);
		XMLStructure signProp = new DOMStructure(xadesPart[1]);
		XMLStructure manifestStruct = manifest;

		List<XMLStructure> objsList = new ArrayList<XMLStructure>();
		//Include the QualifyingProperties
		objsList.add(qualifyingProp);
		objsList.add(signProp);
		objsList.add(manifestStruct);

		// A single ds:Object with Id "object" holds QualifyingProperties, SignatureProperties and
		// the manifest, in that order.
		XMLObject obj = fac.newXMLObject(objsList, "object", null, null);
		List<XMLObject> xmlObjsList = new ArrayList<XMLObject>();
		xmlObjsList.add(obj);

		// The manifest is the only signed reference, digested with SHA-256 and typed as a
		// Manifest. The document hashes are therefore covered through the manifest's own digest
		// values.
		Reference ref = fac.newReference("#IHEManifest", fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256", null), 
				null, "http://www.w3.org/2000/09/xmldsig#Manifest", null);

		//Creating the SignedInfo part
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
				(C14NMethodParameterSpec)null), fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));


		KeyInfoFactory kif = fac.getKeyInfoFactory();
		X509Data x509data = kif.newX509Data(Collections.singletonList(certificate[0]));

		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509data));

		// The Signature Id is the signatureDocumentOID string, which is also the Target of the
		// purposeOfSignature property.
		XMLSignature signature = fac.newXMLSignature(si, ki, xmlObjsList, signatureDocumentOID.toASCIIString(), null);

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// The document is empty, so the Signature element becomes its root once signed.
		Document doc = dbf.newDocumentBuilder().newDocument();
		DOMSignContext signContext = new DOMSignContext(privatekey, doc);


		//Do the signing
		signature.sign(signContext);
		return doc;
	}

	/**
	 * Builds the XAdES tree in a document of its own and returns the QualifyingProperties root
	 * plus a separate, unattached SignatureProperties element.
	 */
	private Element[] createXades(URI sigOid) throws DOMException, ParserConfigurationException, IOException, CertificateEncodingException, NoSuchAlgorithmException {

		Document xad = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation().createDocument(xadesNs, "xad:QualifyingProperties", null);
		Element rootEl = xad.getDocumentElement();
		rootEl.setAttribute("Target", "#IHEManifest");

		Element signedProp = xad.createElementNS(xadesNs, "xad:SignedProperties");
		Element signedSignProp = xad.createElementNS(xadesNs,
		"xad:SignedSignatureProperties");
		signedProp.appendChild(signedSignProp);

		Element signingTime = xad.createElementNS(xadesNs, "xad:SigningTime");


		// The signing time is the moment of the call, in Joda's ISO-8601 text with the default
		// time-zone offset.
		signingTime.setTextContent(new DateTime().toString()); //This is defined in the XaDES


		signedSignProp.appendChild(signingTime);

		Element signingCertificate = xad.createElementNS(xadesNs,
		"xad:SigningCertificate");
		signedSignProp.appendChild(signingCertificate);

		//This for loop creates a tree of certificates for the certificate
		//Chain

		for(int i = 0; i < certificate.length; i++) {
			X509Certificate tempCert = certificate[i];
			Element cert = xad.createElementNS(xadesNs, "xad:Cert");
			Element certDigest = xad.createElementNS(xadesNs, "xad:CertDigest");
			Element certDigestMethod = xad.createElementNS(dsigNs, "ds:DigestMethod");
			Element certDigestValue = xad.createElementNS(dsigNs, "ds:DigestValue");
			Element issuerSerial = xad.createElementNS(xadesNs, "xad:IssuerSerial");
			Element x509IssuerName = xad.createElementNS(dsigNs, "ds:X509IssuerName");
			Element x509SerialNumber = xad.createElementNS(dsigNs,
			"ds:X509SerialNumber");
			cert.appendChild(certDigest);
			cert.appendChild(issuerSerial);
			certDigest.appendChild(certDigestMethod);
			certDigest.appendChild(certDigestValue);
			issuerSerial.appendChild(x509IssuerName);
			issuerSerial.appendChild(x509SerialNumber);

			certDigestMethod.setAttribute("Algorithm",
					"http://www.w3.org/2001/04/xmlenc#sha256");

			byte[] certDigestData = new SHA256().doSha256AsByteArray(tempCert.getEncoded());
			certDigestValue.setTextContent(Base64.encode(certDigestData));
			x509IssuerName.setTextContent(tempCert.getIssuerDN().getName());
			x509SerialNumber.setTextContent(tempCert.getSerialNumber().toString());

			signingCertificate.appendChild(cert);			
		}
		// Children are appended to signedSignProp after this point and still appear, because the
		// DOM node is live. The final order is SigningTime, SigningCertificate,
		// SignaturePolicyIdentifier.
		rootEl.appendChild(signedProp);



		Element signPolicy = xad.createElementNS(xadesNs, "xad:SignaturePolicyIdentifier");
		Element signaturePolicyID = xad.createElementNS(xadesNs, "xad:SignaturePolicyId");

		Element sigPolicyID = xad.createElementNS(xadesNs, "xad:SigPolicyId");
		Element sigPolicyIDIdentifier = xad.createElementNS(xadesNs,
		"xad:Identifier");
		// The policy identifier and the digest value below are fixed strings, not computed from
		// anything in this class.
		sigPolicyIDIdentifier.setTextContent("IHEITIDigitalSignatureContentProfile"); //This is from the XaDES
		sigPolicyID.appendChild(sigPolicyIDIdentifier);
		signaturePolicyID.appendChild(sigPolicyID);

		Element sigPolicyHash = xad.createElementNS(xadesNs,
		"xad:SigPolicyHash");
		Element sigDigestMethod = xad.createElementNS(dsigNs,
		"ds:DigestMethod");
		sigDigestMethod.setAttribute("Algorithm",
		"http://www.w3.org/2000/09/xmldsig#sha1");

		Element sigDigestValue = xad.createElementNS(dsigNs,
		"ds:DigestValue");
		sigDigestValue.setTextContent("ZE4fR15MFt2wGI3Nwb10IW/LxHw="); //This is from the XaDES
		sigPolicyHash.appendChild(sigDigestMethod);
		sigPolicyHash.appendChild(sigDigestValue);
		signaturePolicyID.appendChild(sigPolicyHash);
		signPolicy.appendChild(signaturePolicyID);
		signedSignProp.appendChild(signPolicy);
		
		// These elements are in the XML-DSig namespace but have no prefix, so serialization
		// declares that namespace as the default on them.
		Element signProperties = xad.createElementNS(dsigNs, "SignatureProperties");
		Element signProperty = xad.createElementNS(dsigNs, "SignatureProperty");
		signProperty.setAttribute("Id", "purposeOfSignature");
		signProperty.setAttribute("Target", sigOid.toASCIIString());
		// The purpose text sits in an element with local name "ihe" in the IHE signature-purpose
		// namespace.
		Element iheDsgelement = xad.createElementNS("urn:ihe:iti:dsg:2013:signaturepurpose", "ihe");
		iheDsgelement.setTextContent(purposeof_signature);
		signProperty.appendChild(iheDsgelement);
		signProperties.appendChild(signProperty);
		
		
		
		Element[] returnEl = new Element[2];
		returnEl[0] = rootEl;
		returnEl[1] = signProperties;
		return returnEl;
	}
	
	
	/**
	 * Affects only signatures created after the call, since createXades reads the field each time
	 * it runs.
	 */
	public void setPurposeOfSignature(String value) {
		this.purposeof_signature = value;
	}
	
	/**
	 * Serializes the DOM with an identity Transformer, then has the Santuario Canonicalizer parse
	 * those bytes and return their inclusive C14N 1.0 form with comments kept.
	 */
	public static byte[] doC14n(Document doc) throws InvalidCanonicalizerException, TransformerException, IOException, CanonicalizationException, ParserConfigurationException, SAXException {
		TransformerFactory tf = TransformerFactory.newInstance();
	    Transformer t = tf.newTransformer();
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    StreamResult r = new StreamResult(bos);
	    DOMSource d = new DOMSource(doc);
	    t.transform(d, r);
	    bos.flush();

	    Canonicalizer canon = Canonicalizer.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
	    byte[] c14n = canon.canonicalize(bos.toByteArray());

	    return c14n;
	}

}
