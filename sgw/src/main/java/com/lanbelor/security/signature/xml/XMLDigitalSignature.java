/*
 * Signs DOM documents with XML Digital Signature and checks or reads back such signatures. A
 * signature is either enveloped, with the Signature element placed inside the signed document, or
 * detached, written to a new document whose reference resolves to the input. Each signing path
 * builds a Reference, wraps it in a SignedInfo (inclusive canonicalization with comments,
 * RSA-SHA1), adds a KeyInfo holding either certificates or a public key, then signs through a
 * DOMSignContext. Both factories are instance fields shared by every method. Validation unmarshals
 * one Signature element and throws SignatureException with per-part status when core validation
 * fails, while getCertificate walks KeyInfo down to an X509 certificate.
 */
package com.lanbelor.security.signature.xml;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.jcp.xml.dsig.internal.dom.DOMSubTreeData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * This class enables to sign and to validate xml document using the XMLDSig protocol
 */
public class XMLDigitalSignature {

    /**
     * ENVELOPED adds the enveloped-signature transform, so the Signature element is left out of
     * its own digest; DETACHED digests the dereferenced data with no transforms.
     */
    public enum REF_TYPE {

        ENVELOPED, DETACHED
    };

    /**
     * Chooses what KeyInfo carries: the certificate list as one X509Data, or the public key as a
     * KeyValue.
     */
    public enum KEY_INFO_TYPE {

        X509DATA, PUBLIC_KEY
    };

    /**
     * Uses the DOM mechanism from the given XMLDSigRI provider instance instead of the installed
     * provider order; every reference, SignedInfo, signature and unmarshal call in this class goes
     * through it.
     */
    private XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM", new org.apache.jcp.xml.dsig.internal.dom.XMLDSigRI());
    /**
     * Taken from the same factory so KeyInfo objects match the provider that signs and unmarshals
     * them.
     */
    private KeyInfoFactory kif = fac.getKeyInfoFactory();

    /**
     * Leaves doc unchanged and returns a new document whose root is the Signature; doc is only
     * read through the dereferencer. cert is needed only for X509DATA and pub_key only for
     * PUBLIC_KEY, so the unused one may be null.
     */
    public Document detachedSignature(X509Certificate[] cert, PrivateKey secret_key, PublicKey pub_key, Document doc, KEY_INFO_TYPE type) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, ParserConfigurationException, MarshalException, XMLSignatureException {
        // Creation de la reference

        if (secret_key == null) {
            throw new IllegalArgumentException("No private key was passed");
        }

        if (doc == null) {
            throw new IllegalArgumentException("Nothing to sign");
        }

        // A null URI plus no transforms means the digest is taken over doc exactly as the
        // dereferencer hands it over.
        Reference ref = createReference(null, null, REF_TYPE.DETACHED);

        // Creation des infos de signature
        SignedInfo si = createSignedInfo(ref);

        // Creation du keyinfo
        KeyInfo ki = null;
        // A null type makes this enum switch throw NullPointerException before the default branch
        // is reached.
        switch (type) {
            case PUBLIC_KEY:
                ki = createKeyInfo(pub_key);
                break;
            case X509DATA:
                // The array is copied because createKeyInfo takes a List; a null array fails at
                // cert.length, and an empty one yields an empty list that createKeyInfo rejects
                // with IllegalArgumentException.
                List<X509Certificate> x509cert = new LinkedList<X509Certificate>();
                for (int i = 0; i < cert.length; i++) {
                    x509cert.add(cert[i]);
                }
                ki = createKeyInfo(x509cert);
                break;

            default:
                throw new IllegalArgumentException("Invalid KEY_INFO_TYPE");


        }

        // Creation de l'element XMLSignature
        XMLSignature signature = fac.newXMLSignature(si, ki);

        // Creation du document de signature
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // The document starts empty; because the sign context's parent is this document, sign()
        // appends the Signature as its root element.
        Document signature_doc = dbf.newDocumentBuilder().newDocument();
        // Signature de l'element XMLSignature

        DOMSignContext  signContext = new DOMSignContext(secret_key,signature_doc);
        // The reference has no URI: it stands for the document passed in
        signContext.setURIDereferencer((reference, context) -> new DOMSubTreeData(doc, true));
        // Signing digests doc via the dereferencer, computes the RSA-SHA1 value over the
        // canonicalized SignedInfo with secret_key, and inserts the result into signature_doc.
        signature.sign(signContext);

        return signature_doc;
    }

