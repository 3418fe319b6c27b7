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
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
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

/**
 *
 * The DENEncryption class is a wrapper for several crypto methods based on bouncycastle, working on
 * Cryptographic Message Syntax (CMS) structures.
 *
 */
public class DENEncryption {

    /**
     * The CMS_DATA_TYPE enum used fr discriminating among the several CMS type
     */
    public enum CMS_DATA_TYPE {

        /**
         * Data, only ASN.1 DEROctetString of plain data is present
         */
        DATA,
        /**
         * A signed data wrapped structure is present
         */
        SIGNED_DATA,
        /**
         * The data are enveloped with a X509 certificate or a password
         */
        ENVELOPED_DATA,
        /**
         * The data is digested; a hash algorithm +gata+ hash of data is present for the CMS structure
         */
        DIGESTED_DATA,
        /**
         * Not known, not used
         */
        ENCRYPTED_DATA,
        /**
         * Not known, not used
         */
        AUTHENTICATED_DATA,
        /**
         * Unknown data
         */
        UNKNOWN
    };

    /**
     * The CMS_ENCRYPTION_RECIPIENT_INFO is used in the EnvelopedData and gives you the hint on the type of the recipient information
     */
    public enum CMS_ENCRYPTION_RECIPIENT_INFO {

        /**
         * The enveloped data is password-encrypted
         */
        PASSWORD,
        /**
         * The enveloped data is encrypted with a X509 certificate
         */
        X509_CERTIFICATE,
        /**
         * The envelope data is encrypted with a KEK (Key Encryption Key). In this case you must know the key Id
         */
        SYMMETRIC_KEY,
        /**
         * Unknown recipient information: should not happen in a valid PKI process
         */
        UNKNOWN,
        /**
         * Not CMS Enveloped data found, thus there is not any encryption. Data is clear
         */
        NOT_ENCRYPTED
    };

    private Logger l = LogManager.getLogger(DENEncryption.class);

    /**
     * Default constructor.
     */
    public DENEncryption() {

        l.debug("Starting a DENEncryption");
        l.debug("Adding the BouncyCastle security provider");

        Provider prov = Security.getProvider("BC");
        if (prov == null) {
            l.debug("No bouncycastle provider loaded, loading one");
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Given a byte array (in memory message), performs a CMS hash digest
     *
     * @param content The content to be stored or hashed
     * @return The CMS digest data. Use checkData to check the CMS_DATA_TYPE of the resulting structure
     * @throws DENException In case the CMS method fails or if content is not valid
     *
     */
    public synchronized byte[] digest(byte[] content) throws DENException {
        try {

            if ((content == null) || (content.length == 0)) {
                throw new DENException("Invalid content length was passed for digest");
            }

            l.debug("Creating the object identifiers");

            ASN1ObjectIdentifier firstObjId = new ASN1ObjectIdentifier("1.2.840.113549.1.7.5"); // CMS digested-data
            ASN1ObjectIdentifier digestObjId = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"); // SHA-256
            ASN1ObjectIdentifier thirdObjdId = new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");

            DEROctetString contentString = new DEROctetString(content);

            l.debug("Hashing the content");
            MessageDigest hash = MessageDigest.getInstance("SHA-256", "BC");
            byte[] digest = hash.digest(content);
            DEROctetString digestString = new DEROctetString(digest);

            l.debug("Setting cms version to 0");
            DERInteger cmsVersion = new DERInteger(BigInteger.ZERO);

            l.debug("Starting creating the CMS digest ASN.1 structure");
            DERTaggedObject derTaggedOfTheMessage = new DERTaggedObject(0, contentString);

            l.debug("Creating the inner structure");
            ASN1EncodableVector innerDerSequenceASN1 = new ASN1EncodableVector();
            innerDerSequenceASN1.add(thirdObjdId);
            innerDerSequenceASN1.add(derTaggedOfTheMessage);
            DERSequence innerDerSequence = new DERSequence(innerDerSequenceASN1);

            l.debug("Creating the outer structure");
            ASN1EncodableVector outerDerSequenceASN1 = new ASN1EncodableVector();
            outerDerSequenceASN1.add(cmsVersion);

            DERSequence seqDigestObjID = new DERSequence(digestObjId);
            outerDerSequenceASN1.add(seqDigestObjID);
            outerDerSequenceASN1.add(innerDerSequence);
            outerDerSequenceASN1.add(digestString);
            DERSequence outerDerSequence = new DERSequence(outerDerSequenceASN1);

            l.debug("Creting the wrapping DER structure");
            ASN1EncodableVector wrapperVector = new ASN1EncodableVector();
            wrapperVector.add(firstObjId);
            DERTaggedObject derTaggedOfTheWrapper = new DERTaggedObject(0, outerDerSequence);
            wrapperVector.add(derTaggedOfTheWrapper);
            DERSequence wrapperDerSequence = new DERSequence(wrapperVector);

            l.debug("Returning the DERSequence");
            return wrapperDerSequence.getEncoded("DER");
        } catch (Throwable e) {
            l.error("Unable to perform the CMS digest", e);
            throw new DENException("Unable to perform the CMS digest", e);
        }
    }

    /**
     * Given a clear byte array, produces a the CMS Enveloped data using the provided public key and the Subject Key Identifier
     *
     * @param clearFile The byte[] of the clear file to be encrypted
     * @param pubKey The public key to be used
     * @param subjectKeyIdentifier The subject key identifier to be used
     * @return The CMS EnvelopeData structure
     */
    public synchronized byte[] encrypt(byte[] clearFile, RSAPublicKey pubKey, byte[] subjectKeyIdentifier) {
        try {

            if (pubKey == null) {
                throw new IllegalArgumentException("Null public key sent");
            }
            if ((clearFile == null) || (clearFile.length == 0)) {
                throw new DENException("No data to encrypt");
            }

            l.debug("Instantiating envDataGenerator for public key only");
            CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();

            l.debug("Instantiating the recipient info containing the key wrapper");
            envDataGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(subjectKeyIdentifier, pubKey).setProvider("BC"));

            CMSTypedData sData = new CMSProcessableByteArray(clearFile);

            CMSEnvelopedData enveloped = envDataGen.generate(sData, new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).setProvider("BC").build());

            l.debug("Dumping to a byte array (DER-encoded)");
            return enveloped.getEncoded();

        } catch (Throwable e) {
            throw new IllegalStateException("Unable to encrypt using the public key method", e);
        }
    }

