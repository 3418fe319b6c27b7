/*
 * Checks a certificate's revocation status over OCSP through one shared instance. Callers set the
 * certificate and its issuer, and optionally a fallback responder URL, before calling
 * checkValidity, because those fields are read during the check. checkValidity first consults a
 * per-certificate cache, then builds a request with a SHA-1 certificate ID and a random nonce.
 * verify posts that request to the responder, isAuthentic vets the reply, and validate turns the
 * first single response into a boolean that it also caches. The cache lifetime comes from the
 * response's nextUpdate or, when that is absent, from cacheInterval.
 */
package com.lanbelor.security.certificate.ocsp;

import com.lanbelor.security.configuration.GenericSecurityConfiguration;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.utilities.MicroCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.security.cert.CertificateEncodingException;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * An minimal OCSP verification client.
 *
 */
public class OCSPClient{
	/**
	 * getAIAEndpoint compares this against the string form of each AIA access method, and the
	 * first match supplies the responder URL.
	 */
	private static final String OCSP_OID = "1.3.6.1.5.5.7.48.1";
	private static final Logger log = Logger.getLogger(OCSPClient.class);

	/**
	 * Default cache lifetime in seconds, used only when a response carries no nextUpdate; 3600
	 * keeps an entry for one hour.
	 */
	private int cacheInterval = 3600;
	/**
	 * Keyed by certificate and guarded by locking on the map itself; each successful validation
	 * replaces the entry for its certificate.
	 */
	private HashMap<X509Certificate, MicroCache<OCSPCacheItem>> cacheMap = new HashMap<X509Certificate, MicroCache<OCSPCacheItem>>();
	/**
	 * Volatile so the double-checked locking in getInstance never lets another thread see a partly
	 * constructed instance.
	 */
	private static volatile OCSPClient instance;

	/**
	 * Fallback responder URL, used only when the certificate has no OCSP entry in its AIA
	 * extension.
	 */
	private String url;
	private X509Certificate cert;
	private X509Certificate issuer;
	
	/**
	 * Registers the BouncyCastle provider, which isAuthentic names when it builds signature
	 * verifiers.
	 */
	private OCSPClient() {
		log.trace("Starting the OCSP Client: adding the BC provider");
		Security.addProvider(new BouncyCastleProvider());
	}