    /**
     * KeyInfo carries every certificate of the array in array order.
     */
    public Document detachedSignature(final X509Certificate cert[], PrivateKey secret_key, final Document doc) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, ParserConfigurationException, MarshalException, XMLSignatureException {
        return detachedSignature(cert, secret_key, null, doc, KEY_INFO_TYPE.X509DATA);
    }

    /**
     * KeyInfo carries pub as a KeyValue; a null pub is rejected with IllegalArgumentException by
     * createKeyInfo.
     */
    public Document detachedSignature(final PublicKey pub, PrivateKey s, final Document doc) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, ParserConfigurationException, MarshalException, XMLSignatureException {
        return detachedSignature(null, s, pub, doc, KEY_INFO_TYPE.PUBLIC_KEY);
    }

    public Document envelopedSignature(final X509Certificate[] cert, PrivateKey secret_key, final Document doc) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, MarshalException, XMLSignatureException {
        return envelopedSignature(cert, null, secret_key, doc, KEY_INFO_TYPE.X509DATA);
    }

    public Document envelopedSignature(final PublicKey key, PrivateKey secret_key, final Document doc) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, MarshalException, XMLSignatureException {
        return envelopedSignature(null, key, secret_key, doc, KEY_INFO_TYPE.PUBLIC_KEY);
    }

    /**
     * Changes doc in place and returns that same instance, so callers holding doc see the added
     * Signature element.
     */
    private Document envelopedSignature(final X509Certificate[] cert, final PublicKey pkey, PrivateKey secret_key, final Document doc, KEY_INFO_TYPE type) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, MarshalException, XMLSignatureException, KeyException {

        if (secret_key == null) {
            throw new IllegalArgumentException("No private key was passed");
        }

        if (doc == null) {
            throw new IllegalArgumentException("Nothing to sign");
        }

        // Creation de la reference
        Reference ref = createReference("", null, REF_TYPE.ENVELOPED);

        // Creation des infos de signature
        SignedInfo si = createSignedInfo(ref);

        // Creation du keyinfo
        KeyInfo ki = null;
        switch (type) {
            case PUBLIC_KEY:
                ki = createKeyInfo(pkey);
                break;
            case X509DATA:
                List<X509Certificate> x509cert = new LinkedList<X509Certificate>();
                for (int i = 0; i < cert.length; i++) {
                    x509cert.add(cert[i]);
                }
                ki = createKeyInfo(x509cert);
                break;

            default:
                throw new IllegalArgumentException("Invalid KEY_INFO_TYPE");


        }
        // Creation d'un element sign
        DOMSignContext dsc = new DOMSignContext(secret_key, doc.getDocumentElement());

        // Creation de l'element XMLSignature
        XMLSignature signature = fac.newXMLSignature(si, ki);

        // Signature de l'element XMLSignature
        signature.sign(dsc);

        return doc;
    }

