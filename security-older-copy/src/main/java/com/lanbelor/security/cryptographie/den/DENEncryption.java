/*
 * Wraps Bouncy Castle CMS operations behind byte-array methods: building and checking
 * DigestedData, signing and verifying SignedData, enveloping data for a certificate, a password or
 * a raw AES key, and the matching decryptions. Each encrypt overload adds exactly one recipient
 * and encrypts the content with AES-256-CBC, and each decrypt overload expects the recipient kind
 * its paired encrypt produces. checkData and checkEncryptionMethod let a caller inspect a blob
 * before choosing an operation, working from the outer ContentInfo type or the first recipient.
 * Constructing an instance registers the provider named "BC" when it is absent, which the
 * operations rely on since they request it by name. All public methods are synchronized on the
 * instance, although the only field is the logger.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.ContentInfoParser;
import org.bouncycastle.asn1.cms.KEKIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.KEKRecipientInformation;
import org.bouncycastle.cms.KeyTransRecipientInformation;
import org.bouncycastle.cms.PasswordRecipientInformation;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKEKEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKEKRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcePasswordEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JcePasswordRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.joda.time.DateTime;

public class DENEncryption {

	/**
	 * Outer ContentInfo types that checkData can report; UNKNOWN covers any parsable content type
	 * outside the six listed.
	 */
	public enum CMS_DATA_TYPE {
		DATA, SIGNED_DATA, ENVELOPED_DATA, DIGESTED_DATA, ENCRYPTED_DATA, AUTHENTICATED_DATA, UNKNOWN
	};

	/**
	 * Kinds of first recipient reported by checkEncryptionMethod. NOT_ENCRYPTED means the bytes
	 * did not parse as EnvelopedData at all, while UNKNOWN means a recipient type other than the
	 * three checked.
	 */
	public enum CMS_ENCRYPTION_RECIPIENT_INFO {
		PASSWORD, X509_CERTIFICATE, SYMMETRIC_KEY, UNKNOWN, NOT_ENCRYPTED
	};

	private Logger logger = Logger.getLogger(DENEncryption.class);

	public DENEncryption() {
		logger.debug("Starting a DENEncryption");
		logger.debug("Adding the BouncyCastle security provider");
		// Registration goes through java.security.Security and is process-wide, so a later
		// instance finds the provider already present and adds nothing.
		Provider prov = Security.getProvider("BC");
		if (prov == null) {
			logger.debug("No bouncycastle provider loaded, loading one");
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Digests the content with SHA-256 and wraps content and digest in a CMS
	 * DigestedData structure (OID 1.2.840.113549.1.7.5), DER encoded.
	 * 
	 * @return the DER encoded DigestedData
	 * @throws DENException
	 */

	public synchronized byte[] digest(byte[] content) throws DENException {
		// Every exception in the try reaches the Throwable handler and is rethrown as a new
		// DENException wrapping it, including the empty-content check below, so callers see a
		// nested cause.
		try {
			if (content == null || content.length == 0)
				throw new DENException("Invalid content length was passed for digest");
			logger.debug("Creating the object identifiers");
			// Three fixed OIDs: the outer DigestedData content type, SHA-256 as the digest
			// algorithm, and id-data for the encapsulated content. DigestedDataVerify reads these
			// back from the same positions.
			ASN1ObjectIdentifier firstObjId = new ASN1ObjectIdentifier("1.2.840.113549.1.7.5");
			ASN1ObjectIdentifier digestObjId = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
			ASN1ObjectIdentifier thirdObjdId = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
			DEROctetString contentString = new DEROctetString(content);
			logger.debug("Hashing the content");
			// The algorithm hashed here must match the OID written into the algorithm sequence,
			// because the verifier rehashes with whatever OID it finds there.
			MessageDigest hash = MessageDigest.getInstance("SHA-256", "BC");
			byte[] digest = hash.digest(content);
			DEROctetString digestString = new DEROctetString(digest);
			logger.debug("Setting cms version to 0");
			DERInteger cmsVersion = new DERInteger(BigInteger.ZERO);
			logger.debug("Starting creating the CMS digest ASN.1 structure");
			// Tag 0 carries the raw content as the [0] content of the encapsulated ContentInfo
			// (id-data, content).
			DERTaggedObject derTaggedOfTheMessage = new DERTaggedObject(0, contentString);

			logger.debug("Creating the inner structure");
			ASN1EncodableVector innerDerSequenceASN1 = new ASN1EncodableVector();
			innerDerSequenceASN1.add(thirdObjdId);
			innerDerSequenceASN1.add(derTaggedOfTheMessage);
			DERSequence innerDerSequence = new DERSequence(innerDerSequenceASN1);

			logger.debug("Creating the outer structure");
			// The order fixes the layout DigestedDataVerify indexes: 0 version, 1 algorithm
			// sequence, 2 encapsulated content info, 3 digest octets. For 5 bytes of content the
			// result is one SEQUENCE holding the DigestedData OID and a [0] wrapper around these
			// four elements, the last a 32-byte octet string.
			ASN1EncodableVector outerDerSequenceASN1 = new ASN1EncodableVector();
			outerDerSequenceASN1.add(cmsVersion);
			// The algorithm identifier is a sequence holding only the OID, with no parameters.
			DERSequence seqDigestObjID = new DERSequence(digestObjId);
			outerDerSequenceASN1.add(seqDigestObjID);

			outerDerSequenceASN1.add(innerDerSequence);

			outerDerSequenceASN1.add(digestString);
			DERSequence outerDerSequence = new DERSequence(outerDerSequenceASN1);

			logger.debug("Creting the wrapping DER structure");
			ASN1EncodableVector wrapperVector = new ASN1EncodableVector();
			wrapperVector.add(firstObjId);

			DERTaggedObject derTaggedOfTheWrapper = new DERTaggedObject(0, outerDerSequence);
			wrapperVector.add(derTaggedOfTheWrapper);

			DERSequence wrapperDerSequence = new DERSequence(wrapperVector);
			logger.debug("Returning the DERSequence");
			return wrapperDerSequence.getEncoded("DER");
		} catch (Throwable e) {
			logger.error("Unable to perform the CMS digest", e);
			throw new DENException("Unable to perform the CMS digest", e);
		}
	}

	/**
	 * Signs the content as CMS SignedData (SHA256withRSA), encapsulating the
	 * content.
	 * 
	 * @return the encoded SignedData
	 * @throws DENException
	 */

	public synchronized byte[] sign(byte[] content, PrivateKey privateKey, X509Certificate cert) throws DENException {
		// Produces SignedData with one signer using SHA256withRSA, so privateKey must be an RSA
		// key matching cert. The certificate is embedded so verifySignature can find it by signer
		// identifier when no trusted certificate is supplied.
		try {
			if (content == null || content.length == 0)
				throw new DENException("Invalid content was passed for signing");
			if (privateKey == null)
				throw new DENException("A null key was passed");
			if (cert == null)
				throw new DENException("A null certificate was passed");
			logger.debug("Instantiating the signedDataGenerator");

			CMSSignedDataGenerator signedDataGen = new CMSSignedDataGenerator();
			logger.debug("Adding the certificate to the certList");
			List<X509Certificate> certList = new ArrayList<X509Certificate>();
			certList.add(cert);
			logger.debug("Instantiating the JcaCertStore");
			// JcaCertStore converts the JCA certificate into the store form the generator accepts.
			Store certs = new JcaCertStore(certList);
			signedDataGen.addCertificates(certs);
			logger.debug("Creating the content signer, with SHA-256");

			ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(privateKey);
			logger.debug("Adding the signerInfoGenerator");
			signedDataGen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()).build(sha1Signer, cert));
			logger.debug("Adding the certificates");
			signedDataGen.addCertificates(certs);
			logger.debug("Creating the CMSTypedData");
			CMSTypedData contentData = new CMSProcessableByteArray(content);
			logger.debug("Generating the signature: true is for openssl");
			// Passing true encapsulates the content inside the SignedData. verifySignature returns
			// the content from there, so detached output would leave it with nothing to return.
			CMSSignedData signedData = signedDataGen.generate(contentData, true);
			logger.debug("Returning signed Data");
			return signedData.getEncoded();

		} catch (Exception e) {
			throw new DENException(e);
		}
	}

	/**
	 * Looks up key and certificate under one alias and delegates to the certificate overload. An
	 * unknown alias makes getKey return null, which the delegate rejects. An entry that is not a
	 * private key fails the cast instead, and either error arrives wrapped in a DENException.
	 */
	public synchronized byte[] sign(byte[] content, KeyStore localjks, String localalias, String keyPassword)
			throws DENException {
		try {
			if (content == null || content.length == 0)
				throw new DENException("Invalid content was passed for signature");
			if (localjks == null)
				throw new DENException("The keystore is null");
			if (localalias == null)
				throw new DENException("No alias found for the key");
			if (keyPassword == null)
				throw new DENException("No password was given for the key");
			logger.debug("Trying to get the key");
			PrivateKey key = (PrivateKey) localjks.getKey(localalias, keyPassword.toCharArray());
			logger.debug("Trying to get the certificate");
			X509Certificate cert = (X509Certificate) localjks.getCertificate(localalias);
			logger.debug("Calling sign()");

			return sign(content, key, cert);
		} catch (Exception e) {
			throw new DENException(e);
		}
	}

	/**
	 * Verifies a digest (DigestedInfo). The digested should contain an OCTET
	 * STRING
	 * 
	 * 
	 * @param digestdata
	 * @return The verified content
	 * @throws DENException
	 */
	public synchronized byte[] verifyDigest(byte[] digestdata) throws DENException {
		// Only rejects null or empty input. All parsing and checking happen in DigestedDataVerify,
		// and any failure there is rewrapped with this method's message.
		try {
			if (digestdata == null || digestdata.length == 0)
				throw new DENException("digest data invalid");
			return DigestedDataVerify(digestdata);
		} catch (Exception e) {
			throw new DENException("Unable to verify digest", e);
		}
	}

	/**
	 * Verify the signature
	 * 
	 * @param signeddata
	 * @return the signed content
	 * @throws DENException
	 */
	public synchronized byte[] verifySignature(byte[] signeddata, X509Certificate trustedcert, boolean authenticateCert)
			throws DENException {
		// Every signer in the message must verify: the first that fails aborts the whole call, and
		// at least one signer is required for content to be returned.
		try {
			logger.debug("Instantiating the signed data structure");
			CMSSignedData s = new CMSSignedData(signeddata);
			logger.debug("Setting the certstore, with the certificate in the keyinfo");
			Store certStore = s.getCertificates();
			if (certStore == null)
				throw new DENException("Cert Store is null");
			logger.debug("Obtaining the signerInfos");
			SignerInformationStore signers = s.getSignerInfos();
			if (signers == null)
				throw new DENException("Signers are null in the CMSStructure");
			Collection<?> c = signers.getSigners();
			Iterator<?> it = c.iterator();
			boolean found = false;
			// authenticateCert has no other effect than demanding a trusted certificate here. When
			// a trusted certificate is given, the comparison below runs whether or not the flag is
			// set.
			if (trustedcert == null && authenticateCert)
				throw new DENException("No trusted certificate to authenticate the signer");
			logger.debug("Iterating over the signers");
			while (it.hasNext()) {
				SignerInformation signer = (SignerInformation) it.next();
				// The embedded certificate is chosen by signer identifier and only the first match
				// is used. A signer with no embedded certificate makes next() throw, which ends
				// the call through the Throwable handler.
				Collection<?> certCollection = certStore.getMatches(signer.getSID());
				Iterator<?> certIt = certCollection.iterator();
				X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

				// The embedded certificate must have the same serial number and identical
				// signature bytes as the trusted one. This ties the message's signer to that exact
				// certificate before the signature is checked against the trusted certificate's
				// key.
				if (trustedcert != null) {
					logger.debug("Validating the trusted certificate");
					BigInteger serialNumber = cert.getSerialNumber();
					if (!trustedcert.getSerialNumber().equals(serialNumber))
						throw new DENException("Certificate serial numbers do not match");
					if (!Arrays.equals(cert.getSignature(), trustedcert.getSignature()))
						throw new DENException("Certificate signatures do not match");
				}
				// Without a trusted certificate, the signature is checked only against the
				// certificate carried in the message itself.
				if (!signer.verify(trustedcert != null
						? new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(trustedcert)
						: new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
					logger.error("Verification failed");
					throw new DENException("Verification FAILED! ");
				}
				logger.debug("Verification successfull");
				found = true;
			}
			if (!found) {
				throw new DENException("No signatures are found");
			} else {
				logger.debug("Returning the signed content");
				// Writes out the encapsulated content, which requires the message to carry it, as
				// sign produces.
				CMSProcessable proc = s.getSignedContent();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				proc.write(baos);
				return baos.toByteArray();
			}
		} catch (Throwable e) {
			throw new DENException("Unable to verify the signature", e);
		}
	}

	/**
	 * No trusted certificate is passed, so authenticateCert must be false for this overload; true
	 * ends in the missing-trusted-certificate DENException.
	 */
	public synchronized byte[] verifySignature(byte[] signeddata, boolean authenticateCert) throws DENException {
		return verifySignature(signeddata, null, authenticateCert);
	}

	/**
	 * Checks a DigestedData against its own embedded digest, then extracts the content. Only the
	 * DigestedData content type is checked; bytes whose outer type is anything else go straight to
	 * extraction by getCMSContent.
	 */
	private synchronized byte[] DigestedDataVerify(byte[] digestedData) throws DENException {
		try {
			logger.debug("Starting getting the content");
			ASN1ObjectIdentifier asnOId = getCMSContentOID(digestedData);
			if (asnOId.getId().matches("1.2.840.113549.1.7.5")) {
				logger.debug("Found the digested-data content 1.2.840.113549.1.7.5");
				// CMSCompressedData serves here only to obtain the outer ContentInfo, whose
				// content must be the four-element sequence built by digest().
				CMSCompressedData cddig = new CMSCompressedData(digestedData);
				ContentInfo contifdig = cddig.getContentInfo();

				ASN1Encodable derencfdig = contifdig.getContent();
				// The casts assume the layout digest() emits. Any other ASN.1 type at these
				// positions throws ClassCastException, which the handlers below wrap in
				// DENException.
				DERSequence derseqdig = (DERSequence) derencfdig;
				logger.debug("Found the contentInfo");
				ASN1Object digver = (ASN1Object) derseqdig.getObjectAt(0);
				if (!(digver instanceof DERInteger)) {
					logger.error("Content is not CMS data");
					throw new DENException("Content is not CMS data");
				}
				// The version must be 0, the value digest() writes.
				BigInteger digveri = ((DERInteger) digver).getValue();
				String digvs = digveri.toString();
				logger.debug("Found the content version, it should be 0");
				if (!(digvs.equals("0") || digvs.equals("0"))) {
					logger.error("Unable to parse the CMSData, unknown error");
					throw new DENException("Unable to parse the CMSData, unknown error");
				}
				logger.debug("Found data!");
				ASN1Object digAlgId = (ASN1Object) derseqdig.getObjectAt(1);
				DERSequence derseqalg = (DERSequence) digAlgId.toASN1Primitive();
				Enumeration<?> ealg = derseqalg.getObjects();

				// The algorithm OID string is passed unchanged as the MessageDigest name, so the
				// BC provider must resolve it as an alias; for digest() output this is the SHA-256
				// OID.
				ASN1ObjectIdentifier asnOIdAlg = (ASN1ObjectIdentifier) ealg.nextElement();
				String ddAlgId = asnOIdAlg.getId();
				logger.debug("Digested data algorithm id: " + ddAlgId);
				ASN1Object digCont = (ASN1Object) derseqdig.getObjectAt(2);
				ASN1Object digdigdata = (ASN1Object) derseqdig.getObjectAt(3);

				logger.debug("Getting content");
				// The encapsulated ContentInfo is re-encoded and parsed again to reach its [0]
				// content, the original bytes.
				byte[] digDataCont = digCont.getEncoded("DER");

				logger.debug("Getting again the content info");
				ContentInfo contif = CMSUtils.readContentInfo(digDataCont);
				ASN1Encodable derencf = contif.getContent();
				ASN1Primitive dercobj = derencf.toASN1Primitive();
				// Both the encapsulated content and the stored digest must be octet strings;
				// otherwise there is nothing to hash or compare.
				if (!(dercobj instanceof DEROctetString) || !(digdigdata instanceof DEROctetString)) {
					logger.error("Unable to parse the CMSData");
					throw new DENException("Unabe to parse CMSData: no DEROctetString found");
				}
				logger.debug("Found the original content");
				DEROctetString dercobjOS = (DEROctetString) dercobj;

				logger.debug("Starting the local digest");
				byte[] digdoc = dercobjOS.getOctets();
				MessageDigest mda = MessageDigest.getInstance(ddAlgId, "BC");
				byte[] dignew = mda.digest(digdoc);
				logger.debug("Getting the remote digest");
				DEROctetString digdigdataOS = (DEROctetString) digdigdata;
				byte[] odig = digdigdataOS.getOctets();
				logger.debug("Verifying if local == remote digest");
				// The recomputed digest of the encapsulated octets must equal the stored one byte
				// for byte. For example, a single changed content byte yields a different 32-byte
				// SHA-256 value and the call fails.
				if (!MessageDigest.isEqual(dignew, odig)) {
					logger.error("Verification unsucessfull");
					throw new DENException("Remote digest does not match with local digest");
				} else {
					logger.debug("Verification succesfull");
				}

			}
			logger.debug("Returning content");
			// After a successful check, the content is extracted by a separate walk of the
			// original bytes in getCMSContent rather than taken from digdoc.
			byte[] content = getCMSContent(digestedData);
			return content;
		} catch (Exception e) {
			throw new DENException(e);
		} catch (Throwable e) {
			throw new DENException(e);
		}

	}

	/**
	 * Classifies bytes by their outer ContentInfo OID. Unparsable bytes raise
	 * NOContentInfoException from getCMSContentOID instead of returning UNKNOWN. For example,
	 * digest() output maps to DIGESTED_DATA and sign() output to SIGNED_DATA.
	 */
	public synchronized CMS_DATA_TYPE checkData(byte[] data)
			throws IOException, DENException, NOContentInfoException {
		if (data == null || data.length == 0) {
			throw new DENException("Unable to check data: len is 0");
		}
		ASN1ObjectIdentifier type = getCMSContentOID(data);
		if (type.getId().matches("1.2.840.113549.1.7.1")) {
			return CMS_DATA_TYPE.DATA;
		}
		if (type.getId().matches("1.2.840.113549.1.7.2")) {
			return CMS_DATA_TYPE.SIGNED_DATA;
		}
		if (type.getId().matches("1.2.840.113549.1.7.3")) {
			return CMS_DATA_TYPE.ENVELOPED_DATA;
		}
		if (type.getId().matches("1.2.840.113549.1.7.5")) {
			return CMS_DATA_TYPE.DIGESTED_DATA;
		}
		if (type.getId().matches("1.2.840.113549.1.7.6")) {
			return CMS_DATA_TYPE.ENCRYPTED_DATA;
		}
		// This is the S/MIME authenticated-data content type, outside the PKCS #7 arc used above.
		if (type.getId().matches("1.2.840.113549.1.9.16.1.2")) {
			return CMS_DATA_TYPE.AUTHENTICATED_DATA;
		}
		return CMS_DATA_TYPE.UNKNOWN;
	}

	/**
	 * Only the first recipient is inspected, so an envelope with mixed recipient kinds is reported
	 * by whichever comes first in the store. A CMSException while parsing counts as not encrypted.
	 * Other failures propagate, and an envelope with no recipients makes next() throw.
	 */
	public synchronized CMS_ENCRYPTION_RECIPIENT_INFO checkEncryptionMethod(byte[] data) throws IOException {
		if (data == null)
			throw new IllegalArgumentException("No data passed");
		logger.debug("Starting the enveloped data parser");
		CMSEnvelopedDataParser envDataParser = null;
		try {
			envDataParser = new CMSEnvelopedDataParser(data);
		} catch (CMSException e) {
			return CMS_ENCRYPTION_RECIPIENT_INFO.NOT_ENCRYPTED;
		}
		logger.debug("Getting the recipients");
		RecipientInformationStore recipients = envDataParser.getRecipientInfos();
		logger.debug("Getting the collection of recipients");
		Collection<?> envCollection = recipients.getRecipients();
		logger.debug("Looping over the recipient information");
		Iterator<?> it = envCollection.iterator();
		logger.debug("Getting the single recipient information");
		RecipientInformation recipient = (RecipientInformation) it.next();
		if (recipient instanceof PasswordRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD;
		if (recipient instanceof KEKRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY;
		if (recipient instanceof KeyTransRecipientInformation)
			return CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE;
		return CMS_ENCRYPTION_RECIPIENT_INFO.UNKNOWN;
	}

	/**
	 * Reads only the outermost sequence through a stream parser and returns its contentType,
	 * leaving the content unparsed. Every failure, including the empty-data check, is replaced by
	 * a NOContentInfoException built without the original cause.
	 */
	private synchronized ASN1ObjectIdentifier getCMSContentOID(byte[] data)
			throws IOException, DENException, NOContentInfoException {
		try {
			if (data == null || data.length == 0)
				throw new DENException("Invalid data received");
			ASN1StreamParser aIn = new ASN1StreamParser(data);
			ContentInfoParser cP = new ContentInfoParser((ASN1SequenceParser) aIn.readObject());
			return cP.getContentType();
		} catch (Throwable e) {
			throw new NOContentInfoException("Unable to guess the content type");
		}
	}

	/**
	 * Streams the outer sequence into ASN1GetCode with the SHA-256 OID string and returns whatever
	 * that walker leaves in its content field. A null result becomes IllegalStateException rather
	 * than DENException.
	 */
	private synchronized byte[] getCMSContent(byte[] data) throws IOException, DENException {
		if (data == null || data.length == 0)
			throw new DENException("Invalid data passed");

		ASN1StreamParser aIn = new ASN1StreamParser(data);
		ASN1SequenceParser parser = (ASN1SequenceParser) aIn.readObject();
		logger.debug("Extracting codes & contents for 2.16.840.1.101.3.4.2.1");
		ASN1GetCode dump = new ASN1GetCode("2.16.840.1.101.3.4.2.1");
		dump.dumpAsString(parser, true);

		if (dump.content == null)
			throw new IllegalStateException(
					"Unable to guess the content of digest data, with OID 2.16.840.1.101.3.4.2.1");

		return dump.content;
	}

	/**
	 * Opens a password-based envelope such as encrypt(byte[], String) produces. Only the first
	 * recipient is tried, and it must be a password recipient.
	 */
	public synchronized byte[] decrypt(String password, byte[] data) throws DENException {
		try {
			if (password == null || password.length() == 0)
				throw new DENException("Invalid password passed");
			if (data == null || data.length == 0)
				throw new DENException("Invalid data passed");
			logger.debug("Instantiating the envelopedDataParser");
			CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);
			logger.debug("Obtaining the recipients");
			RecipientInformationStore recipients = envDataParser.getRecipientInfos();

			logger.debug("Getting the collection of recipients");

			Collection<?> envCollection = recipients.getRecipients();

			Iterator<?> it = envCollection.iterator();

			// Only the first recipient is read; an empty store makes next() throw, which is
			// wrapped below.
			RecipientInformation recipient = (RecipientInformation) it.next();
			if (!(recipient instanceof PasswordRecipientInformation)) {
				logger.error("The recipient is not encrypted with a password");
				throw new DENException("The recipient is not a password_pri");
			}
			logger.debug("Decrypting using the password");
			PasswordRecipientInformation pri = (PasswordRecipientInformation) recipient;

			// BC's password recipient derives the key-encryption key from the password, unwraps
			// the content key and decrypts the content.
			byte[] envelopedData = pri.getContent(new JcePasswordEnvelopedRecipient(password.toCharArray()));
			return envelopedData;
		} catch (Exception e) {
			throw new DENException("Unable to decrypt", e);
		}
	}

	/**
	 * Counterpart of encrypt(byte[], byte[], byte[]): the raw bytes become an AES key that must
	 * equal the key used there. Only the first recipient is examined and it must be a KEK
	 * recipient; the kekId is not compared here.
	 */
	public synchronized byte[] decrypt(byte[] key, byte[] data) throws DENException {
		try {
			if (key == null || key.length == 0)
				throw new DENException("Invalid key pased");
			if (data == null || data.length == 0)
				throw new DENException("Invalid data passed");
			logger.debug("Starting the creation of the AES key");

			// SecretKeySpec accepts any non-empty length, so a wrong-sized or wrong key is only
			// detected when unwrapping fails.
			SecretKey myKey = new SecretKeySpec(key, "AES");
			logger.debug("Instantiating the enveloped data parser");
			CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);

			RecipientInformationStore recipients = envDataParser.getRecipientInfos();

			logger.debug("Getting the recipients");
			Collection<?> envCollection = recipients.getRecipients();
			Iterator<?> it = envCollection.iterator();

			RecipientInformation recipient = (RecipientInformation) it.next();

			logger.debug("Looping over the recipients");
			if (!(recipient instanceof KEKRecipientInformation)) {
				throw new DENException("The recipient is not a kek_ri");
			}
			logger.debug("Decrypting with AES key");

			KEKRecipientInformation kekri = (KEKRecipientInformation) recipient;
			byte[] envelopedData = kekri.getContent(new JceKEKEnvelopedRecipient(myKey));
			return envelopedData;
		} catch (Exception e) {
			throw new DENException("Unable to decrypt", e);
		}
	}

	/**
	 * Resolves the private key under alias and hands off to decrypt(PrivateKey, byte[]), which
	 * checks content. getKey returns null for an unknown alias, which is caught here with the
	 * alias in the message. A key that is not private fails the cast.
	 */
	public synchronized byte[] decrypt(byte[] content, KeyStore localjks, String alias, String keyPwd)
			throws DENException {
		try {
			if (localjks == null)
				throw new DENException("The key is null");
			if (alias == null)
				throw new DENException("The alias is null");
			if (keyPwd == null)
				throw new DENException("The key password can't be null");
			PrivateKey key = (PrivateKey) localjks.getKey(alias, keyPwd.toCharArray());
			if (key == null)
				throw new DENException("Unable to recover the key, check the alias " + alias);
			return decrypt(key, content);
		} catch (Exception e) {
			throw new DENException(e);
		}
	}

	/**
	 * Tries every recipient with the private key and returns the first content that decrypts, so
	 * envelopes with several recipients work as long as one matches this key. Each CMSException is
	 * remembered and only the last is reported. With no recipients, the DENException is built with
	 * a null cause.
	 */
	public synchronized byte[] decrypt(PrivateKey privateKey, byte[] data) throws DENException {
		try {
			if (privateKey == null)
				throw new DENException("Private key is null");
			if (data == null || data.length == 0)
				throw new DENException("Invalid content");
			logger.debug("Initializing the parser");
			CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);

			logger.debug("Getting the recipients");
			RecipientInformationStore recipients = envDataParser.getRecipientInfos();

			logger.debug("Looping over the recipients");
			Collection<?> envCollection = recipients.getRecipients();
			Iterator<?> it = envCollection.iterator();

			CMSException lastError = null;
			while (it.hasNext()) {
				RecipientInformation recipient = (RecipientInformation) it.next();

				logger.debug("Decrypting");
				try {
					byte[] envelopedData = recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey));
					return envelopedData;
				} catch (CMSException e) {
					lastError = e;
				}
			}
			throw new DENException("Unable to decrypt", lastError);

		} catch (Exception e) {
			throw new DENException("Unable to decrypt", e);
		}
	}

	/**
	 * Loads the recipient certificate under alias and delegates. Only KeyStoreException is
	 * converted; the null checks throw IllegalArgumentException straight to the caller. An alias
	 * without a certificate reaches the delegate as null and fails there.
	 */
	public synchronized byte[] encrypt(byte[] data, KeyStore remotejks, String alias) throws DENException {

		try {
			if (remotejks == null)
				throw new IllegalArgumentException("No keystore passed");
			if (alias == null)
				throw new IllegalArgumentException("No alias is passed for the public key");
			X509Certificate cert = (X509Certificate) remotejks.getCertificate(alias);
			return encrypt(data, cert);
		} catch (KeyStoreException e) {
			throw new DENException(e);
		}
	}

	/**
	 * Key transport to remotecert's public key: a content key generated by the encryptor builder
	 * encrypts the data with AES-256-CBC and is itself encrypted for the certificate.
	 * decrypt(PrivateKey, byte[]) or the keystore overload opens it with the matching private key.
	 */
	public synchronized byte[] encrypt(byte[] clearFile, X509Certificate remotecert) throws DENException {
		try {
			if (remotecert == null)
				throw new DENException("No remote cert found");
			if (clearFile == null || clearFile.length == 0)
				throw new DENException("No data to encrypt");
			logger.debug("Instantiating envDataGenerator");
			CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();
			logger.debug("Instantiating the recipient info");
			envDataGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(remotecert).setProvider("BC"));
			CMSTypedData sData = new CMSProcessableByteArray(clearFile);
			logger.warn("Using deprecated code. To check with the new version of BC > 1.46");
			logger.warn("Maybe a bug of BC?");
			CMSEnvelopedData enveloped = envDataGen.generate(sData,
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build());
			logger.debug("Dumping to a byte array (DER-encoded)");
			return enveloped.getEncoded();
		} catch (Exception e) {
			throw new DENException(e);
		}

	}

	/**
	 * Password recipient: BC derives a key-encryption key from the password and wraps the content
	 * key with AES-256-CBC, and the content is AES-256-CBC as well. decrypt(String, byte[]) opens
	 * it.
	 */
	public synchronized byte[] encrypt(byte[] clearFile, String password) throws DENException {
		try {
			if (clearFile == null || clearFile.length == 0)
				throw new DENException("No data found to encrypt");
			// getBytes() is non-empty exactly when the string is non-empty, so this matches the
			// empty check in decrypt(String, byte[]).
			if (password == null || password.getBytes().length == 0)
				throw new DENException("No password given");
			logger.debug("Starting envDataGenerator");
			CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();
			logger.debug("Adding the recipient info generator");
			envDataGen.addRecipientInfoGenerator(
					new JcePasswordRecipientInfoGenerator(CMSAlgorithm.AES256_CBC, password.toCharArray()));
			logger.debug("Creating typed data");
			CMSTypedData sData = new CMSProcessableByteArray(clearFile);
			logger.warn("Using deprecated code from bouncycastle. The JcdCMSContentType is not working");
			CMSEnvelopedData enveloped = envDataGen.generate(sData,
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build());
			logger.debug("Writing to the DER encoded byte[]");
			return enveloped.getEncoded();
		} catch (Exception e) {
			throw new DENException(e);
		}
	}

	/**
	 * KEK recipient: key wraps the content key and kekId labels it, for decrypt(byte[], byte[])
	 * with the same key. key must have an AES length of 16, 24 or 32 bytes, and kekId is stored as
	 * given.
	 */
	public synchronized byte[] encrypt(byte[] clearFile, byte[] key, byte[] kekId) throws DENException {
		try {
			if (clearFile == null || clearFile.length == 0)
				throw new DENException("Invalid data passed for encryption");
			if (key == null || kekId == null || key.length == 0 || kekId.length == 0)
				throw new DENException("Invalid key passed");
			logger.debug("Starting the encryption");
			CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();
			logger.debug("Creating the AES key");
			SecretKey skey = new SecretKeySpec(key, "AES");
			logger.debug("Creating the KEK identifier");
			// The identifier records kekId and the current time as its date, and the null leaves
			// out the optional other-key attribute. decrypt(byte[], byte[]) reads neither.
			KEKIdentifier kekIdent = new KEKIdentifier(kekId, new ASN1GeneralizedTime(new DateTime().toDate()), null);
			envDataGen.addRecipientInfoGenerator(new JceKEKRecipientInfoGenerator(kekIdent, skey));
			logger.debug("Creating the CMSTypedData");
			CMSTypedData sData = new CMSProcessableByteArray(clearFile);
			logger.warn("Using deprecated bouncy castle code. To check with bc>1.46");
			CMSEnvelopedData enveloped = envDataGen.generate(sData,
					new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build());
			logger.debug("Returning");
			return enveloped.getEncoded();
		} catch (Exception e) {
			throw new DENException(e);
		}
	}

	/**
	 * Returns the same array reference unchanged, with no encoding or copying; only null is
	 * rejected.
	 */
	public synchronized byte[] toDERByteArray(byte[] data) throws IOException {
		if (data == null)
			throw new IOException();
		return data;
	}

}
