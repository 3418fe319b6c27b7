/*
 * Checks a detached signature document of the kind DSGSigner produces. It confirms that the root
 * is an XML-DSig Signature, verifies the signature, optionally checks the embedded certificate
 * against a truststore, then compares each manifest reference's digest with the hash the caller
 * supplies for that document URI. getSigningInformation reads the KeyInfo certificates, the
 * purpose-of-signature property, the SigningTime and the IssuerSerial entries back into a
 * DSGSignatureResults. The truststore given at construction decides whether verifySimple() runs
 * the trust check; the one-argument constructor leaves it null.
 */
package com.lanbelor.security.signature.xml.dsg;

import com.lanbelor.security.certificate.CertificateValidator;
import com.lanbelor.security.checksum.SHA256;
import com.lanbelor.security.signature.xml.X509KeySelector;
import com.lanbelor.security.signature.xml.XMLDigitalSignature;

import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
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

import org.apache.jcp.xml.dsig.internal.dom.DOMManifest;
import org.apache.jcp.xml.dsig.internal.dom.DOMSignatureProperties;
import org.apache.jcp.xml.dsig.internal.dom.DOMSignatureProperty;
import org.apache.jcp.xml.dsig.internal.dom.DOMX509Data;
import org.apache.xml.security.utils.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DSGSignatureValidatorBase {

	/**
	 * Root element of the signed document; every verification step unmarshals from it.
	 */
	private Element signedElement;
	private KeyStore truststore;
	private static final String xadesNs = "http://uri.etsi.org/01903/v1.3.2#";
	private static final String dsigNs = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Both constructors reject a null document and any root that is not Signature in the XML-DSig
	 * namespace, so later methods can rely on that shape.
	 */
	public DSGSignatureValidatorBase(KeyStore truststore, Document signedDocument)
			throws DSGException {
		
		if (truststore == null) {
			throw new DSGException("No truststore was provided");
		}
		this.truststore = truststore;
		
		if (signedDocument==null) {
			throw new DSGException("A null document was passed");
		}
		
		// check if the document passed is a signature document.
		this.signedElement = signedDocument.getDocumentElement();
		// The document must come from a namespace-aware parser: otherwise getLocalName returns
		// null and this line throws NullPointerException instead of DSGException.
		if (!this.signedElement.getLocalName().equals("Signature")
				|| !this.signedElement.getNamespaceURI().equals(
						"http://www.w3.org/2000/09/xmldsig#")) {
			throw new DSGException(
					"The document received is not a valid XML Signature, neither XaDES");
		}
		
	}
	
	public DSGSignatureValidatorBase(Document signedDocument)
			throws DSGException {
		if (signedDocument==null) {
			throw new DSGException("A null document was passed");
		}
		
		// check if the document passed is a signature document.
		this.signedElement = signedDocument.getDocumentElement();
		if (!this.signedElement.getLocalName().equals("Signature")
				|| !this.signedElement.getNamespaceURI().equals(
						"http://www.w3.org/2000/09/xmldsig#")) {
			throw new DSGException(
					"The document received is not a valid XML Signature, neither XaDES");
		}
		
	}
	
	public DSGSignatureResults verifySimple() throws SignatureException, MarshalException, XMLSignatureException{
		
		XMLDigitalSignature val=new XMLDigitalSignature();
		val.validate(this.signedElement);
		
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI());
		com.lanbelor.security.signature.xml.X509KeySelector ks=new X509KeySelector();
		DOMValidateContext valContext = new DOMValidateContext(ks, this.signedElement);
        // Unmarshalling does not itself check the signature value; it only builds the object model
        // that getSigningInformation reads.
        XMLSignature signature = fac.unmarshalXMLSignature(valContext);
        
        DSGSignatureResults res = getSigningInformation(signature);
        // With a truststore, the embedded signing certificate must be one of its certificates.
        if (this.truststore != null) {
        	try {
        		// Any failure from the certificate check, whatever its type, is reported as an
        		// untrusted signing certificate.
        		new CertificateValidator().validate(this.truststore, res.getX509Certificates().toArray(new X509Certificate[0]), false);
        	} catch (Exception e) {
        		throw new SignatureException("The signing certificate is not trusted", e);
        	}
        	// The second validate call pins the check to the first certificate found in KeyInfo,
        	// which for DSGSigner output is its signing certificate.
        	val.validate(this.signedElement, res.getX509Certificates().get(0));
        }
        return res;
	}
	
	/**
	 * The caller supplies the certificate to check against; no truststore lookup is done and no
	 * signing information is returned.
	 */
	public void verifySimple(X509Certificate cert) throws SignatureException, MarshalException, XMLSignatureException{
		
		XMLDigitalSignature val=new XMLDigitalSignature();
		val.validate(this.signedElement,cert);


	}

	/**
	 * The signature is verified before any reference is compared, so a bad signature throws before
	 * the per-document hashes are looked at. With cert null, verification goes through
	 * verifySimple(), including its trust check when a truststore was given; its results are
	 * dropped and rebuilt from a fresh unmarshal below.
	 */
	public DSGSignatureResults verifyDocuments(SignableObject[] objects,X509Certificate cert) throws SignatureException,
			MarshalException, XMLSignatureException, URISyntaxException,
			DSGException {
		
		System.out.println("Starting validating the signature of the SignedDocument");
		
		if(cert==null) {
			this.verifySimple();
		}else {
			this.verifySimple(cert);
		}
		System.out.println("Signature validates correctly of the SignedDocument");

        // Unmarshal the XMLSignature.        
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI());
		com.lanbelor.security.signature.xml.X509KeySelector ks=new X509KeySelector();
		DOMValidateContext valContext = new DOMValidateContext(ks, this.signedElement);
        XMLSignature signature = fac.unmarshalXMLSignature(valContext);
        
        // Throws DSGException on the first manifest reference that no supplied object matches.
        validateReferencedObjects(signature,objects);

        return getSigningInformation(signature);
		

		
	}

	/**
	 * Only the first ds:Object is examined, which is where DSGSigner puts the manifest; a
	 * signature with no Object makes get(0) throw IndexOutOfBoundsException. Objects the caller
	 * passes that no reference points to are not flagged.
	 */
	private void validateReferencedObjects(XMLSignature signature,
			SignableObject[] objects) throws MarshalException,
			URISyntaxException, DSGException {
		
		XMLObject object = signature.getObjects().get(0);
		
		List<?> objContent = object.getContent();
		
		int size = objContent.size();
		for (int i = 0; i < size; i++) {

			XMLStructure str=(XMLStructure) objContent.get(i);

			// Depends on the Apache provider unmarshalling a ds:Manifest into DOMManifest; other
			// entries of the object are ignored here.
			if (str instanceof DOMManifest) {
				DOMManifest dom = (DOMManifest) str;
				List<?> refList=dom.getReferences();
				
				int reflist_size = refList.size();
				for(int j=0;j<reflist_size;j++) {
					Reference ref = (Reference) refList.get(j);
					System.out.println("Checking the reference: "+ref.getURI());
					if(!this.checkSingleReference(ref,objects)) {
						throw new DSGException("Reference with uri: "+ref.getURI()+" can't be validated");
					}
				}
			}

		}
		
	}

	/**
	 * This method is used to extract the signature information from a valid document
	 * @param signature
	 * @return a {@link DSGSignatureResults} object for the resolved signature
	 * @throws MarshalException
	 */
	public DSGSignatureResults getSigningInformation(
			XMLSignature signature) throws MarshalException {
		
		DSGSignatureResults res=new DSGSignatureResults();
		
		// Collects, in document order, every X509Certificate from the KeyInfo X509Data entries;
		// DSGSigner writes just one, so get(0) in verifySimple is its signing certificate.
		List<?> li=signature.getKeyInfo().getContent();
		for (int i=0;i<li.size();i++){
			Object t=li.get(i);
			if (t instanceof DOMX509Data) {
				DOMX509Data tempData = (DOMX509Data) t;
				List<?> li1=tempData.getContent();
				for(int j=0;j<li1.size();j++) {
					Object n=li1.get(j);
					if(n instanceof X509Certificate) {
						X509Certificate w=(X509Certificate) n;
						res.addCertificate(w);
					}
				}
			}
		}
		
		// A signature without a ds:Object yields only the KeyInfo certificates.
		List<?> objContent = signature.getObjects().isEmpty() ? Collections.emptyList() : signature.getObjects().get(0).getContent();
		
		int size = objContent.size();
		for (int i = 0; i < size; i++) {

			XMLStructure str=(XMLStructure) objContent.get(i);
			

			
			if (str instanceof DOMSignatureProperties) {
				System.out.println("Found DOMSignatureProperties");
				DOMSignatureProperties prop = (DOMSignatureProperties) str;
				List<?> proplist = prop.getProperties();
				int sizeProp = proplist.size();
				// If a property has several content nodes, the text of the last one wins; likewise
				// a later property overwrites id, target and purpose, so for DSGSigner output
				// these come from its single purposeOfSignature property.
				for(int j=0;j<sizeProp;j++) {
					DOMSignatureProperty propty = (DOMSignatureProperty) proplist.get(j);
					String signatureId = propty.getId();
					String proptyTarget = propty.getTarget();
					String pou=null;
					List<?> proptyList = propty.getContent();
					
					for(int k=0;k<proptyList.size();k++) {
						DOMStructure domS = (DOMStructure) proptyList.get(k);
						pou = domS.getNode().getTextContent();
 					}
					
					res.setSignatureId(signatureId);
					res.setTarget(proptyTarget);
					res.setPurposeOfUse(pou);
				}
			}

			// Every other DOMStructure in the object must contain a SigningTime at any depth and
			// in any namespace; in DSGSigner output that is the QualifyingProperties element.
			if (str instanceof DOMStructure) {
				System.out.println("Found a DOM Structure");
				DOMStructure qp=(DOMStructure) str;
				Element el=(Element) qp.getNode();
				
				String st=null;				
				// A missing SigningTime makes item(0) return null; the resulting exception is
				// replaced by a NullPointerException with a readable message.
				try {
					st=el.getElementsByTagNameNS(
							"*", "SigningTime")
							.item(0).getTextContent();
				}catch(Throwable e) {
					throw new NullPointerException("No SigningTime can be found in the xml");
				}
				
				res.setSigningTime(st);
				
				NodeList nl = el.getElementsByTagNameNS(
						"*",
						"IssuerSerial");
				
				// The signer writes one IssuerSerial per certificate in its chain, so a chain of
				// two adds two principals and two serials in chain order.
				for (int m=0;m<nl.getLength();m++){
					Element issuerSerial = (Element) nl.item(m);
					
					
					if (issuerSerial != null) {
						NodeList nlIssuerSerial = issuerSerial.getElementsByTagNameNS("*", "X509IssuerName");
						NodeList nlSerial = issuerSerial.getElementsByTagNameNS("*", "X509SerialNumber");
						
						if (nlIssuerSerial.getLength() > 0) {
							Element nlIssuerSerialElement = (Element) nlIssuerSerial.item(0);
							// X500Principal throws IllegalArgumentException if the issuer text is
							// not a parsable distinguished name.
							res.addSigningPrincipal(
									new X500Principal(
											nlIssuerSerialElement.getTextContent()));											
						}
						
						if (nlSerial.getLength() > 0) {
							
							Element nlIssuerSerialElement = (Element) nlSerial.item(0);
							System.out.println(nlIssuerSerialElement.getTextContent());
							// The serial is parsed as a decimal integer, matching the
							// BigInteger.toString() form DSGSigner writes; any other text throws
							// NumberFormatException.
							res.addSerial(new BigInteger(nlIssuerSerialElement.getTextContent()));
							
						}
					}
				}
				
			}
		}

		return res;
		
	}

	/**
	 * Compares the stored DigestValue with the caller's hash byte for byte; nothing is rehashed,
	 * so the caller must pass the same bytes the signer was given. Objects are scanned in order,
	 * and a URI match with a different hash does not end the search, so with two objects sharing
	 * urn:oid:1.5.6.7.9 either one's hash can satisfy the reference.
	 */
	private boolean checkSingleReference(Reference ref,SignableObject[] objects) throws URISyntaxException {
		
		byte[] refValue = ref.getDigestValue();
		String refid = ref.getURI();
		
		for(int i=0;i<objects.length;i++) {
			SignableObject so = objects[i];
			// new URI throws URISyntaxException when the reference URI is not a valid URI;
			// URI.equals compares parsed components rather than raw strings.
			if (so.documentUniqueID.equals((new URI(refid)))) {
				byte[] l=so.documentHash;
				System.out.println("JDOE 2019, checking the hashes");
				
				SHA256 sha = new SHA256();
				
				String givenHash = Base64.encode(l);
				String otherHash = Base64.encode(refValue);
				System.out.println("Checking: "+givenHash+" with "+otherHash);
				
				// The SHA-256 values printed below are diagnostic output only and take no part in
				// the decision.
				if (Arrays.equals(l,refValue)) {
					try {
						System.out.println("HASH1: "+sha.doSha256(l));
						System.out.println("HASH2: "+sha.doSha256(refValue));
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					System.out.println("Hashes are the same for reference "+refid);
					return true;
				} else {
					System.err.println("Arrays do not match for reference "+refid);
				}
			}
		}
		
		return false;
	}
	
}