    /**
     *
     *
     * @param uri URI of the resource 
     * @param type REFERENCE TYPE
     * @return a <code>Reference</code> object.
     */
    public Reference createReference(String uri, String id, REF_TYPE type) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        // A null type throws NullPointerException here rather than the IllegalArgumentException of
        // the default branch.
        switch (type) {

            case ENVELOPED:
                // SHA-1 digest with exactly one transform; the null type and an id of null leave
                // those Reference attributes out.
                Reference ref = fac.newReference(uri,
                        fac.newDigestMethod(DigestMethod.SHA1, null),
                        Collections.singletonList(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, id);
                return ref;

            case DETACHED:
                // The null transform list means the digest is computed over the dereferenced data
                // directly.
                return fac.newReference(uri, fac.newDigestMethod(DigestMethod.SHA1, null), null, null, id);

            default:
                throw new IllegalArgumentException("Invalid reference rtype");

        }


    }

    /**
     * Every signature built here shares these settings: comments are kept during canonicalization
     * and the signature method is fixed to RSA-SHA1, so the private key used with it is expected
     * to be RSA.
     */
    public SignedInfo createSignedInfo(final Reference ref) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        if (ref == null) {
            throw new IllegalArgumentException("No Reference found");
        }
        return fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));
    }

    public KeyInfo createKeyInfo(final PublicKey key) throws KeyException {
        if (key == null) {
            throw new IllegalArgumentException("No public key was passed");
        }

        // newKeyValue builds the value from the key's algorithm and throws KeyException when that
        // algorithm is not supported.
        KeyValue kv = kif.newKeyValue(key);
        return kif.newKeyInfo(Collections.singletonList(kv));
    }

    public KeyInfo createKeyInfo(final List<X509Certificate> x509cert) {
        if (x509cert == null || x509cert.size() == 0) {
            throw new IllegalArgumentException("No certificates was passed");
        }

        // One X509Data holds all certificates in list order, so the KeyInfo has a single entry.
        final X509Data x509data = kif.newX509Data(x509cert);
        return kif.newKeyInfo(Collections.singletonList(x509data));

    }

    /**
     * Matches by namespace and local name, so any prefix counts, and demands exactly one Signature
     * anywhere in the document, nested ones included; the result is unmarshalled but not
     * validated.
     */
    public XMLSignature findSignature(Document doc) throws SignatureException, MarshalException {
        NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (nl.getLength() == 0) {
            throw new SignatureException("The document is not signed");
        }
        if (nl.getLength() != 1) {
            throw new SignatureException("Multiple signatures in the same document");
        }
        XMLStructure structure = new DOMStructure(nl.item(0));
        XMLSignature signature = fac.unmarshalXMLSignature(structure);

        return signature;
    }

    /**
     * Applies the same one-signature rule but returns the raw element, which is the form validate
     * expects.
     */
    public Node findSignatureAsDocument(Document doc) throws SignatureException {
        NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (nl.getLength() == 0) {
            throw new SignatureException("The document is not signed");
        }
        if (nl.getLength() != 1) {
            throw new SignatureException("Multiple signatures in the same document");
        }

        return nl.item(0);
    }

    @Deprecated
    public void validateDetached(final Document to_be_validated, final Document signature, final X509Certificate cert) throws MarshalException, XMLSignatureException, SignatureException {
        throw new IllegalStateException("Not yet implemented");
    }

    /**
     * Key selection is delegated to X509KeySelector applied to the signature; the method returns
     * normally only when core validation passes and otherwise throws.
     */
    public void validate(final Node signature_node) throws MarshalException, XMLSignatureException, SignatureException {

        DOMValidateContext valContext = new DOMValidateContext(new X509KeySelector(), signature_node);
        // Unmarshal the XMLSignature.
        XMLSignature signature = fac.unmarshalXMLSignature(valContext);
        // Validate the XMLSignature.
        String msg = "";

        boolean coreValidity = signature.validate(valContext);

        // Check core validation status.
        if (!coreValidity) {
            msg += "Signature failed core validation\n";
            // Core validation only gives one boolean, so the signature value and each reference
            // are checked again separately to report which part failed.
            boolean sv = signature.getSignatureValue().validate(valContext);
            msg += "signature validation status: " + sv + "'\n";
            // Check the validation status of each Reference.
            Iterator<Reference> i = signature.getSignedInfo().getReferences().iterator();
            // j numbers references in SignedInfo order; with one reference whose digest
            // mismatches, the message ends with "ref[0] validity status: false".
            for (int j = 0; i.hasNext(); j++) {
                boolean refValid = i.next().validate(valContext);
                msg += ("ref[" + j + "] validity status: " + refValid + "\n");
            }

            throw new SignatureException(msg);

        }

    }

    /**
     * The key is taken from cert alone, so any KeyInfo inside the signature is not used to pick
     * it; a null cert throws NullPointerException.
     */
    public void validate(final Node signature_node, final X509Certificate cert) throws MarshalException, XMLSignatureException, SignatureException {
        DOMValidateContext valContext = new DOMValidateContext(cert.getPublicKey(), signature_node);
        // Unmarshal the XMLSignature.
        XMLSignature signature = fac.unmarshalXMLSignature(valContext);
        // Validate the XMLSignature.
        String msg = "";
        boolean coreValidity = signature.validate(valContext);

        // Check core validation status.
        if (!coreValidity) {
            msg += "Signature failed core validation\n";
            boolean sv = signature.getSignatureValue().validate(valContext);
            msg += "signature validation status: " + sv + "'\n";
            // Check the validation status of each Reference.
            Iterator<Reference> i = signature.getSignedInfo().getReferences().iterator();
            for (int j = 0; i.hasNext(); j++) {
                boolean refValid = i.next().validate(valContext);
                msg += ("ref[" + j + "] validity status: " + refValid + "\n");
            }

            throw new SignatureException(msg);
        }
    }

    /**
     * Returns the first certificate in the signature's X509Data; a null signature or missing
     * KeyInfo gives SignatureException rather than NullPointerException.
     */
    public X509Certificate getCertificate(final XMLSignature s) throws SignatureException {
        if (s == null) {
            throw new SignatureException("No XMLSignature passed");
        }
        KeyInfo ki = s.getKeyInfo();

        if (ki == null) throw new SignatureException("No keyinfo passed");
        return parseKeyInfo(ki);
    }

    /**
     * Example: content [KeyValue, X509Data] throws at the first pass, since the entry examined is
     * a KeyValue, while [X509Data, KeyValue] returns a certificate from the X509Data.
     */
    public X509Certificate parseKeyInfo(KeyInfo ki) throws SignatureException {
        if (ki == null) {
            throw new SignatureException("No KeyInfo was available");
        }
        List li = ki.getContent();
        int size = li.size();
        if (size == 0) {
            throw new SignatureException("No keyinfo content was found");
        }

        // Only the first KeyInfo entry is examined
        for (int i = 0; i < size; i++) {
            XMLStructure structure = (XMLStructure) li.get(i);
            if (structure instanceof X509Data) {
                X509Data data = (X509Data) structure;
                return manageData(data);
            }
            throw new SignatureException("The KeyInfo passed does not contain any X509Data");
        }
        throw new SignatureException("The KeyInfo passed does not contain any X509Data");

    }

    /**
     * Non-certificate X509Data entries, such as subject-name strings or issuer-serial items, are
     * skipped; content [subject name, certificate] returns the certificate.
     */
    private X509Certificate manageData(final X509Data data) throws SignatureException {
        List li = data.getContent();
        int size = li.size();
        if (size == 0) {
            throw new SignatureException("No X509Data found");
        }

        for (int i = 0; i < size; i++) {
            
            try {
                if (!(li.get(i) instanceof X509Certificate)) {
                    continue;
                }
                return (X509Certificate) li.get(i);
            } catch (ClassCastException e) {
                throw new SignatureException("Unable to get the certificate from the keyInfo ", e);
            }
        }

        // Reached when every X509Data entry is something other than a certificate.
        throw new SignatureException("No certificates found in the x509data");
    }
}
