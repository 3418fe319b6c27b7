/*
 * Validates an XML Signature whose root is a dsig Signature element: first the signature itself,
 * optionally checking the signing certificate against a trust store, then each Manifest reference
 * against caller-supplied document hashes. verifyDocuments drives the flow: verifySimple, then
 * validateReferencedObjects, which calls checkSingleReference for each reference, then
 * getSigningInformation, which gathers certificates, signature properties, signing time and
 * issuer/serial pairs into a DSGSignatureResults. The root element and the optional trust store
 * are set once in a constructor and are read by every later method.
 */
package com.lanbelor.security.signature.xml.dsg;

import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.signature.xml.X509KeySelector;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.xml.security.utils.Base64;
import org.jcp.xml.dsig.internal.dom.DOMManifest;
import org.jcp.xml.dsig.internal.dom.DOMSignatureProperties;
import org.jcp.xml.dsig.internal.dom.DOMSignatureProperty;
import org.jcp.xml.dsig.internal.dom.DOMX509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.security.x509.X509CertImpl;

public class DSGSignatureValidatorBase {
	
	/**
	 * Root element of the signed document, checked in the constructors to be a dsig Signature;
	 * every unmarshal starts from it.
	 */
	private Element signedElement;
	/**
	 * Null when built with the one-argument constructor, which makes verifySimple() skip the trust
	 * check.
	 */
	private KeyStore truststore;
	private static final String xadesNs = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String dsigNs = "http://www.w3.org/2000/09/xmldsig#";

