/*
 * Builds a detached XAdES-style XML signature over documents represented only by precomputed
 * hashes. The constructor takes the certificate chain and private key from a keystore.
 * doXaDESSignature turns each SignableObject into a manifest reference, adds the XAdES qualifying
 * properties and a purpose-of-signature property from createXades, signs one reference to that
 * manifest with RSA-SHA256, and returns a new document whose root is the Signature.
 * setPurposeOfSignature must be called before doXaDESSignature to take effect; doC14n is a
 * separate helper that serializes and canonicalizes a DOM.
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
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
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
	 * Chain from the keystore entry; index 0 goes into KeyInfo, and every entry gets a Cert
	 * element in SigningCertificate.
	 */
	private X509Certificate[] certificate;
	private PrivateKey privatekey;
	/**
	 * Text of the purposeOfSignature property; stays Source unless setPurposeOfSignature changes
	 * it.
	 */
	private String purposeof_signature = "Source";

	private static final String xadesNs = "http://uri.etsi.org/01903/v1.1.1#";

	/**
	 * 
	 * Creates a new instance of the DSGSigner class with the given values.
	 * 
	 * @param keystore
	 *            the KeyStore object
	 * @param keystore_alias
	 *            the alias of the target
	 * @param key_password
	 *            the password of the key
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchAlgorithmException
	 */
	public DSGSigner(KeyStore keystore, String keystore_alias,
			String key_password) throws KeyStoreException,
			UnrecoverableKeyException, NoSuchAlgorithmException {
		// An entry with a chain uses it as is; otherwise the single certificate stored under the
		// alias becomes a one-element chain. Each certificate is cast to X509Certificate, so other
		// certificate types fail with ClassCastException.
		Certificate[] certificates = keystore.getCertificateChain(keystore_alias);
		if (certificates != null) {
			this.certificate = new X509Certificate[certificates.length];
			for (int i = 0; i < certificates.length; i++) {
				this.certificate[i] = (X509Certificate) certificates[i];
			}
		} else {
			this.certificate = new X509Certificate[1];
			this.certificate[0] = (X509Certificate) keystore.getCertificate(keystore_alias);
		}

		// getKey returns null for an unknown alias and throws UnrecoverableKeyException for a
		// wrong password; a secret-key entry makes the cast fail.
		this.privatekey = (PrivateKey) keystore.getKey(keystore_alias,
				key_password.toCharArray());
	}

	/**
	 * 
	 * Performs a XaDES signature with the data found in the object passed.
	 * 
	 * @param objects
	 *            a {@link SignableObject} array with all the document that need
	 *            to be signed
	 * @param signatureDocumentOID
	 *            the OID of the signature
	 * @return a Document with the xml signature inside
	 * @throws Exception
	 */
	public Document doXaDESSignature(SignableObject[] objects,
			URI signatureDocumentOID) throws Exception {
		// The XML signature provider class can be swapped through the jsr105Provider system
		// property; it is loaded by reflection and needs a public no-argument constructor.
		String providerName = System
				.getProperty("jsr105Provider",
						"org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI");
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM",
				(Provider) Class.forName(
						providerName).newInstance());

		// build all the references and the manifest
		List<Reference> listref = new ArrayList<Reference>();

		for (int i = 0; i < objects.length; i++) {
			SignableObject so = objects[i];
			Reference ref = null;
			// XML documents always get the enveloped-signature transform and ignore
			// transformAlgorithm; other documents get no transform, or only the first entry of
			// transformAlgorithm. In every case documentHash is stored as the DigestValue exactly
			// as given, under a declared SHA-1 method, matching the SHA1 hashes the tests supply.
			if (so.isXml) {
				ref = fac
						.newReference(so.documentUniqueID.toASCIIString(), fac
								.newDigestMethod(DigestMethod.SHA1, null),
								Collections
										.singletonList(fac
												.newTransform(
														Transform.ENVELOPED,
														(TransformParameterSpec) null)),
								null, null, so.documentHash);
			} else {
				if (so.transformAlgorithm == null) {
					ref = fac.newReference(so.documentUniqueID.toASCIIString(),
							fac.newDigestMethod(DigestMethod.SHA1, null), null,
							null, null, so.documentHash);
				} else {
					ref = fac.newReference(so.documentUniqueID.toASCIIString(),
							fac.newDigestMethod(DigestMethod.SHA1, null),
							Collections.singletonList(fac
									.newTransform(so.transformAlgorithm[0],
											(TransformParameterSpec) null)),
							null, null, so.documentHash);
				}

			}

			listref.add(ref);
		}
		// The manifest Id IHEManifest is what the SignedInfo reference #IHEManifest points to; the
		// two must stay equal.
		Manifest manifest = fac.newManifest(listref, "IHEManifest");

		// build the xades part
		Element[] xadesPart = this.createXades(signatureDocumentOID);

		// build the XaDES object
		XMLStructure qualifyingProp = new DOMStructure(xadesPart[0]);
		XMLStructure signProp = new DOMStructure(xadesPart[1]);
		XMLStructure manifestStruct = manifest;
		List<XMLStructure> objsList = new ArrayList<XMLStructure>();
		objsList.add(qualifyingProp);
		objsList.add(signProp);
		// The validator reads this as its first ds:Object and finds the manifest and properties by
		// type, so their order here only affects the output layout.
		objsList.add(manifestStruct);

		XMLObject obj = fac.newXMLObject(objsList, "object", null, null);

		List<XMLObject> xmlObjsList = new ArrayList<XMLObject>();
		xmlObjsList.add(obj);

		// build the signedinfo method
		Reference ref = fac.newReference("#IHEManifest", fac.newDigestMethod(
				DigestMethod.SHA256, null), null,
				"http://www.w3.org/2000/09/xmldsig#Manifest", null);

		// RSA-SHA256 requires privatekey to be an RSA key; the canonicalization keeps comments.
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(
				CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
				Collections.singletonList(ref));

		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// Only the first certificate of the chain is placed in KeyInfo.
		X509Data x509data = kif.newX509Data(Collections.singletonList(this.certificate[0]));

		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509data));

		// The Id of the Signature element is the signature document OID.
		XMLSignature signature = fac.newXMLSignature(si, ki, xmlObjsList,
				signatureDocumentOID.toASCIIString(), null);

		// Marshal and generate the signature into a new document
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();

		// Signing with the empty document as parent makes the Signature element that document's
		// root, which is the shape the validator's constructor requires.
		DOMSignContext signContext = new DOMSignContext(this.privatekey,
				doc);

		signature.sign(signContext);

		return doc;
	}

	/**
	 * Private method to create the xades part.
	 * 
	 * @param sigOid
	 *            the OID of the signature document
	 * @return an array with the QualifyingProperties element and the
	 *         SignatureProperties element
	 * @throws DOMException
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws CertificateEncodingException
	 * @throws NoSuchAlgorithmException
	 */
	private Element[] createXades(URI sigOid) throws DOMException,
			ParserConfigurationException, IOException,
			CertificateEncodingException, NoSuchAlgorithmException {

		DocumentBuilderFactory xadbf = DocumentBuilderFactory.newInstance();
		xadbf.setNamespaceAware(true);
		// The XAdES elements live in their own document, using the v1.1.1 namespace with the xad
		// prefix; doXaDESSignature wraps them as DOMStructure content of the ds:Object.
		Document xad = xadbf.newDocumentBuilder().getDOMImplementation()
				.createDocument(xadesNs, "xad:QualifyingProperties", null);

		Element rootEl = xad.getDocumentElement();
		Element signedProp = xad.createElementNS(xadesNs, "xad:SignedProperties");

		Element signedSignProp = xad.createElementNS(
				xadesNs,
				"xad:SignedSignatureProperties");
		signedProp.appendChild(signedSignProp);

		Element signingTime = xad.createElementNS(
				xadesNs,
				"xad:SigningTime");
		// SigningTime is the current time in Joda's default ISO-8601 form with the local zone
		// offset; the validator reads it back only as text.
		signingTime.setTextContent(new DateTime().toString());

		signedSignProp.appendChild(signingTime);

		Element signingCertificate = xad.createElementNS(
				xadesNs,
				"xad:SigningCertificate");
		signedSignProp.appendChild(signingCertificate);

		// One Cert element per chain entry, in chain order, each holding a SHA-256 digest of the
		// DER encoding plus the issuer name and decimal serial.
		for (int i = 0; i < this.certificate.length; i++) {
			X509Certificate tempCert = this.certificate[i];

			Element cert = xad.createElementNS(xadesNs,
					"xad:Cert");
			Element certDigest = xad.createElementNS(
					xadesNs,
					"xad:CertDigest");
			Element certDigestMethod = xad.createElementNS(
					xadesNs,
					"xad:DigestMethod");
			Element certDigestValue = xad.createElementNS(
					xadesNs,
					"xad:DigestValue");
			Element issuerSerial = xad.createElementNS(
					xadesNs,
					"xad:IssuerSerial");
			Element x509IssuerName = xad
					.createElementNS(xadesNs,
							"xad:X509IssuerName");
			Element x509SerialNumber = xad.createElementNS(
					xadesNs,
					"xad:X509SerialNumber");

			cert.appendChild(certDigest);
			cert.appendChild(issuerSerial);

			certDigest.appendChild(certDigestMethod);
			certDigest.appendChild(certDigestValue);

			issuerSerial.appendChild(x509IssuerName);
			issuerSerial.appendChild(x509SerialNumber);

			certDigestMethod.setAttribute("Algorithm",
					"http://www.w3.org/2001/04/xmlenc#sha256");

			byte[] certDigestData = new SHA256().doSha256AsByteArray(tempCert
					.getEncoded());

			certDigestValue
					.setTextContent(Base64
							.encode(certDigestData));

			// getIssuerDN().getName() is written verbatim; the validator parses it with
			// X500Principal.
			x509IssuerName.setTextContent(tempCert.getIssuerDN().getName());
			x509SerialNumber
					.setTextContent(tempCert.getSerialNumber().toString());

			signingCertificate.appendChild(cert);
		}

		// SignedProperties is attached by reference, so the policy element appended to
		// signedSignProp afterwards still lands inside it, after SigningCertificate.
		rootEl.appendChild(signedProp);

		Element signPolicy = xad.createElementNS(
				xadesNs,
				"xad:SignaturePolicyIdentifier");
		signPolicy.setTextContent("IHEITIDigitalSignatureContentProfile");
		signedSignProp.appendChild(signPolicy);

		// --------------------------------------------------------------
		Element signProperties=xad.createElementNS(
				XMLSignature.XMLNS,
				"SignatureProperties");
		Element signProperty=xad.createElementNS(
				XMLSignature.XMLNS,
				"SignatureProperty");

		// The Target is the signature OID, the same value used as the Signature Id, and the
		// validator returns it as the target.
		signProperty.setAttribute("Id", "purposeOfSignature");
		signProperty.setAttribute("Target", sigOid.toASCIIString());
		signProperty.setTextContent(this.purposeof_signature);
		
		signProperties.appendChild(signProperty);
		// --------------------------------------------------------------

		Element[] returnEl = new Element[2];
		returnEl[0] = rootEl;
		returnEl[1] = signProperties;

		return returnEl;
	}

	/**
	 * Affects only signatures created after the call.
	 */
	public void setPurposeOfSignature(String value) {
		this.purposeof_signature = value;
	}

	/**
	 * Serializes the document with an identity Transformer, then has the Canonicalizer parse those
	 * bytes and apply inclusive C14N with comments, the same method doXaDESSignature declares in
	 * SignedInfo.
	 */
	public static byte[] doC14n(Document doc)
			throws InvalidCanonicalizerException, TransformerException,
			IOException, CanonicalizationException,
			ParserConfigurationException, SAXException {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t = tf.newTransformer();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamResult r = new StreamResult(bos);
		DOMSource d = new DOMSource(doc);
		t.transform(d, r);
		bos.flush();
		Canonicalizer canon = Canonicalizer
				.getInstance("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
		return canon.canonicalize(bos.toByteArray());
	}
}
