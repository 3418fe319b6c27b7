/*
 * Checks X.509 certificate chains and their revocation. validate(boolean) takes the chain given
 * through the setters, verifies each link's signature and uses the last certificate as trust
 * anchor. It gathers CRLs from the setters and from the chain's distribution points, fetched over
 * HTTP, HTTPS, FTP or LDAP and cached per URL in this instance, then runs the Bouncy Castle PKIX
 * validator and records anchor, depth and policy tree in fields. The other validate only matches
 * the first chain element against a truststore, custom_validator builds a path up to a given
 * anchor, and the isRevoked methods test one certificate against one CRL.
 */
package com.lanbelor.security.certificate;

import com.lanbelor.security.configuration.CRLVerification;
import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.pki.ca.crl.CRLCacheItem;
import com.lanbelor.security.pki.ca.crl.CRLReader;
import com.lanbelor.security.utilities.MicroCache;
import com.lanbelor.security.utilities.MicroCacheHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertPath;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.PolicyNode;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.security.auth.x500.X500Principal;
import javax.security.cert.CertificateEncodingException;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.util.StreamParsingException;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Seconds;

public class CertificateValidator {

	/**
	 * Rebuilt empty on each validate(boolean) call and filled with the chain; it holds at most one
	 * entry.
	 */
	private KeyStore ks;

	/**
	 * Set to "temp" by validate(boolean), the one alias used in ks.
	 */
	private String alias;

	private static final Logger logger = Logger
			.getLogger(CertificateValidator.class);

	/**
	 * This field, trustedCertificate, policyTree and caPathDepth hold the results of the last
	 * validate(boolean) call; they are null or 0 before the first one.
	 */
	private X500Principal caName;

	private X509Certificate trustedCertificate;

	private PolicyNode policyTree;

	private int caPathDepth;

	/**
	 * CRLs supplied through the setters. validate(boolean) merges downloaded CRLs into a local
	 * copy, so this field never grows from downloads.
	 */
	private CRL[] crl;

	/**
	 * The chain to check, leaf first, with each certificate signed by the next one. It must be set
	 * before validate(boolean), which reads it without a null check.
	 */
	private Certificate[] certificates;

	/**
	 * Bouncy Castle X.509 factory, used for CRL files and for building the CertPath.
	 */
	private CertificateFactory cf;
	
	/**
	 * Per-instance CRL cache keyed by distribution point URL, so a new validator starts with an
	 * empty cache.
	 */
	private MicroCacheHelper<String, CRLCacheItem> cacheHelper ;

	public CertificateValidator() throws CertificateException,
			NoSuchProviderException {
		logger.debug("In CertificateValidator: Adding the bouncycastle provider");
		// Bouncy Castle must be registered before the "BC" factory lookup below can succeed. If
		// the provider is already installed, addProvider leaves the provider list unchanged.
		Provider bcProvider = new BouncyCastleProvider();
		Security.addProvider(bcProvider);
		logger.debug("Added the bouncycastle provider");
		cf = CertificateFactory.getInstance("X.509", "BC");
		ConcurrentHashMap<String, MicroCache<CRLCacheItem>> crlCache = new ConcurrentHashMap<String, MicroCache<CRLCacheItem>>();
		this.cacheHelper = new MicroCacheHelper<String, CRLCacheItem>(crlCache);

	}

	/**
	 * Converts through the DER encoding and throws IllegalArgumentException when conversion
	 * returns null.
	 */
	public void setCertificate(javax.security.cert.X509Certificate cert) {
		X509Certificate converted = convert(cert);
		if (converted == null)
			throw new IllegalArgumentException("The certificate can't be converted");
		this.certificates = new X509Certificate[] { converted };
	}

	/**
	 * One failed conversion rejects the whole array, and certificates is left as it was, because
	 * the field is assigned only after the loop.
	 */
	public void setCertificates(javax.security.cert.X509Certificate[] certs) {
		X509Certificate[] converted = new X509Certificate[certs.length];
		for (int i = 0; i < converted.length; i++) {
			converted[i] = convert(certs[i]);
			if (converted[i] == null)
				throw new IllegalArgumentException("The certificate can't be converted");
		}
		this.certificates = converted;
	}