    // HIGH-LEVEL: WRAPPER HIGH-LEVEL FUNCTIONS
    /**
     * Generates a wrapped SignatureData given a byte array in memory (well-formed ASN.1 structures), using a certificate and a private
     * key. The signature algorithm used is SHA-256
     *
     * @param content The file content
     * @param privateKey The privateKey to sign
     * @param cert The X509 certificate to use
     * @return The generated signatureData
     * @throws DENException In case of error in the crypto process or content is not valid
     *
     */
    public synchronized byte[] sign(byte[] content, PrivateKey privateKey, X509Certificate cert) throws DENException {

        try {
            if (content == null || content.length == 0) {
                throw new DENException("Invalid content was passed for signing");
            }

            if (privateKey == null) {
                throw new DENException("A null key was passed");
            }

            if (cert == null) {
                throw new DENException("A null certificate was passed");
            }

            l.debug("Instantiating the signedDataGenerator");
            CMSSignedDataGenerator signedDataGen = new CMSSignedDataGenerator();

            l.debug("Adding the certificate to the certList");
            List<X509Certificate> certList = new ArrayList<X509Certificate>();
            certList.add(cert);

            l.debug("Instantiating the JcaCertStore");
            Store certs = new JcaCertStore(certList);

            signedDataGen.addCertificates(certs);

            l.debug("Creating the content signer, with SHA-256");
            ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(privateKey);

            l.debug("Adding the signerInfoGenerator");
            signedDataGen.addSignerInfoGenerator(
                    new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                    .build(sha1Signer, cert));

            l.debug("Adding the certificates");
            signedDataGen.addCertificates(certs);

            l.debug("Creating the CMSTypedData");
            CMSTypedData zip1 = new CMSProcessableByteArray(content);

            l.debug("Generating the signature: true is for openssl");
            CMSSignedData signedData = signedDataGen.generate(zip1, true);

            l.debug("Returning signed Data");

            return signedData.getEncoded();
        } catch (Exception e) {
            throw new DENException(e);
        }
    }

    /**
     * Generates a wrapped SignatureData given a byte array in memory (well-formed ASN.1 structures), using a KeyStore
     *
     * @param content The file content
     * @param localjks The local key store
     * @param localalias The alias for the certificate and the key on the KeyStore
     * @param keyPassword The password to protect the key
     * @return The generated signatureData
     * @throws DENException In case of error in the crypto process or content is not valid or the key is not valid
     */
    public synchronized byte[] sign(byte[] content, KeyStore localjks, String localalias, String keyPassword) throws DENException {
        try {
            if (content == null || content.length == 0) {
                throw new DENException("Invalid content was passed for signature");
            }

            if (localjks == null) {
                throw new DENException("The keystore is null");
            }

            if (localalias == null) {
                throw new DENException("No alias found for the key");
            }

            if (keyPassword == null) {
                throw new DENException("No password was given for the key");
            }

            PrivateKey key;

            l.debug("Trying to get the key");
            key = (PrivateKey) localjks.getKey(localalias, keyPassword.toCharArray());

            l.debug("Trying to get the certificate");
            X509Certificate cert = (X509Certificate) localjks.getCertificate(localalias);

            l.debug("Calling sign()");
            return sign(content, key, cert);
        } catch (Exception e) {
            throw new DENException(e);
        }
    }