	public static OCSPClient getInstance() {
		if (instance == null) {
			synchronized(OCSPClient.class) {
				if(instance == null) {
					instance = new OCSPClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Affects only entries cached after the call, and only for responses without nextUpdate.
	 */
	public void setCacheInterval(int seconds) {
		this.cacheInterval = seconds;
	}
	
	/**
	 * Invalidates each entry in place without removing its key, holding the map lock so cache()
	 * cannot insert during the walk.
	 */
	public void invalidateCache() {
		synchronized(cacheMap) {
			cacheMap.entrySet().stream().forEach(x -> {
				MicroCache<OCSPCacheItem> value = x.getValue();
				value.invalidate();
			});
		}
	}


	public void setUrl(String ocspResponderURL) {
		this.url = ocspResponderURL;
	}

	public void setCertificateToCheck(X509Certificate x509certificate) {
		this.cert = x509certificate;
	}

	/**
	 * Method to perform the OCSP verification of the certificate set with the relevant setter.
	 * 
	 * @return true if the certificate is valid, false otherwise. Returns true if the certificate was not verified.
	 * @throws Exception when the MessageDigest throws: exception in this case could have the SHA-1 as root cause
	 */
	public boolean checkValidity() throws Exception{

		GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
		// When verification is turned off, every certificate counts as valid and no request is
		// sent.
		boolean enabled = conf.getOCSPVerification().isVerify();
		if(!enabled) {
			log.debug("The configuration cs/GenericSecurity/OCSPVerification turned OCSP verification off, returning true");
			return true;
		}
		// A cache hit skips the network, so cert must already be set; getCacheFor dereferences it.
		OCSPCacheItem oci = getCacheFor(cert);
		if(oci != null) {
			log.debug("Returning the value from cache " + oci.gestStatus() + " for certificate " + cert.getSubjectDN());
			return oci.gestStatus();
		}

		try{
			// The issuer's name and public key are hashed into the CertificateID, so setIssuer
			// must have been called.
			X509CertificateHolder holder = new JcaX509CertificateHolder(issuer);

			JcaDigestCalculatorProviderBuilder builder = new JcaDigestCalculatorProviderBuilder();
			DigestCalculatorProvider dcb = builder.setProvider(new BouncyCastleProvider()).build();
			CertificateID certID = new CertificateID( dcb.get(CertificateID.HASH_SHA1), holder, cert.getSerialNumber());
	
			OCSPReqBuilder reqBuilder = new OCSPReqBuilder();
			
			reqBuilder.addRequest(certID);
			Vector<ASN1ObjectIdentifier> oids = new Vector<ASN1ObjectIdentifier>();
			Vector<X509Extension> values = new Vector<X509Extension>();
			// A 16-byte random nonce; isAuthentic rejects a response whose nonce differs from this
			// one.
			byte[] sampleNonce = new byte[16];
			
			Random rand = new SecureRandom();
			rand.nextBytes(sampleNonce);
			ExtensionsGenerator extGen = new ExtensionsGenerator();
			extGen.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(sampleNonce));
			reqBuilder.setRequestExtensions(extGen.generate());
	
			OCSPReq req = reqBuilder.build();
			return verify(req);

		}catch(Exception e){
			throw e;
		}
	}
	
	/**
	 * Returns null when there is no entry or the entry reports no payload, so callers must treat
	 * null as a miss.
	 */
	public OCSPCacheItem getCacheFor(X509Certificate certificate) {
		log.debug("Checking for cache for subject: " + certificate.getSubjectDN());
		MicroCache<OCSPCacheItem> mc;
		synchronized(cacheMap) {
			mc = cacheMap.get(certificate);
		}
		if(mc != null && mc.hasPayload()) {
			log.debug("The certificate is in cache");
			return mc.getPayload();
		}else {
			log.debug("Cache miss");
			return null;
		}
	}

	private boolean verify(OCSPReq req)  throws Exception {
		try{
			// The AIA URL wins over the configured one; with neither available the check fails
			// with an exception instead of a boolean.
			URL urlConn = getAIAEndpoint(cert);
			if(urlConn == null) {
				if(url == null) {
					throw new Exception ("Unable to find an OCSP responder URL either in the AIA or in the configuration");
				}else {
					urlConn = new URL(url);
				}
			}
			HttpURLConnection con = (HttpURLConnection) urlConn.openConnection();
			InputStream in = null;
			try {
			con.setRequestProperty("Content-Type", "application/ocsp-request");
			con.setRequestProperty("Accept", "application/ocsp-response");
			// With output enabled, HttpURLConnection sends the request as a POST whose body is the
			// DER-encoded OCSP request.
			con.setDoOutput(true);
			OutputStream out = con.getOutputStream();
			DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
			dataOut.write(req.getEncoded());
			dataOut.flush();
			// Closing the output stream completes the request body before the response is read.
			dataOut.close();
	
			/*
			 *  Get Response
			 */
			in = (InputStream) con.getContent();
			OCSPResp ocspResponse = new OCSPResp(in);
			// Nothing is cached on this path, so the next call for the same certificate queries
			// the responder again.
			if(!isAuthentic(req, ocspResponse)) {
				log.debug("The OCSP response does not match the request or is not signed by an authorized responder");
				return false;
			}
			return validate(ocspResponse);
			} finally {
				if(in != null) {
					in.close();
				}
				con.disconnect();
			}
		}catch(IOException | OCSPException e){
			throw e;
		}
	}

	/**
	 * Accepts a response only if it was successful, answers the same CertificateID as the request,
	 * echoes the nonce when both sides carry one, and is signed either by the issuer or by a
	 * delegated responder.
	 */
	private boolean isAuthentic(OCSPReq req, OCSPResp ocspResponse) throws Exception {
		if (ocspResponse.getStatus() != OCSPResp.SUCCESSFUL) {
			return false;
		}
		BasicOCSPResp basic = (BasicOCSPResp) ocspResponse.getResponseObject();
		if (basic == null) {
			return false;
		}
		SingleResp[] responses = basic.getResponses();
		Req[] requests = req.getRequestList();
		if (responses == null || responses.length == 0 || requests == null || requests.length == 0) {
			return false;
		}
		// Only the first entries are compared, since checkValidity adds exactly one request.
		if (!responses[0].getCertID().equals(requests[0].getCertID())) {
			return false;
		}
		Extension reqNonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		Extension respNonce = basic.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
		// A response without a nonce passes this step; only a differing nonce rejects it.
		if (reqNonce != null && respNonce != null && !reqNonce.getExtnValue().equals(respNonce.getExtnValue())) {
			return false;
		}
		JcaContentVerifierProviderBuilder vb = new JcaContentVerifierProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME);
		// First case: the issuer signed the response directly.
		if (basic.isSignatureValid(vb.build(issuer.getPublicKey()))) {
			return true;
		}
		// Second case: an embedded certificate marked for OCSP signing, valid now and signed by
		// the issuer, must have signed the response.
		X509CertificateHolder[] responderCerts = basic.getCerts();
		if (responderCerts != null) {
			for (X509CertificateHolder responder : responderCerts) {
				ExtendedKeyUsage eku = ExtendedKeyUsage.fromExtensions(responder.getExtensions());
				if (eku != null && eku.hasKeyPurposeId(KeyPurposeId.id_kp_OCSPSigning)
						&& responder.isValidOn(new Date())
						&& responder.isSignatureValid(vb.build(issuer.getPublicKey()))
						&& basic.isSignatureValid(vb.build(responder))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called only after isAuthentic succeeded, so the status test here serves only for logging.
	 */
	private boolean validate(OCSPResp ocspResponse) throws OCSPException {
		if (ocspResponse.getStatus() == OCSPResp.SUCCESSFUL) {
			log.debug("Good, response is fine");
		}

		BasicOCSPResp basicResponse = (BasicOCSPResp) ocspResponse.getResponseObject();
		SingleResp[] responses = (basicResponse == null ? null : basicResponse.getResponses());
		if(responses != null) {
			// only the first single response is taken into account
			for (SingleResp resp : responses) {
				int seconds = this.cacheInterval;
				boolean cacheStatus = false;
				log.debug("Checking the next update of the response");
				Date nextUpdate = resp.getNextUpdate();
				if(nextUpdate != null) {
					final DateTime t = new DateTime(nextUpdate);
					final DateTime now = new DateTime();
					try {
						// The cache lifetime becomes the time left until nextUpdate; for example,
						// a nextUpdate 30 minutes ahead gives 1800 seconds.
						seconds = Seconds.secondsBetween(now, t).getSeconds();
					}catch(NullPointerException e) {
						// keep the default cache interval
					}
				}
				// Revoked and unknown are treated alike and both cached as invalid.
				if(resp.getCertStatus() != CertificateStatus.GOOD) {
					log.debug("The certificate is either revoked or unknown");
					cacheStatus = false;
				}else {
					log.debug("The certificate is good");
					cacheStatus = true;
				}
				// The result is stored under the certificate held in this.cert, the one the
				// request was built for.
				this.cache(this.cert, cacheStatus, seconds);
				return cacheStatus;
			}
		}
		log.debug("Invalid responses");
		return false;
	}
	
	/**
	 * Wraps the status in a new MicroCache with the given TTL, replacing any older entry for the
	 * same certificate.
	 */
	private void cache(X509Certificate certificate, boolean status, int ttl) {
		log.debug("Caching " + certificate.getSubjectDN() + " with value " + status);
		OCSPCacheItem oci = new OCSPCacheItem();
		oci.setCert(certificate);
		oci.setStatus(status);
		MicroCache<OCSPCacheItem> mc = new MicroCache<OCSPCacheItem>(ttl);
		mc.setPayload(oci);
		synchronized(cacheMap) {
			this.cacheMap.put(certificate, mc);
		}
	}

	public void setIssuer(X509Certificate cA_X509CERTIFICATE) {
		this.issuer = cA_X509CERTIFICATE;
	}
	
	/**
	 * Returns the first OCSP location in the AIA extension, or null when there is no AIA or no
	 * OCSP entry. A missing access-description array throws IllegalArgumentException, and a
	 * non-DLSequence value throws ClassCastException.
	 */
	public URL getAIAEndpoint(X509Certificate cert) throws IOException{
		log.debug("Checking the AIA endpoint");
		byte[] aia = cert.getExtensionValue(Extension.authorityInfoAccess.getId());
		if(aia != null) {
			log.debug("Found some AIA value");
			ASN1Primitive parsed = JcaX509ExtensionUtils.parseExtensionValue(aia); 
			log.debug("Checking if it is a DLSequence. If not, then it is a bug of the certificate (classcast)");
			DLSequence seq = (DLSequence) parsed;
			log.debug("Starting the AIA parser");
			AuthorityInformationAccess aiaInfo = AuthorityInformationAccess.getInstance(seq);
			log.debug("Obtaining the Access Description");
			AccessDescription[] access = aiaInfo.getAccessDescriptions();
			if(access != null) {
				log.debug("Found the access description");
				for (AccessDescription ad : access) {
					if(ad.getAccessMethod().toString().equals(OCSP_OID)) {
						GeneralName accesslocation = ad.getAccessLocation();
						log.debug("Found the URL: " + accesslocation.getName().toString());
						// The string form of the access location is used as the URL, so a URI
						// general name turns directly into the endpoint.
						return new URL(accesslocation.getName().toString());
					}
				}
				log.debug("No OCSP endpoint found in the AIA");
			}else {
				throw new IllegalArgumentException("Invalid number of access description found");
			}
		}else {
			log.debug("Not found any AIA");
		}
		return null;
	}

	/**
	 * Converts a javax.security.cert certificate through its DER encoding and wraps both checked
	 * exceptions in a RuntimeException.
	 */
	public void setCertificateToCheck(javax.security.cert.X509Certificate cert2) {
		try {
			this.setCertificateToCheck((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert2.getEncoded())));
		} catch (CertificateException | CertificateEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the same DER round trip as the certificate overload above and fails the same way.
	 */
	public void setIssuer(javax.security.cert.X509Certificate x509Certificate) {
		try {
			this.setIssuer((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(x509Certificate.getEncoded())));
		} catch (CertificateException | CertificateEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Picks the first certificate in the array whose subject DN equals the target's issuer DN, so
	 * array order decides between duplicates. It returns null when verification is off and throws
	 * when nothing matches.
	 */
	public X509Certificate getIssuer(X509Certificate[] certs, X509Certificate targetCert) throws Exception {
		GenericSecurityConfiguration conf = SecurityConfiguration.getInstance().getConfiguration();
		boolean enabled = conf.getOCSPVerification().isVerify();
		if(!enabled) {
			log.debug("In the getIssuer, OCSP verification turned off by GenericSecurity configuration");
			return null;
		}
		List<X509Certificate> list = Stream.of(certs).filter(x -> x.getSubjectDN().equals(targetCert.getIssuerDN())).collect(Collectors.toList());
		if(list == null || list.size() == 0) {
			throw new Exception("Unable to find the issuer of the certificate " + targetCert.getSubjectDN());
		}else {
			return list.get(0);
		}
	}

}