	public void setCertificate(X509Certificate cert) {
		this.certificates = new X509Certificate[] { cert };
	}

	/**
	 * Stores the caller's array without copying it; validate(boolean) reads it later.
	 */
	public void setCertificates(X509Certificate[] certs) {
		this.certificates = certs;
	}

	/**
	 * A null argument gives a one-element array holding null, which validate(boolean) rejects with
	 * IllegalArgumentException once CRL checking is on.
	 */
	public void setCrl(X509CRL crl) {
		this.crl = new X509CRL[] { crl };
	}

	/**
	 * Null is rejected; an empty array is accepted and then counts as having CRLs.
	 */
	public void setCrls(X509CRL[] crls) {
		if (crls == null)
			throw new IllegalArgumentException("No crls found");

		this.crl = crls;
	}

	/**
	 * Replaces any earlier CRLs with the one parsed from the file; the stream is closed even if
	 * parsing throws.
	 */
	public void setCrlFile(String crlFile) throws CertificateException,
			NoSuchProviderException, FileNotFoundException, CRLException {
		BufferedInputStream bis1 = new BufferedInputStream(
				new FileInputStream(crlFile));
		CRL crlFileGenerated;
		try {
			crlFileGenerated = cf.generateCRL(bis1);
		} finally {
			closeQuietly(bis1);
		}
		this.crl = new CRL[] { crlFileGenerated };
	}

	/**
	 * Files are read in order. A missing or unparsable file throws before the field changes, since
	 * crl is assigned only at the end.
	 */
	public void setCrlFiles(String[] crlFiles) throws FileNotFoundException,
			CRLException {

		List<CRL> crlList = new LinkedList<CRL>();
		for (int i = 0; i < crlFiles.length; i++) {
			BufferedInputStream bis1 = new BufferedInputStream(
					new FileInputStream(crlFiles[i]));
			CRL crlFileGenerated;
			try {
				crlFileGenerated = cf.generateCRL(bis1);
			} finally {
				closeQuietly(bis1);
			}
			crlList.add(crlFileGenerated);
		}
		CRL[] tempCrl = new CRL[crlList.size()];
		this.crl = crlList.toArray(tempCrl);
	}