	public DSGSignatureValidatorBase(KeyStore truststore, Document signedDocument) throws DSGException {
		//Check for invalid parameters
		if(truststore == null)
			throw new DSGException("No truststore was provided");
		this.truststore = truststore;

		if(signedDocument == null)
			throw new DSGException("A null document was passed");

		signedElement = signedDocument.getDocumentElement();
		// Only the root element is checked, by local name Signature and the dsig namespace, so a
		// Signature nested inside another element is rejected.
		if(!signedElement.getLocalName().equals("Signature") || !signedElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))
			throw new DSGException("The document received is not a valid XML Signature, neither XaDES");
	}

	public DSGSignatureValidatorBase(Document signedDocument) throws DSGException {
		//Check for invalid parameters
		if(signedDocument == null)
			throw new DSGException("A null document was passed");

		signedElement = signedDocument.getDocumentElement();
		if(!signedElement.getLocalName().equals("Signature") || !signedElement.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#"))
			throw new DSGException("The document received is not a valid XML Signature, neither XaDES");
	}

	public DSGSignatureResults verifySimple() throws SignatureException, MarshalException, XMLSignatureException {

		XMLDigitalSignature val = new XMLDigitalSignature();
		val.validate(signedElement);

		//Creating the XML Signature Factory
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance();


		//Validating the xml signature document against the pair of keys
		DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), signedElement);
		XMLSignature signature;



		//There are no errors if code reaches this stage
		signature = fac.unmarshalXMLSignature(valContext);

		// Signing information is read before the trust check because the certificates to check
		// come from the KeyInfo of this signature.
		DSGSignatureResults res = getSigningInformation(signature);
		//With a truststore, the embedded signing certificate must be one of its certificates
		if(truststore != null) {
			try {
				// Any failure of the certificate check, whatever its type, is rethrown as
				// SignatureException with the original as cause.
				new CertificateValidator().validate(truststore, res.getX509Certificates().toArray(new X509Certificate[0]), false);
			} catch(Exception e) {
				throw new SignatureException("The signing certificate is not trusted", e);
			}
			// A second validation runs against the first certificate found in KeyInfo; with no
			// certificate collected, get(0) throws IndexOutOfBoundsException.
			val.validate(signedElement, res.getX509Certificates().get(0));
		}
		return res;

	}
	/**
	 * @param cert the client certificate
	 */
	public void verifySimple(X509Certificate cert) throws SignatureException, MarshalException, XMLSignatureException {
		XMLDigitalSignature val = new XMLDigitalSignature();

		val.validate(signedElement, cert);

	}

	public DSGSignatureResults verifyDocuments(SignableObject[] objects, X509Certificate cert) throws SignatureException, MarshalException, XMLSignatureException, URISyntaxException, DSGException  {
		//First, we'll check whether the signature is valid
		System.out.println("Starting validating the signature of the SignedDocument");
		
		// With no certificate passed, the trust store path of verifySimple() is taken; the tests
		// call it this way with null.
		if(cert == null)
			verifySimple();
		else
			verifySimple(cert);
		//There are no errors if code reaches this stage

		System.out.println("Signature validates correctly of the SignedDocument");

		//Now, we'll check whether each of the documents is correctly signed
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance();

		// The signature is unmarshalled again here because verifySimple does not return the
		// XMLSignature it built.
		DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), signedElement);
		XMLSignature signature = fac.unmarshalXMLSignature(valContext);

		//Check each reference
		validateReferencedObjects(signature, objects);





		// The results come from this second unmarshal, so on the trust store path the signing
		// information is read twice.
		return getSigningInformation(signature);
		//No exceptions means no errors
	}

	private void validateReferencedObjects(XMLSignature signature, SignableObject[] objects) throws MarshalException, URISyntaxException, DSGException {


		// Only the first ds:Object is inspected, and a signature with no Object throws
		// IndexOutOfBoundsException here; references outside a Manifest, such as those in
		// SignedInfo, are not compared with the objects.
		XMLObject object = (XMLObject) signature.getObjects().get(0);

		List<?> objContent = object.getContent();
		int size = objContent.size();

		for(int i = 0; i < size; i++)  {
			XMLStructure str = (XMLStructure) objContent.get(i);

			if(str instanceof DOMManifest) {

				DOMManifest dom = (DOMManifest) str;
				List<?> refList = dom.getReferences();
				int reflist_size = refList.size();

				for(int j = 0; j < reflist_size; j++) {
					Reference ref = (Reference) refList.get(j);
					System.out.println("Checking the reference: " + ref.getURI());
					// The first reference with no matching object stops the check, so later
					// references are not examined.
					if(!checkSingleReference(ref, objects))
						throw new DSGException("Reference with uri: " + ref.getURI() + " can't be validated");
				}
			}
		}

	}

	public DSGSignatureResults getSigningInformation(XMLSignature signature) throws MarshalException {
		DSGSignatureResults res = new DSGSignatureResults();
		// Only X509Data entries whose certificates are X509CertImpl instances are collected; other
		// KeyInfo content is skipped.
		List<?> li = signature.getKeyInfo().getContent();
		for(int i = 0;i<li.size();i++){
			Object t = li.get(i);
			if(t instanceof DOMX509Data) {
				DOMX509Data tempData = (DOMX509Data) t;
				List<?> li1 = tempData.getContent();
				for(int j = 0; j<li1.size();j++){
					Object n = li1.get(j);
					if(n instanceof X509CertImpl){
						X509CertImpl w = (X509CertImpl) n;

						//Certificate 
						res.addCertificate(w);
					}
				}
			}
		}

		// With no ds:Object the content list is empty, so the result then holds only the
		// certificates.
		List<?> objContent = signature.getObjects().isEmpty() ? Collections.emptyList() : ((XMLObject) signature.getObjects().get(0)).getContent();
		int size = objContent.size();
		for(int i = 0; i < size; i++)  {
			XMLStructure str = (XMLStructure) objContent.get(i);


			if(str instanceof DOMSignatureProperties) {
				System.out.println("Found DOMSignatureProperties");
				//We have found the Signature Properties
				DOMSignatureProperties prop = (DOMSignatureProperties) str;

				List<?> proplist = prop.getProperties();

				int sizeProp = proplist.size();

				for(int j=0; j<sizeProp;j++) {
					DOMSignatureProperty propty = (DOMSignatureProperty) proplist.get(j);

					String signatureId = propty.getId();
					String proptyTarget = propty.getTarget();
					String pou = null;

					List<?> proptyList = propty.getContent();

					// pou ends as the text of the last content node, or null if the property has
					// no content.
					for(int k = 0; k<proptyList.size();k++) {
						DOMStructure domS = (DOMStructure) proptyList.get(k);
						pou = domS.getNode().getTextContent();
					}



					// Each property overwrites these three values, so with several properties the
					// result holds those of the last one.
					res.setSignatureId(signatureId);
					res.setTarget(proptyTarget);
					res.setPurposeOfUse(pou);

				}

			}

			// A DOMStructure in the Object is treated as the XAdES qualifying properties, and a
			// SigningTime inside it is required.
			if(str instanceof DOMStructure) {
				System.out.println("Found a DOM Structure");
				//The Signature Policy Identifier is defined in the XaDES
				DOMStructure qp = (DOMStructure) str;

				Element el = (Element) qp.getNode();
				String st = null;

				try {
					st = el.getElementsByTagNameNS(xadesNs, "SigningTime").item(0).getTextContent();
				} catch (Throwable e) {
					// Any failure finding SigningTime, including a missing element whose item(0)
					// is null, is reported as a NullPointerException with this message.
					throw new NullPointerException("No SigningTime can be found in the xml");
				}

				//SigningTime
				res.setSigningTime(st);


				// Each IssuerSerial adds one principal and one serial, in document order, so
				// principals and serials are appended in step.
				NodeList nl = el.getElementsByTagNameNS(xadesNs, "IssuerSerial");
				for(int m=0; m<nl.getLength();m++) {
					Element issuerSerial = (Element) nl.item(m);
					if(issuerSerial != null) {
						NodeList nlIssuerSerial = issuerSerial.getElementsByTagNameNS(dsigNs, "X509IssuerName");
						NodeList nlSerial = issuerSerial.getElementsByTagNameNS(dsigNs, "X509SerialNumber");

						if(nlIssuerSerial != null) {

							Element nlIssuerSerialElement = (Element) nlIssuerSerial.item(0);

							res.addSigningPrincipal(new X500Principal(nlIssuerSerialElement.getTextContent()));

						}
						if(nlSerial != null) {



							Element nlIssuerSerialElement = (Element) nlSerial.item(0);
							System.out.println(nlIssuerSerialElement.getTextContent());
							// X509SerialNumber is read as decimal text, so "12345" becomes
							// BigInteger 12345; non-numeric text throws NumberFormatException.
							res.addSerial(new BigInteger(nlIssuerSerialElement.getTextContent()));

						}
					}
				}				
			}
		}

		return res;
	}

	/**
	 * Returns true as soon as one object has an ID equal to the reference URI and the same digest;
	 * an ID match with a different digest does not end the search, so objects sharing an ID, like
	 * pdfSo and pdfSo1 in the tests, are tried in turn.
	 */
	private boolean checkSingleReference(Reference ref, SignableObject[] objects) throws URISyntaxException {
		//This method checks whether the reference corresponds to one of the SignableObjects


		byte[] refValue = ref.getDigestValue();
		String refid = ref.getURI();


		for(int i = 0; i < objects.length; i++) {
			SignableObject so = objects[i];

			// Compared as java.net.URI values, so urn:oid:1.5.6.7.9 matches only a reference with
			// that URI; a malformed reference URI throws URISyntaxException here.
			if(so.documentUniqueID.equals(new URI(refid))) {
				//Get the hash of this object and compare

				byte[] l = so.documentHash;
				// Base64 encoding is deterministic, so equal strings mean equal byte arrays: both
				// 20-byte SHA-1 digests must match byte for byte.
				String givenHash = Base64.encode(l);
				String otherHash = Base64.encode(refValue);

				System.out.println("Checking: " + givenHash + " with " + otherHash);

				if(givenHash.equals(otherHash)) {
					System.out.println("Hashes are the same: " + givenHash);
					return true;
				}
			}
		}

		return false;
	}



}