    /**
     * Verifies the digest of a byte array (contains a well formed ASN.1 structure).The verification perform the following: 1. checks if
     * digestdata is valid 2. gets the raw content 3. does a local digest 4. extracts the remote digest and compare it with the local
     *
     * @param digestdata The byte array with data to be verified
     * @return The raw content, if the verification is successfull
     * @throws DENException if things go wrong
     *
     */
    public synchronized byte[] verifyDigest(byte[] digestdata) throws DENException {
        try {
            if ((digestdata == null) || (digestdata.length == 0)) {
                throw new DENException("digest data invalid");
            }

            return DigestedDataVerify(digestdata);

        } catch (Exception e) {
            throw new DENException("Unable to verify digest", e);
        }
    }

    /**
     * Verifies the signature of a byte array (contains a well formed ASN.1 structure).
     *
     * @param signeddata The signed data bytes
     * @param trustedcert The certificate the signer certificate must match; null to skip this check
     * @param authenticateCert Not used
     * @return The unwrapped signed content
     * @throws DENException if no signature is found or if the signature does not match or if everything else go wrong (catch Throwable)
     */
    public synchronized byte[] verifySignature(byte[] signeddata, X509Certificate trustedcert, boolean authenticateCert) throws DENException {

        try {
            l.debug("Instantiating the signed data structure");
            CMSSignedData s = new CMSSignedData(signeddata);

            l.debug("Setting the certstore, with the certificate in the keyinfo");
            Store certStore = s.getCertificates();

            if (certStore == null) {
                throw new DENException("Cert Store is null");
            }

            l.debug("Obtaining the signerInfos");
            SignerInformationStore signers = s.getSignerInfos();

            if (signers == null) {
                throw new DENException("Signers are null in the CMSStructure");
            }

            Collection<?> c = signers.getSigners();

            Iterator<?> it = c.iterator();
            boolean found = false;

            l.debug("Iterating over the signers");
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();

                Collection<?> certCollection = certStore.getMatches(signer.getSID());

                Iterator<?> certIt = certCollection.iterator();
                X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

                if (trustedcert != null) {
                    l.debug("Validating the trusted certificate");
                    BigInteger serialNumber = cert.getSerialNumber();
                    if (!trustedcert.getSerialNumber().equals(serialNumber)) {
                        throw new DENException("Certificate serial numbers do not match");
                    }

                    if (!Arrays.equals(cert.getSignature(), trustedcert.getSignature())) {
                        throw new DENException("Certificate signatures do not match");
                    }
                }

                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))) {
                    l.error("Verification failed");
                    throw new DENException("Verification FAILED! ");
                } else {
                    l.debug("Verification successfull");
                }

                found = true;
            }

            if (!found) {
                throw new DENException("No signatures are found");
            }

            l.debug("Returning the signed content");
            CMSProcessable proc = s.getSignedContent();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            proc.write(baos);

            return baos.toByteArray();
        } catch (Throwable e) {
            throw new DENException("Unable to verify the signature", e);
        }

    }

    public synchronized byte[] verifySignature(byte[] signeddata, boolean authenticateCert) throws DENException {
        return verifySignature(signeddata, null, authenticateCert);

    }

    // LOW-LEVEL: WRAPPER LOW-LEVEL FUNCTIONS (not exposed to end-users)
    private synchronized byte[] DigestedDataVerify(byte[] digestedData) throws DENException {
        try {

            l.debug("Starting getting the content");
            ASN1ObjectIdentifier asnOId = getCMSContentOID(digestedData);

            if (asnOId.getId().matches(
                    CMSObjectIdentifiers.digestedData.getId())) {
                l.debug("Found the digested-data content " + CMSObjectIdentifiers.digestedData.getId());

                /*
                VERSION: lets check the version of the structure
                
            	    DigestedData ::= SEQUENCE {
         			version CMSVersion,
         			digestAlgorithm DigestAlgorithmIdentifier,
         			encapContentInfo EncapsulatedContentInfo,
         			digest Digest }
                
                 */
                CMSCompressedData cddig = new CMSCompressedData(digestedData);
                ContentInfo contifdig = cddig.toASN1Structure();

                ASN1Encodable derencfdig = contifdig.getContent();

                DERSequence derseqdig = (DERSequence) derencfdig;

                l.debug("Found the contentInfo");
                ASN1Object digver = (ASN1Object) derseqdig.getObjectAt(0);

                if (!(digver instanceof DERInteger)) {
                    l.error("Content is not CMS data");
                    throw new DENException("Content is not CMS data");
                }

                //Lets retrieve the inner object
                DERInteger digveri = (DERInteger) digver;
                BigInteger bdigest = digveri.getValue();
                String digvs = bdigest.toString();

                l.debug("Found the content version, it should be 0");
                if (digvs.equals("0") || digvs.equals("0")) {

                    l.debug("Found data!");
                    //Lets look for the algorithm (2.16.840.1.101.3.4.2.1 for sha-256)
                    ASN1Object digAlgId = (ASN1Object) derseqdig.getObjectAt(1);

		            //Get the objects
                    DERSequence derseqalg = (DERSequence) digAlgId.toASN1Primitive();

		            //Get again the object identifier
                    Enumeration<?> ealg = derseqalg.getObjects();
                    //Give me the oid for the digest
                    ASN1ObjectIdentifier asnOIdAlg = ((ASN1ObjectIdentifier) (ealg.nextElement()));
		            //Transform it into a string
                    String ddAlgId = asnOIdAlg.getId();

                    l.debug("Digested data algorithm id: " + ddAlgId);//2.16.840.1.101.3.4.2.1 is the expected algorithm

		            //Next, we must retrieve the encapContentInfo
                    ASN1Object digCont = (ASN1Object) derseqdig.getObjectAt(2);

                    //Lets retrieve the SHA-output
                    ASN1Object digdigdata = (ASN1Object) derseqdig.getObjectAt(3);//hash data

                    l.debug("Getting content");
                    byte[] digDataCont = digCont.getEncoded("DER");

                    l.debug("Getting again the content info");
		            //retrieve the ContentType and its content
                    ContentInfo contif = CMSUtils.readContentInfo(digDataCont);
                    ASN1Encodable derencf = contif.getContent();
                    ASN1Primitive dercobj = derencf.toASN1Primitive();//This is the content

                    //Check the objects
                    if (!(dercobj instanceof DEROctetString) || !(digdigdata instanceof DEROctetString)) {
                        l.error("Unable to parse the CMSData");
                        throw new DENException("Unabe to parse CMSData: no DEROctetString found");
                    }

                    l.debug("Found the original content");
                    DEROctetString dercobjOS = (DEROctetString) dercobj;

		            //Start computing the digest
                    l.debug("Starting the local digest");
                    byte[] digdoc = dercobjOS.getOctets();
                    MessageDigest mda = MessageDigest.getInstance(ddAlgId, "BC");
                    byte[] dignew = mda.digest(digdoc);

                    l.debug("Getting the remote digest");
                    DEROctetString digdigdataOS = (DEROctetString) digdigdata;
                    byte[] odig = digdigdataOS.getOctets();

                    l.debug("Verifying if local == remote digest");
                    if (!MessageDigest.isEqual(dignew, odig)) {
                        l.error("Verification unsucessfull");
                        throw new DENException("Remote digest does not match with local digest");
                    }
                    l.debug("Verification succesfull");

                } else {
                    //CMSVersion must be equal to 0
                    l.error("Unable to parse the CMSData, unknown error");
                    throw new DENException("Unable to parse the CMSData, unknown error");
                }
            } else {
                l.error("Content is not CMS digested data");
                throw new DENException("Content is not CMS digested data");
            }

            l.debug("Returning content");
            byte[] content = getCMSContent(digestedData);

            return content;

        } catch (Exception e) {
            throw new DENException(e);
        } catch (Throwable e) {
            throw new DENException(e);
        }
    }

    /**
     * Returns the type of CMS structure
     *
     * @param data content of the data
     * @return the CMS_DATA_TYPE of the structure; UNKNOWN if the content type is not recognized
     * @throws java.io.IOException
     * @throws com.lanbelor.security.cryptographie.den.DENException if data is null or empty
     * @throws com.lanbelor.security.cryptographie.den.NOContentInfoException if the content type can not be read
     */
    public synchronized CMS_DATA_TYPE checkData(byte[] data) throws IOException, DENException, NOContentInfoException {
        if ((data == null) || (data.length == 0)) {
            throw new DENException("Unable to check data: len is 0");
        }

        ASN1ObjectIdentifier type = getCMSContentOID(data);

        if (type.getId().matches(
                CMSObjectIdentifiers.data.getId())) {
            //data
            return CMS_DATA_TYPE.DATA;
        } else if (type.getId().matches(
                CMSObjectIdentifiers.signedData.getId())) {
            //signeData
            return CMS_DATA_TYPE.SIGNED_DATA;
        } else if (type.getId().matches(
                CMSObjectIdentifiers.envelopedData.getId())) {
            return CMS_DATA_TYPE.ENVELOPED_DATA;
        } else if (type.getId().matches(
                CMSObjectIdentifiers.digestedData.getId())) {
            return CMS_DATA_TYPE.DIGESTED_DATA;
        } else if (type.getId().matches(
                CMSObjectIdentifiers.encryptedData.getId())) {
            //encryptedData
            return CMS_DATA_TYPE.ENCRYPTED_DATA;
        } else if (type.getId().matches("1.2.840.113549.1.9.16.1.2")) {
            //authenticatedData
            return CMS_DATA_TYPE.AUTHENTICATED_DATA;
        } else {
            return CMS_DATA_TYPE.UNKNOWN;//unknown
        }

    }

    /**
     * Returns the CMS_ENCRYPTION_RECIPIENT_INFO kind of wrapping with which the data has been encrypted
     *
     * @param data the data to check
     * @return the kind of recipient information of the first recipient; NOT_ENCRYPTED if data is not enveloped data
     * @throws IOException
     * @throws IllegalArgumentException if data is null
     * @throws ClassCastException if some unexpected wrappings are encountered
     */
    public synchronized CMS_ENCRYPTION_RECIPIENT_INFO checkEncryptionMethod(byte[] data) throws IOException {

        if (data == null) {
            throw new IllegalArgumentException("No data passed");
        }

        l.debug("Starting the enveloped data parser");
        CMSEnvelopedDataParser envDataParser = null;

        try {
            envDataParser = new CMSEnvelopedDataParser(data);
        } catch (CMSException e) {
            // Flag it is not an enveloped data and therefore not encrypted
            return CMS_ENCRYPTION_RECIPIENT_INFO.NOT_ENCRYPTED;
        }

        l.debug("Getting the recipients");
        RecipientInformationStore recipients = envDataParser.getRecipientInfos();

        l.debug("Getting the collection of recipients");
        Collection<?> envCollection = recipients.getRecipients();

        l.debug("Looping over the recipient information");
        Iterator<?> it = envCollection.iterator();

        l.debug("Getting the single recipient information");
        RecipientInformation recipient = (RecipientInformation) it.next();

        if (recipient instanceof PasswordRecipientInformation) {
            return CMS_ENCRYPTION_RECIPIENT_INFO.PASSWORD;
        } else if (recipient instanceof KEKRecipientInformation) {
            return CMS_ENCRYPTION_RECIPIENT_INFO.SYMMETRIC_KEY;
        } else if (recipient instanceof KeyTransRecipientInformation) {
            return CMS_ENCRYPTION_RECIPIENT_INFO.X509_CERTIFICATE;
        } else {
            return CMS_ENCRYPTION_RECIPIENT_INFO.UNKNOWN;
        }

    }

    private synchronized ASN1ObjectIdentifier getCMSContentOID(byte[] data) throws IOException, DENException, NOContentInfoException {

        try {
            if ((data == null) || (data.length == 0)) {
                throw new DENException("Invalid data received");
            }
            ASN1StreamParser aIn = new ASN1StreamParser(data);

            ContentInfoParser cP = new ContentInfoParser((ASN1SequenceParser) aIn.readObject());

            return cP.getContentType();

        } catch (Throwable e) {
            throw new NOContentInfoException("Unable to guess the content type");
        }
    }

    /**
     * Returns the raw content from digestdata. The problem with a generic sequence dumper is that by dumping
     * content by definition, you get every content inside the sequence and tagged objects; A digestheader is as follows:
     *
     * <code> SEQUENCE (1 elem)
     *  [0] (1 elem)
     *    SEQUENCE (4 elem)
     *      INTEGER 0
     *      SEQUENCE (1 elem)
     *        OBJECTIDENTIFIER 2.16.840.1.101.3.4.2.1 sha256
     *      SEQUENCE (2 elem)
     *        OBJECTIDENTIFIER 1.2.840.113549.1.7.1 pkcs7-data
     *        SEQUENCE (1 elem)
     *          OCTETSTRING (200 byte) CED88E110ABDCEE7...                      
     *      OCTETSTRING (32 byte) EAF1EF0AE4D4A497...
     *    .
     * </code>
     *
     * In general the only tag is the OCTETSTRING, the followed by the content
     *
     * @param data The byte[] of digest data
     * @return The byte[] of the content
     * @throws IOException if something is wrong with the generation
     * @throws DENException In case the data is null or its length is 0
     * @throws IllegalStateException In case the content is not found
     */
    private synchronized byte[] getCMSContent(byte[] data) throws IOException, DENException {
        if ((data == null) || (data.length == 0)) {
            throw new DENException("Invalid data passed");
        }

        ASN1StreamParser aIn = new ASN1StreamParser(data);
        ASN1SequenceParser parser = (ASN1SequenceParser) aIn.readObject();
        l.debug("Extracting codes & contents for 2.16.840.1.101.3.4.2.1");

        ASN1GetCode dump = new ASN1GetCode("2.16.840.1.101.3.4.2.1");

        dump.dumpAsString(parser, true);
        if (dump.content == null) {
            throw new IllegalStateException("Unable to guess the content of digest data, with OID 2.16.840.1.101.3.4.2.1");
        }

        return dump.content;

    }

    /**
     * Decrypts a EnvelopeData with a password and an EnvelopeData with Password decrypt content is a CMS object of the type:
     *
     * <code> SEQUENCE (1 elem)
     *   SEQUENCE (2 elem)
     *     OBJECTIDENTIFIER 1.2.840.113549.1.7.3
     *     [0] (1 elem)
     *       SEQUENCE (4 elem)
     *         INTEGER 0
     *         ...
     * </code> So,we must handle the envData. This is the method to use when a client wants to retrieve content of an enveloped
     * data protected by password
     *
     * @param password The password to use as a string
     * @param data The CMS EnvelopedData byte[]
     * @return The byte[] decrypted
     * @throws DENException If things go wrong with the decryption or data or password are null or empty
     */
    public synchronized byte[] decrypt(String password, byte[] data) throws DENException {

        try {

            if ((password == null) || (password.length() == 0)) {
                throw new DENException("Invalid password passed");
            }

            if ((data == null) || (data.length == 0)) {
                throw new DENException("Invalid data passed");
            }

            l.debug("Instantiating the envelopedDataParser");
            CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);

            l.debug("Obtaining the recipients");
            RecipientInformationStore recipients = envDataParser.getRecipientInfos();

            l.debug("Getting the collection of recipients");
            Collection<?> envCollection = recipients.getRecipients();

            Iterator<?> it = envCollection.iterator();
            RecipientInformation recipient = (RecipientInformation) it.next();

            if (!(recipient instanceof PasswordRecipientInformation)) {
                l.error("The recipient is not encrypted with a password");
                throw new DENException("The recipient is not a password_pri");
            }

            l.debug("Decrypting using the password");
            PasswordRecipientInformation pri = (PasswordRecipientInformation) recipient;

            byte[] envelopedData = pri.getContent(new JcePasswordEnvelopedRecipient(password.toCharArray()));

            return envelopedData;
        } catch (Exception e) {
            throw new DENException("Unable to decrypt", e);
        }

    }

    /**
     * Decrypts a EnvelopeData with a symmetric keyEncryptionKey
     *
     * @param key the keyEncryptionKey
     * @param data the EnvelopeData data
     * @return the clear data byte array
     * @throws DENException
     */
    public synchronized byte[] decrypt(byte[] key, byte[] data) throws DENException {
        try {

            if ((key == null) || (key.length == 0)) {
                throw new DENException("Invalid key pased");
            }

            if ((data == null) || (data.length == 0)) {
                throw new DENException("Invalid data passed");
            }

            l.debug("Starting the creation of the AES key");
//Make an AES key
            SecretKey myKey = new SecretKeySpec(key, "AES");

//Get an enveloped data parser 
            l.debug("Instantiating the enveloped data parser");
            CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);

//Getting the recipients 
            RecipientInformationStore recipients = envDataParser.getRecipientInfos();

            l.debug("Getting the recipients");
            Collection<?> envCollection = recipients.getRecipients();

//Obtaining the iterator
            Iterator<?> it = envCollection.iterator();
            RecipientInformation recipient = (RecipientInformation) it.next();

            l.debug("Looping over the recipients");
//Forcing into a kek ri
            if (!(recipient instanceof KEKRecipientInformation)) {
                throw new DENException("The recipient is not a kek_ri");
            }

            l.debug("Decrypting with AES key");
            KEKRecipientInformation kekri = (KEKRecipientInformation) recipient;

            //Ok decrypt the data 
            byte[] envelopedData = kekri.getContent(new JceKEKEnvelopedRecipient(myKey));

            return envelopedData;
        } catch (Exception e) {
            throw new DENException("Unable to decrypt", e);
        }
    }

    /**
     * Decrypts a byte[] from an enveloped data with the private key of a jks
     *
     * @param content The data to be decrypted
     * @param localjks The local jks
     * @param alias The alias of the key/certificate
     * @param keyPwd The password of the key
     * @return The clear data
     * @throws DENException If things go wrong or some parameter is null
     */
    public synchronized byte[] decrypt(byte[] content, KeyStore localjks, String alias, String keyPwd) throws DENException {

        try {

            if (localjks == null) {
                throw new DENException("The key is null");
            }

            if (alias == null) {
                throw new DENException("The alias is null");
            }

            if (keyPwd == null) {
                throw new DENException("The key password can't be null");
            }

            PrivateKey key = (PrivateKey) localjks.getKey(alias, keyPwd.toCharArray());

            if (key == null) {
                throw new DENException("Unable to recover the key, check the alias " + alias);
            }

            return decrypt(key, content);
        } catch (Exception e) {
            throw new DENException(e);
        }
    }

    public synchronized byte[] decrypt(PrivateKey privateKey, byte[] data) throws DENException {

        try {

            if (privateKey == null) {
                throw new DENException("Private key is null");
            }

            if ((data == null) || (data.length == 0)) {
                throw new DENException("Invalid content");
            }

            l.debug("Initializing the parser");
            // now create envelope parser
            CMSEnvelopedDataParser envDataParser = new CMSEnvelopedDataParser(data);

            l.debug("Getting the recipients");
            // get the recipientinfos object
            RecipientInformationStore recipients = envDataParser.getRecipientInfos();

            l.debug("Looping over the recipients");
            // create collection
            Collection<?> envCollection = recipients.getRecipients();
            // first get iterator and then get recipient itself
            Iterator<?> it = envCollection.iterator();
            CMSException lastError = null;
            while (it.hasNext()) {
                RecipientInformation recipient = (RecipientInformation) it.next();

                l.debug("Decrypting");
                // now we try and trnasfer the content to a byte arry
                try {
                    byte[] envelopedData = recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey));

                    return envelopedData;//raw content
                } catch (CMSException e) {
                    lastError = e;
                }
            }
            throw new DENException("Unable to decrypt", lastError);
        } catch (Exception e) {
            throw new DENException("Unable to decrypt", e);
        }

    }

    public synchronized byte[] encrypt(byte[] data, KeyStore remotejks, String alias) throws DENException {
        try {

            if (remotejks == null) {
                throw new IllegalArgumentException("No keystore passed");
            }

            if (alias == null) {
                throw new IllegalArgumentException("No alias is passed for the public key");
            }

            X509Certificate cert = (X509Certificate) remotejks.getCertificate(alias);

            return encrypt(data, cert);
        } catch (KeyStoreException e) {
            throw new DENException(e);
        }
    }

    /**
     * Encrypts with the certificate, using the id-signedData content type
     *
     * @param clearFile the byte[] in the clear
     * @param remotecert the certificate of the recipient
     * @param algorithm the content encryption algorithm
     * @return the CMS EnvelopedData structure
     * @throws DENException if things go wrong
     */
    public synchronized byte[] encryptSignedData(byte[] clearFile, X509Certificate remotecert, ASN1ObjectIdentifier algorithm) throws DENException {
        return encrypt(clearFile, remotecert, algorithm, CMSObjectIdentifiers.signedData);
    }

    public synchronized byte[] encrypt(byte[] clearFile, X509Certificate remotecert) throws DENException {

        return encrypt(clearFile, remotecert, CMSAlgorithm.AES256_CBC, null);
    }

    private synchronized byte[] encrypt(byte[] clearFile, X509Certificate remotecert, ASN1ObjectIdentifier algorithm, ASN1ObjectIdentifier contentType) throws DENException {
        try {
            if (remotecert == null) {
                throw new DENException("No remote cert found");
            }

            if ((clearFile == null) || (clearFile.length == 0)) {
                throw new DENException("No data to encrypt");
            }

            l.debug("Instantiating envDataGenerator");
            CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();

            l.debug("Instantiating the recipient info");
            envDataGen.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(remotecert).setProvider("BC"));

            CMSTypedData sData;

            if (contentType != null) {
                sData = new CMSProcessableByteArray(contentType, clearFile);
            } else {
                sData = new CMSProcessableByteArray(clearFile);
            }

            l.warn("Using deprecated code. To check with the new version of BC > 1.46");
            l.warn("Maybe a bug of BC?");
            CMSEnvelopedData enveloped = envDataGen.generate(sData, 
                    new JceCMSContentEncryptorBuilder(algorithm)
                            .setProvider("BC").build());

            l.debug("Dumping to a byte array (DER-encoded)");
            return enveloped.getEncoded();

        } catch (Exception e) {
            throw new DENException(e);
        }
    }

    /**
     * Encrypts with a password, using the id-signedData content type
     *
     * @param clearFile the byte[] in the clear
     * @param password used to derive the AES keys (plus salt)
     * @param algorithm The key encryption algorithm of the password recipient
     * @return the CMS EnvelopedData structure
     * @throws DENException if things go wrong
     */
    public synchronized byte[] encryptSignedData(byte[] clearFile, String password, ASN1ObjectIdentifier algorithm) throws DENException {
        return encrypt(clearFile, password, algorithm, CMSObjectIdentifiers.signedData);
    }

    public synchronized byte[] encrypt(byte[] clearFile, String password) throws DENException {
        return encrypt(clearFile, password, CMSAlgorithm.AES256_CBC, null);
    }

    private synchronized byte[] encrypt(byte[] clearFile, String password, ASN1ObjectIdentifier algorithm, ASN1ObjectIdentifier contentType) throws DENException {
        try {

            if ((clearFile == null) || (clearFile.length == 0)) {
                throw new DENException("No data found to encrypt");
            }

            if ((password == null) || (password.getBytes().length == 0)) {
                throw new DENException("No password given");
            }

            l.debug("Starting envDataGenerator");
            CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();
            l.debug("Adding the recipient info generator");

            envDataGen.addRecipientInfoGenerator(new JcePasswordRecipientInfoGenerator(
                    algorithm,
                    password.toCharArray()));

            l.debug("Creating typed data");
            CMSTypedData sData;

            if (contentType != null) {
                sData = new CMSProcessableByteArray(contentType, clearFile);
            } else {
                sData = new CMSProcessableByteArray(clearFile);
            }

            // The content itself is always encrypted with AES-256-CBC
            l.warn("Using deprecated code from bouncycastle. The JcdCMSContentType is not working");

            CMSEnvelopedData enveloped = envDataGen.generate(sData,
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC
                    ).setProvider("BC").build());
            l.debug("Writing to the DER encoded byte[]");
            return enveloped.getEncoded();
        } catch (Exception e) {
            throw new DENException(e);
        }
    }

    /**
     * Encrypts with a symmetric key encryption key, using the id-signedData content type
     *
     * @param clearFile the byte[] in the clear
     * @param key the AES key encryption key
     * @param kekId the key identifier
     * @param algorithm the content encryption algorithm
     * @return the CMS EnvelopedData structure
     * @throws DENException if things go wrong
     */
    public synchronized byte[] encryptSignedData(byte[] clearFile, byte[] key, byte[] kekId, ASN1ObjectIdentifier algorithm) throws DENException {
        return encrypt(clearFile, key, kekId, algorithm, CMSObjectIdentifiers.signedData);
    }

    public synchronized byte[] encrypt(byte[] clearFile, byte[] key, byte[] kekId) throws DENException {
        return encrypt(clearFile, key, kekId, CMSAlgorithm.AES256_CBC, null);
    }

    private synchronized byte[] encrypt(byte[] clearFile, byte[] key, byte[] kekId, ASN1ObjectIdentifier algorithm, ASN1ObjectIdentifier contentType) throws DENException {
        try {

            if ((clearFile == null) || (clearFile.length == 0)) {
                throw new DENException("Invalid data passed for encryption");
            }

            if ((key == null) || (kekId == null) || (key.length == 0) || (kekId.length == 0)) {
                throw new DENException("Invalid key passed");
            }

            l.debug("Starting the encryption");
            //get an  envData generator
            CMSEnvelopedDataGenerator envDataGen = new CMSEnvelopedDataGenerator();
            l.debug("Creating the AES key");
            SecretKey skey = new SecretKeySpec(key, "AES");

            l.debug("Creating the KEK identifier");
            //the key identifier carries the current date
            KEKIdentifier kekIdent = new KEKIdentifier(kekId, new ASN1GeneralizedTime(new DateTime().toDate()), null);

            envDataGen.addRecipientInfoGenerator(new JceKEKRecipientInfoGenerator(kekIdent, skey));

            l.debug("Creating the CMSTypedData");

            CMSTypedData sData;

            if (contentType != null) {
                sData = new CMSProcessableByteArray(contentType, clearFile);
            } else {
                sData = new CMSProcessableByteArray(clearFile);
            }

            l.warn("Using deprecated bouncy castle code. To check with bc>1.46");
            CMSEnvelopedData enveloped = envDataGen.generate(sData,
                    new JceCMSContentEncryptorBuilder(algorithm)
                            .setProvider("BC").build());

            l.debug("Returning");

            return enveloped.getEncoded();
        } catch (Exception e) {
            throw new DENException(e);
        }
    }
    
    /**
     * Returns the data unchanged
     * @param data the byte array
     * @return the same byte array 
     * @throws java.io.IOException if data is null
     */
     public synchronized byte[] toDERByteArray(byte[] data) throws IOException{
         
         if(data==null){
             throw new IOException();
         }
         
         return data;
     }

}