	/**
	 * A failed close is only logged at debug level.
	 */
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			logger.debug("Unable to close the CRL file: " + e.getMessage());
		}
	}

	public X500Principal getCaName() {
		return this.caName;
	}

	public X509Certificate getTrustedCertificate() {
		return this.trustedCertificate;
	}

	public PolicyNode getPolicyTree() {
		return this.policyTree;
	}

	public int getCaPathDepth() {
		return caPathDepth;
	}

	/**
	 * Checks only the validity dates of every element, when asked, and that chain[0] equals some
	 * truststore entry; the signatures between elements are not checked. An empty chain throws
	 * ArrayIndexOutOfBoundsException at chain[0].
	 */
	public void validate(KeyStore truststore, X509Certificate[] chain,
			boolean checkValidity) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			InvalidKeyException, NoSuchProviderException, SignatureException,
			CertPathValidatorException {
		if (truststore == null || chain == null)
			throw new IllegalArgumentException("Keystore or chain is null");

		if (checkValidity)
			for (int i = 0; i < chain.length; i++)
				chain[i].checkValidity();

		X509Certificate rootCert = chain[0];
		Enumeration<String> aliases = truststore.aliases();
		boolean found = false;
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			X509Certificate tempCert = (X509Certificate) truststore
					.getCertificate(alias);
			if (tempCert.equals(rootCert)) {
				found = true;
				break;
			}
		}
		if (!found)
			throw new CertificateException("The certificate: "
					+ rootCert.getSubjectDN().toString() + " can't be found as trusted");
	}

	/**
	 * Validates the stored chain with PKIX, with revocation checking set by the security
	 * configuration's CRL settings; on success it fills caName, trustedCertificate, caPathDepth
	 * and policyTree.
	 */
	public void validate(boolean checkValidity) throws KeyStoreException,
			NoSuchAlgorithmException, CertificateException, IOException,
			InvalidKeyException, NoSuchProviderException, SignatureException,
			InvalidAlgorithmParameterException, CertPathValidatorException {

		GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
		CRLVerification crlConf = conf.getCRLVerification();
		
		alias = "temp";
		// A fresh in-memory JKS store; load(null, null) is needed before entries can be added.
		this.ks = KeyStore.getInstance("JKS");
		this.ks.load(null, null);
		logger.debug("Validating certificates in the chain");
		// loop over the chain of certificates
		// this means that issuer signs subject, if this was not so
		// it would be an error on the chain.

		for (int i = 0; i < certificates.length; i++) {
			if (checkValidity)
				((X509Certificate) certificates[i]).checkValidity();
			// Each certificate except the last is verified with the next one's public key. For
			// [leaf, intermediate, root], the leaf is checked with the intermediate's key and the
			// intermediate with the root's.
			if (i < (certificates.length - 1)) {
				logger.debug("Certificate "
						+ ((X509Certificate) certificates[i]).getSubjectDN()
						+ ((X509Certificate) certificates[i]).getIssuerDN());
				logger.debug("Issuer + "
						+ ((X509Certificate) certificates[i + 1])
								.getSubjectDN());
				certificates[i].verify(certificates[i + 1].getPublicKey());
			}
			// Each pass overwrites the "temp" entry, so after the loop only the last certificate
			// remains, and it becomes the trust anchor.
			ks.setCertificateEntry("temp", certificates[i]);
		}

		// certificate to be validated.
		// The last certificate in the chain is the top-level CA
		List<Certificate> certList = Arrays.asList(certificates);

		// Create the CertPath (certificate chain) to be validated.
		// Every certificate must be signed by the next certificate in the
		// chain.
		CertPath cp = cf.generateCertPath(certList);

		// The path includes the anchor certificate itself, so the depth equals the chain length: 3
		// for [leaf, intermediate, root].
		caPathDepth = cp.getCertificates().size();
		logger.debug("Calling certPathvalidator. CA Path depth is "
				+ caPathDepth);

		CertPathValidator cpv = null;

		cpv = CertPathValidator.getInstance("PKIX", "BC");

		logger.debug("Creating the TrustAnchor (topmost trusted CA)");
		// The anchor has no name constraints (null).
		TrustAnchor anchor = new TrustAnchor(
				(X509Certificate) ks.getCertificate(alias), null);
		caName = anchor.getTrustedCert().getSubjectX500Principal();
		trustedCertificate = anchor.getTrustedCert();
		logger.debug("TopMost certificate authority calculated is: "
				+ trustedCertificate);
		PKIXParameters params = null;
		// No date is set, so PKIX checks against the current time.
		params = new PKIXParameters(Collections.singleton(anchor));
        
		//see if we need to do revocation
		if (crlConf.isVerify()) {
			
			// Go over the certificates in the chain and get their CRL
			// distribution points; if an endpoint is not in the cache,
			// its CRL is fetched from the remote endpoint.
			logger.debug("Doing certificate revocation");
			params.setRevocationEnabled(true);

			LinkedList<X509CRL> crlList = new LinkedList<X509CRL>();
			CRL[] crl = this.crl;
			
			// Distribution points are read from every certificate, the anchor included. A cache
			// hit adds the cached CRL; a miss downloads, adds and caches it. Checked exceptions
			// must become RuntimeException because forEach's Consumer cannot throw them, and such
			// a RuntimeException leaves validate undeclared.
			Arrays.stream(certificates).forEach((java.security.cert.Certificate x) -> {
				try {
					logger.debug("Getting the distribution points for " + ((X509Certificate)x).getSubjectX500Principal());
					List<String> crlDistPoints = getCrlDistributionPoints(((X509Certificate) x));
					for (String crlDP : crlDistPoints) {
						logger.debug("     Found a distribution point: " + crlDP);
						CRLCacheItem valueInCache = this.cacheHelper.get(crlDP);
						if (valueInCache == null) {
							X509CRL fetchedCrl = null;
							try {
								fetchedCrl = downloadCRL(crlDP);
								crlList.add(fetchedCrl);
								CRLCacheItem cci  = new CRLCacheItem();
								cci.setCRL(fetchedCrl);
								cci.setEndpoint(crlDP);
								// A CRL without nextUpdate gives a null Date, which Joda reads as
								// now, so the cache lifetime is about 0 seconds. A nextUpdate two
								// hours ahead gives 7200, and a past one gives a negative value.
								DateTime nextExp = new DateTime(fetchedCrl.getNextUpdate());
								
								cci.setNextExpiration(nextExp);
								
								DateTime now = new DateTime();
								Seconds seconds = Seconds.secondsBetween(now, nextExp);
								
								MicroCache<CRLCacheItem> mc = new MicroCache<CRLCacheItem>(seconds.getSeconds());
								mc.setPayload(cci);
								//add to cached endpoint
								this.cacheHelper.put(crlDP, mc);
							} catch (CertificateException  e) {
								logger.error("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
								// When the configuration does not demand a CRL, the failure is
								// only logged and this distribution point adds nothing.
								if (crlConf.errorIfUnableToFetchCRL())
									throw new RuntimeException("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());

								// suppose user did not provide the crl and after this iteration there are no crls
								// then no crls will be used.
							} catch (CRLException  e) {
								logger.error("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
								if (crlConf.errorIfUnableToFetchCRL())
									throw new RuntimeException("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
							}
							catch (IOException  e) {
								logger.error("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
								if (crlConf.errorIfUnableToFetchCRL())
									throw new RuntimeException("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
							}
							catch (NamingException  e) {
								logger.error("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
								if (crlConf.errorIfUnableToFetchCRL())
									throw new RuntimeException("Unable to fetch CRL for " + ((X509Certificate) x).getSubjectX500Principal() + " message: " + e.getMessage());
								
							}
						} else {
							crlList.add(valueInCache.getCRL());
						}
					}
				} catch (IOException | CertificateException e) {
					throw new RuntimeException(e);
				}
			});
				
			
			// Downloaded CRLs come first, then the supplied ones. Two downloaded and one supplied
			// give a three-element array: indexes 0 and 1 downloaded, index 2 supplied. Only the
			// local variable is replaced.
			if (crlList.size() > 0) {
				if (crl != null) {
					// reset crl array
					CRL[] tCrl = new CRL[crl.length];
					System.arraycopy(crl, 0, tCrl, 0, crl.length);
					// expand this one;
					crl = new CRL[crlList.size() + tCrl.length];
					CRL[] fetchedCrl = new CRL[crlList.size()];
					System.arraycopy(crlList.toArray(fetchedCrl), 0, crl, 0,
							fetchedCrl.length);
					System.arraycopy(tCrl, 0, crl, fetchedCrl.length,
							tCrl.length);
				} else {
					// you downloaded only crl from endpoint, so asign all of it
					// as crl
					crl = new X509CRL[crlList.size()];
					crlList.toArray(crl);
				}
			}

			// CRLs have been passed in or downloaded for the verification
			if (crl != null) {
				logger.debug("I have some crls to verify");

				Vector<CRL> vParams = new Vector<CRL>();
				for (int i = 0; i < crl.length; i++) {
					// Any null entry, supplied or downloaded, aborts validation before the
					// validator runs.
					if (crl[i] == null)
						throw new IllegalArgumentException(
								"CertificateValidator called with a crl set, but a crl is found null");

					logger.debug("Adding CRL: "
							+ ((X509CRL) crl[i]).getIssuerDN().getName() + " "
							+ ((X509CRL) crl[i]).getVersion());

					DateTime nextupdate = new DateTime(
							((X509CRL) crl[i]).getNextUpdate())
							.toDateTime(DateTimeZone.forID("UTC"));
					DateTime thisupdate = new DateTime(
							((X509CRL) crl[i]).getThisUpdate())
							.toDateTime(DateTimeZone.forID("UTC"));
					// params.getDate() is null here, and Joda turns a null instant into the
					// current time.
					DateTime now = new DateTime(params.getDate())
							.toDateTime(DateTimeZone.forID("UTC"));
					logger.debug("CRL next update: " + nextupdate
							+ " This update: " + thisupdate + " now is: " + now);

					DateTime t0 = now;
					DateTime t1 = thisupdate;
					DateTime t2 = nextupdate;

					// These scope checks only log; a stale or not yet valid CRL is still added and
					// left to the PKIX validator to judge.
					if (t0.isAfter(t1) && t0.isBefore(t2))
						logger.debug("The CRL is in scope");
					if (t0.isBefore(t1))
						logger.debug("The CRL is not in scope: t0<t1 (thisupdate is before now)");

					logger.debug("This crl has the following serials revoked: ");
					Set<?> revset = ((X509CRL) crl[i]).getRevokedCertificates();
					if (revset != null) {
						@SuppressWarnings("unchecked")
						Iterator<X509CRLEntry> iter = (Iterator<X509CRLEntry>) revset
								.iterator();
						while (iter.hasNext()) {
							X509CRLEntry ce = iter.next();
							logger.debug("Certificate revoked SN : "
									+ ce.getSerialNumber());
							logger.debug("Last certificate SN    : "
									+ ((X509Certificate) certificates[0])
											.getSerialNumber());
							logger.debug("Revocated in date      : "
									+ ce.getRevocationDate());
						}
					} else
						logger.debug("Got an empty CRL");
					vParams.add(crl[i]);
				}
				@SuppressWarnings("unchecked")
				CollectionCertStoreParameters csParams = new CollectionCertStoreParameters(
						vParams);
				// The "Collection" store is the PKIX validator's only source of CRLs.
				CertStore cs = CertStore.getInstance("Collection", csParams);
				params.addCertStore(cs);
				params.setRevocationEnabled(true);
			} else {
				logger.debug("I have not crls to verify (inner)");
				// When checking was requested but no CRL was supplied or fetched, revocation is
				// switched off and the path is validated without it.
				params.setRevocationEnabled(false);
			}
		} else {
			logger.debug("I have not crls to verify");
			params.setRevocationEnabled(false);
		}
		logger.debug("Calling the certpath validator");
		try {
			logger.debug("Is revocation enabled?: "
					+ params.isRevocationEnabled());
			PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv
					.validate(cp, params);

			this.policyTree = result.getPolicyTree();
			PublicKey subjectPublicKey = result.getPublicKey();
			logger.debug("Certificate validated");
			logger.debug("Policy Tree:\n" + policyTree);
			logger.debug("Subject Public key:\n" + subjectPublicKey);
		} catch (CertPathValidatorException cpve) {
			// The message carries the index of the failing certificate in the path, or -1 when the
			// failure is not tied to one.
			String validationFailure = "Validation failure, cert["
					+ cpve.getIndex() + "] :" + cpve.getMessage();
			logger.error(validationFailure);
			throw new CertPathValidatorException(validationFailure);
		}
	}

	/**
	 * Re-parses the DER encoding with the default provider; any encoding or parsing failure yields
	 * null, not an exception.
	 */
	public static X509Certificate convert(
			javax.security.cert.X509Certificate cert) {
		try {
			byte[] encoded = cert.getEncoded();
			ByteArrayInputStream bis = new ByteArrayInputStream(encoded);

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509Certificate) cf.generateCertificate(bis);
		} catch (CertificateEncodingException e) {
			return null;
		} catch (CertificateException e) {
			return null;
		}
	}

	/**
	 * Returns null when encoding or parsing fails.
	 */
	public static javax.security.cert.X509Certificate convert(
			X509Certificate cert) {
		try {
			byte[] encoded = cert.getEncoded();
			return javax.security.cert.X509Certificate.getInstance(encoded);
		} catch (java.security.cert.CertificateEncodingException e) {
		} catch (CertificateEncodingException e) {
		} catch (javax.security.cert.CertificateException e) {
		}
		return null;
	}

	/**
	 * Casts each element, so a non-X.509 certificate throws ClassCastException; a null array
	 * throws NullPointerException.
	 */
	public static X509Certificate[] convert(
			java.security.cert.Certificate[] certs) {
		X509Certificate[] ret = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			ret[i] = (X509Certificate) certs[i];
		}
		return ret;
	}

	public static List<String> getCrlDistributionPoints(
			X509Certificate cert)
			throws CertificateParsingException, IOException {
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, so the bytes are
		// parsed twice: first to unwrap, then to read the CRLDistributionPoints sequence.
		byte[] crldpExt = cert.getExtensionValue(X509Extensions.CRLDistributionPoints.getId());
		// A certificate without the extension yields an empty list, and then no CRL is fetched for
		// it.
		if (crldpExt == null) {
			return new ArrayList<String>();
		}
		ASN1InputStream oAsnInStream = new ASN1InputStream(
				new ByteArrayInputStream(crldpExt));
		ASN1Primitive derObjCrlDP = oAsnInStream.readObject();
		DEROctetString dosCrlDP = (DEROctetString) derObjCrlDP;
		byte[] crldpExtOctets = dosCrlDP.getOctets();
		ASN1InputStream oAsnInStream2 = new ASN1InputStream(
				new ByteArrayInputStream(crldpExtOctets));
		ASN1Primitive derObj2 = oAsnInStream2.readObject();
		CRLDistPoint distPoint = CRLDistPoint.getInstance(derObj2);
		List<String> crlUrls = new ArrayList<String>();
		for (DistributionPoint dp : distPoint.getDistributionPoints()) {
			DistributionPointName dpn = dp.getDistributionPoint();
			// Look for URIs in fullName
			if (dpn != null) {
				// Only fullName URIs are collected; relative names, and general names that are not
				// URIs, are skipped.
				if (dpn.getType() == DistributionPointName.FULL_NAME) {
					GeneralName[] genNames = GeneralNames.getInstance(
							dpn.getName()).getNames();
					// Look for an URI
					for (int j = 0; j < genNames.length; j++) {
						if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
							String url = DERIA5String.getInstance(
									genNames[j].getName()).getString();
							crlUrls.add(url);
						}
					}
				}
			}
		}
		oAsnInStream.close();
		oAsnInStream2.close();
		return crlUrls;
	}
	
	
	/**
	 * Builds a path from the certificates in certList up to tAnchor, ending at the certificate
	 * with target_certificate's issuer and serial, then validates it with the same parameters.
	 * Revocation is on, so the store needs current CRLs for the path or building fails; the
	 * resulting path is only logged.
	 */
	public void  custom_validator(List<?> certList, X509Certificate tAnchor, X509Certificate target_certificate) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException, IOException, CertPathBuilderException, CertPathValidatorException {
		CollectionCertStoreParameters params = new CollectionCertStoreParameters(certList);
		
		CertStore store  = CertStore.getInstance("Collection", params, "BC");
		
		CertPathBuilder builder = CertPathBuilder.getInstance("PKIX", "BC");
		
		X509CertSelector endConstraints = new X509CertSelector();
		endConstraints.setSerialNumber(target_certificate.getSerialNumber()); 
		endConstraints.setIssuer(target_certificate.getIssuerX500Principal().getEncoded());
		
		PKIXBuilderParameters buildParams = new PKIXBuilderParameters(Collections.singleton(new TrustAnchor(tAnchor, null)), endConstraints);
		buildParams.setRevocationEnabled(true);
		buildParams.addCertStore(store);
		buildParams.setDate(new Date());
		
		PKIXCertPathBuilderResult result = (PKIXCertPathBuilderResult) builder.build(buildParams); 
		CertPath path = result.getCertPath();
		
		Iterator<?> it = path.getCertificates().iterator();
		
		while (it.hasNext()) {
			logger.debug(((X509Certificate) it.next()).getSubjectX500Principal());
		}
		logger.debug(result.getTrustAnchor().getTrustedCert().getSubjectX500Principal());
		CertPathValidator cpv = null;
		cpv = CertPathValidator.getInstance("PKIX", "BC");
		cpv.validate(path, buildParams);
	}
	
	
	
	/**
	 * Returns normally when the certificate is not on the CRL and throws
	 * CertPathValidatorException when it is. With crlCa given, the CRL signature is verified
	 * first, so a CRL not signed by that CA is rejected before its entries are used; the CRL's
	 * dates are not checked.
	 */
	public void isRevoked(X509Certificate cert, X509Certificate crlCa, X509CRL crl) throws CertPathValidatorException, InvalidKeyException, CRLException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		if (crl == null)
			throw new CertPathValidatorException("No CRL passed for the verification.");
		if (cert == null)
			throw new IllegalArgumentException("No certificate was passed for validation");
		
		// check that the crl is signed by crlca
		if (crlCa != null) {
			crl.verify(crlCa.getPublicKey());
			
		}
		if (crl.isRevoked(cert)) {
			Set<?> revset = crl.getRevokedCertificates();
			if (revset != null) {
				@SuppressWarnings("unchecked")
				Iterator<X509CRLEntry> iter = (Iterator<X509CRLEntry>) revset.iterator();
				while (iter.hasNext()) {
					X509CRLEntry ce = iter.next();
					logger.debug("Certificate revoked SN : " + ce.getSerialNumber());	
					logger.debug("Last certificate SN    : " + cert.getSerialNumber());
					logger.debug("Revocated in date      : " + ce.getRevocationDate());
					logger.debug("I am searching for     : " + cert.getSerialNumber());
				}
			} else
				logger.debug("Got an empty CRL");
			logger.debug("Certificate serial is: " + cert.getSerialNumber());
			throw new CertPathValidatorException("The certificate is revoked (i.e.) it is on the CRL. Serial number: " + cert.getSerialNumber());
		}		
	}
	
	
	/**
	 * Skips the CRL signature check.
	 */
	public void isRevoked(X509Certificate cert, X509CRL crl) throws InvalidKeyException, CertPathValidatorException, CRLException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		//just call the other one with a null CA
		isRevoked(cert, null, crl);
			
	}
	
	
	private static X509CRL downloadCRL(String crlURL) throws IOException,
			CertificateException, CRLException, NamingException {
		if (crlURL.startsWith("http://") || crlURL.startsWith("https://")
				|| crlURL.startsWith("ftp://")) {
			return downloadCRLFromWeb(crlURL);
		} else if (crlURL.startsWith("ldap://")) {
			return downloadCRLFromLDAP(crlURL);
		} else {
			throw new CRLException(
					"Can not download CRL from certificate distribution point: "
							+ crlURL);
		}
	}

	/**
	 * Reads the certificateRevocationList;binary attribute of the entry named by the URL. The
	 * context is closed even on failure, and a missing or empty value becomes CRLException.
	 */
	private static X509CRL downloadCRLFromLDAP(String ldapURL)
			throws CertificateException, NamingException, CRLException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY,
				"com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, ldapURL);
		DirContext ctx = new InitialDirContext(env);
		byte[] val;
		try {
			Attributes avals = ctx.getAttributes("");
			Attribute aval = avals.get("certificateRevocationList;binary");
			val = aval == null ? null : (byte[]) aval.get();
		} finally {
			ctx.close();
		}
		if ((val == null) || (val.length == 0)) {
			throw new CRLException("Can not download CRL from: " + ldapURL);
		} else {
			InputStream inStream = new ByteArrayInputStream(val);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509CRL) cf.generateCRL(inStream);
		}
	}

	/**
	 * Connection failures surface as IOException; any parsing failure is wrapped in
	 * CertificateException, and the stream is closed either way.
	 */
	private static X509CRL downloadCRLFromWeb(String crlURL)
			throws MalformedURLException, IOException, CertificateException,
			CRLException {
		URL url = new URL(crlURL);
		URLConnection con = url.openConnection();
		InputStream is = con.getInputStream();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			return (X509CRL) cf.generateCRL(is);
		} catch (Throwable e) {
			throw new CertificateException(e);
		} finally {
			is.close();
		}
	}

	
	/**
	 * Reads the CRL from the file and checks it without verifying the CRL's signature.
	 */
	public void isRevoked(X509Certificate cert, File f) throws IOException, StreamParsingException, InvalidKeyException, CertPathValidatorException, CRLException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		X509CRL crl = CRLReader.readX509CRL(f);
		isRevoked(cert, null, crl);	
	}

	/**
	 * Same as the file variant, but reads from a stream, which is not closed here.
	 */
	public void isRevoked(X509Certificate cert, InputStream is) throws IOException, StreamParsingException, InvalidKeyException, CertPathValidatorException, CRLException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
		X509CRL crl = CRLReader.readX509CRL(is);
		isRevoked(cert, null, crl);
		
	}
    
}
