/*
 * Checks whether an X.509 certificate has been revoked by asking an OCSP responder, and keeps each
 * answer per certificate for a limited time. A caller sets the certificate, its issuer and
 * optionally a fallback responder URL on the shared instance, then calls checkValidity. If the
 * cache entry for that certificate has a payload, checkValidity returns it. Otherwise it builds a
 * SHA-1 based request carrying a random nonce and posts it to the responder found in the
 * certificate's Authority Information Access extension, or to the configured URL when that
 * extension is absent. The reply's signature, certificate ID, nonce and nextUpdate are checked
 * before its status is read and cached. Unless the system property spirit.ocsp.forceCheck is true,
 * checkValidity returns true and getIssuer returns null without doing anything.
 */
package com.lanbelor.security.certificate.ocsp;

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
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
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
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.joda.time.DateTime;
import org.joda.time.Seconds;

/**
 * Singleton. Holds the certificate, issuer and responder URL set through the setters, plus a
 * per-certificate cache of OCSP results. Callers hold the instance's lock from setting the
 * certificate to checkValidity, so no other check changes them or the cache in between.
 */
public class OCSPClient {
    /**
     * Compared with the string form of the first AIA access method, so only an entry whose method
     * is id-ad-ocsp yields a responder URL.
     */
    private static final String OCSP_OID = "1.3.6.1.5.5.7.48.1";
    private static final Logger logger = Logger.getLogger(OCSPClient.class);

    /**
     * Cache lifetime in seconds (3600, one hour) used when a response carries no nextUpdate. A
     * change affects only entries cached afterwards.
     */
    private int cacheInterval = 3600;
    /**
     * Keyed by certificate, and Certificate.equals compares encoded forms, so two objects holding
     * the same certificate share one entry. A newer result for a certificate replaces its entry.
     */
    private HashMap<X509Certificate, MicroCache<OCSPCacheItem>> cacheMap = new HashMap<>();

    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile OCSPClient instance;

    /**
     * Fallback responder URL, used only when the certificate has no AIA extension.
     */
    private String url = null;
    /**
     * The certificate checked, cached and named in log lines. It must be set before checkValidity,
     * which otherwise fails with a NullPointerException in getCacheFor.
     */
    private X509Certificate cert = null;
    /**
     * Used both to build the CertificateID and to verify the response signature, so it must be the
     * real issuer of cert.
     */
    private X509Certificate issuer = null;

    private OCSPClient(){
        logger.trace("Starting the OCSP Client: adding the BC provider");
        // isAuthentic asks for the provider by name "BC", which works only once it is registered.
        // addProvider leaves an already installed provider in place.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static OCSPClient getInstance(){
        // The first check avoids locking once the instance exists. The second stops two threads
        // that both saw null from each creating one.
        if(instance == null){
            synchronized (OCSPClient.class) {
                if(instance == null){
                    instance = new OCSPClient();
                }
            }
        }

        return instance;
    }

    public void setCacheInterval(int seconds){
        this.cacheInterval = seconds;
    }

    /**
     * Marks each entry invalid but keeps its key. cache later puts a fresh entry in place when
     * that certificate is checked again.
     */
    public void invalidateCache(){
        this.cacheMap.entrySet().stream().forEach(x -> {
            MicroCache<OCSPCacheItem> value = x.getValue();
            value.invalidate();
        });
    }
    
    public void setUrl(String ocspResponderURL){
        this.url = ocspResponderURL;
    }

    public void setCertificateToCheck(X509Certificate x509certificate){
        this.cert = x509certificate;
    }

    public boolean checkValidity() throws Exception {
        String forceCheck = System.getProperty("spirit.ocsp.forceCheck");
        // Boolean.valueOf is true only for "true" in any letter case, so values such as "yes" or
        // "1" turn the check off and make every certificate pass.
        if(null != forceCheck && false != Boolean.valueOf(forceCheck)) {
            // check here for the cache
            OCSPCacheItem item = this.getCacheFor(this.cert);
            if(item != null) {
                logger.debug("Returning the value from cache " + item.gestStatus() + " for certificate " + this.cert.getSubjectDN());
                return item.gestStatus();
            }

            try {
                X509CertificateHolder holder = new JcaX509CertificateHolder(issuer);
                JcaDigestCalculatorProviderBuilder builder = new JcaDigestCalculatorProviderBuilder();
                DigestCalculatorProvider   dcb = builder.setProvider(new BouncyCastleProvider()).build();
                // The ID holds SHA-1 hashes of the issuer's name and key plus the serial number.
                // isAuthentic compares it with the ID echoed in the response.
                CertificateID certID = new CertificateID(dcb.get(CertificateID.HASH_SHA1),holder,this.cert.getSerialNumber());
                OCSPReqBuilder reqBuilder = new OCSPReqBuilder();
                reqBuilder.addRequest(certID);


                Vector oids = new Vector();
                Vector values = new Vector();

                byte[] sampleNonce= new byte[16];
                Random rand = new SecureRandom();
                // Sixteen fresh SecureRandom bytes per request. A response copied from an earlier
                // exchange then fails the nonce comparison in isAuthentic.
                rand.nextBytes(sampleNonce);
                ExtensionsGenerator extGen = new ExtensionsGenerator();
                // Added as non-critical (false), so a responder that ignores nonces still answers.
                // That answer then passes only if it carries a future nextUpdate.
                extGen.addExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(sampleNonce));

                reqBuilder.setRequestExtensions(extGen.generate());
                OCSPReq req = reqBuilder.build();
                return this.verify(req);

            } catch (Exception e) {
                throw e;
            }
        }else{
            logger.debug("The forcecheck is set to false, no OCSP");
            return true;
        }
    }

    /**
     * Returns the stored item, or null when there is no entry or the entry has no payload. A null
     * certificate throws at the log line.
     */
    public OCSPCacheItem getCacheFor(X509Certificate certificate){
        logger.debug("Checking for cache for subject: " + certificate.getSubjectDN());

        MicroCache<OCSPCacheItem> cacheEntry = this.cacheMap.get(certificate);

        if(null != cacheEntry && cacheEntry.hasPayload()){
            logger.debug("The certificate is in cache");
            OCSPCacheItem value = cacheEntry.getPayload();

            return value;
        }

        logger.debug("Cache miss");
        return null;
    }

    private boolean verify(OCSPReq req) throws Exception {
        try{
            // The AIA address wins over the configured one. If the AIA is present but its first
            // entry is not OCSP, getAIAEndpoint throws and the configured URL is never tried.
            URL responderUrl = this.getAIAEndpoint(cert);
            if(responderUrl == null) {
                if(url == null){
                    throw new Exception("Unable to find an OCSP responder URL either in the AIA or in the configuration");
                }else{
                    responderUrl = new URL(url);
                }
            }

            HttpURLConnection con = (HttpURLConnection) responderUrl.openConnection();
            try {
                con.setRequestProperty("Content-Type", "application/ocsp-request");
                con.setRequestProperty("Accept", "application/ocsp-response");
                // setDoOutput makes HttpURLConnection send a POST, whose body is the DER-encoded
                // request.
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                // Closing the stream finishes the request body before the response is read.
                try (DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out))) {
                    dataOut.write(req.getEncoded());
                    dataOut.flush();
                }


                OCSPResp ocspResponse;
                try (InputStream in = (InputStream) con.getContent()) {
                    ocspResponse = new OCSPResp(in);
                }
                // Authenticity is checked before the status, so an unverified reply returns false
                // and is never cached.
                if(!this.isAuthentic(req, ocspResponse)){
                    logger.debug("The OCSP response could not be verified against the request and the issuer");
                    return false;
                }
                return this.validate(ocspResponse);
            } finally {
                // Runs on return and on exception alike, so the connection is released on every
                // path.
                con.disconnect();
            }

        }catch(IOException | OCSPException e){
            throw e;
        }
    }

    /**
     * Only a BasicOCSPResp can pass. An error reply with no body has a null response object and
     * fails the instanceof test.
     */
    private boolean isAuthentic(OCSPReq req, OCSPResp ocspResponse) throws OCSPException {
        Object responseObject = ocspResponse.getResponseObject();
        if(!(responseObject instanceof BasicOCSPResp)){
            return false;
        }
        BasicOCSPResp basicResponse = (BasicOCSPResp) responseObject;

        try {
            JcaContentVerifierProviderBuilder verifierBuilder = new JcaContentVerifierProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME);
            // First tries the case where the issuer signed the response itself.
            boolean signed = this.isSignedBy(basicResponse, verifierBuilder.build(this.issuer));
            if(!signed){
                // Otherwise looks among the certificates embedded in the response for a delegated
                // responder.
                for(X509CertificateHolder responderHolder : basicResponse.getCerts()){
                    X509Certificate responder = new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(responderHolder);
                    List<String> usages = responder.getExtendedKeyUsage();
                    // All four must hold, checked in order: the OCSPSigning extended key usage
                    // (the list is null without that extension), validity now, a signature by the
                    // issuer, and that this certificate signed the response.
                    if(usages != null && usages.contains(KeyPurposeId.id_kp_OCSPSigning.getId())
                            && responderHolder.isValidOn(new Date())
                            && responderHolder.isSignatureValid(verifierBuilder.build(this.issuer))
                            && this.isSignedBy(basicResponse, verifierBuilder.build(responderHolder))){
                        signed = true;
                        break;
                    }
                }
            }
            if(!signed){
                return false;
            }
        } catch (OperatorCreationException | CertException | CertificateException e) {
            logger.debug("Unable to verify the OCSP response signature", e);
            return false;
        }

        SingleResp[] responses = basicResponse.getResponses();
        Req[] requests = req.getRequestList();
        // Only the first single response is compared, and checkValidity always puts exactly one
        // request in the list.
        if(responses == null || responses.length == 0 || requests == null || requests.length == 0
                || !responses[0].getCertID().equals(requests[0].getCertID())){
            return false;
        }

        Extension requestNonce = req.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        Extension responseNonce = basicResponse.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        // A response without a nonce is accepted only when it carries a nextUpdate. A response
        // nonce must equal the request's nonce. A passed nextUpdate is rejected.
        if(responseNonce != null && (requestNonce == null || !responseNonce.getExtnValue().equals(requestNonce.getExtnValue()))){
            return false;
        }
        Date nextUpdate = responses[0].getNextUpdate();
        // Example: no nonce and a nextUpdate tomorrow is accepted. No nonce and no nextUpdate is
        // rejected. A nextUpdate of yesterday is rejected even when the nonce matched.
        if((responseNonce == null && nextUpdate == null) || (nextUpdate != null && nextUpdate.before(new Date()))){
            return false;
        }

        return true;
    }

    /**
     * Turns an OCSPException into false, so a signature that cannot be checked is treated the same
     * as a wrong one.
     */
    private boolean isSignedBy(BasicOCSPResp basicResponse, ContentVerifierProvider verifier) {
        try {
            return basicResponse.isSignatureValid(verifier);
        } catch (OCSPException e) {
            return false;
        }
    }

    private boolean validate(OCSPResp ocspResponse) throws OCSPException {
        // 0 = successful
        if (ocspResponse.getStatus() == 0) {
            logger.debug("Good, response is fine");
        }

        BasicOCSPResp basicResponse = (BasicOCSPResp) ocspResponse.getResponseObject();

        SingleResp[] responses = basicResponse == null ? null : basicResponse.getResponses();

        if(responses != null) {
            // The loop returns on its first pass, so only the first single response decides the
            // result.
            for(SingleResp resp : responses) {
                int seconds = this.cacheInterval;
                boolean cacheStatus = false;
                logger.debug("Checking the next update of the response");
                Date nextUpdate = resp.getNextUpdate();
                if(nextUpdate != null){
                    DateTime t = new DateTime(nextUpdate);
                    DateTime now = new DateTime();
                    try{
                        // Example: a nextUpdate two hours ahead gives 7200. isAuthentic already
                        // rejected a passed nextUpdate, so the value is normally not negative.
                        seconds = Seconds.secondsBetween(now, t).getSeconds();
                    }catch(NullPointerException e){

                    }
                }

                // A revoked status and an unknown status both give false.
                if (resp.getCertStatus() != CertificateStatus.GOOD) {
                    logger.debug("The certificate is either revoked or unknown");
                    cacheStatus = false;
                } else {
                    logger.debug("The certificate is good");
                    cacheStatus = true;
                }

                // Stored under this.cert, the certificate set by the caller, not under anything
                // taken from the response.
                this.cache(this.cert, cacheStatus, seconds);
                return cacheStatus;
            }
        }

        logger.debug("Invalid responses");
        return false;
    }

    private void cache(X509Certificate certificate, boolean status, int ttl){
        logger.debug("Caching " +certificate.getSubjectDN() + " with value " + status);
        OCSPCacheItem item = new OCSPCacheItem();
        item.setCert(certificate);
        item.setStatus(status);

        // The ttl in seconds is handed to the MicroCache constructor together with a new item.
        MicroCache<OCSPCacheItem> cacheEntry = new MicroCache<OCSPCacheItem>(ttl);
        cacheEntry.setPayload(item);;

        this.cacheMap.put(certificate, cacheEntry);
    }

    public void setIssuer(X509Certificate cA_X509CERTIFICATE) {
        this.issuer = cA_X509CERTIFICATE;
    }

    /**
     * Returns null when the certificate has no AIA extension. It throws IllegalArgumentException
     * when the first access description is not OCSP, even if a later one is.
     */
    public URL getAIAEndpoint(X509Certificate cert) throws IOException {
        logger.debug("Checking the AIA endpoint");
        byte[] aia = cert.getExtensionValue(Extension.authorityInfoAccess.getId());

        if(aia != null) {
            logger.debug("Found some AIA value");
            // getExtensionValue returns the value still wrapped in an OCTET STRING, and
            // parseExtensionValue unwraps it before the AIA is read.
            ASN1Primitive parsed = JcaX509ExtensionUtils.parseExtensionValue(aia);
            logger.debug("Checking if it is a DLSequence. If not, then it is a bug of the certificate (classcast)");
            DLSequence seq = (DLSequence)parsed; // throws ClassCastException if the value is not a DLSequence

            logger.debug("Starting the AIA parser");
            AuthorityInformationAccess aiao = AuthorityInformationAccess.getInstance(seq);

            logger.debug("Obtaining the Access Description");
            AccessDescription[] access = aiao.getAccessDescriptions();

            if(access == null){
                throw new IllegalArgumentException("Invalid number of access description found");
            }

            logger.debug("Found the access description");
            AccessDescription ad = access[0];

            if(ad.getAccessMethod().toString().equals(OCSP_OID)){
                GeneralName accesslocation = ad.getAccessLocation();
                logger.debug("Found the URL: " + accesslocation.getName().toString());
                // For a URI access location, the name's string form is the URL text.
                return new URL(accesslocation.getName().toString());
            }else{
                throw new IllegalArgumentException("The first AIA endpoint is not OCSP. If you reach this exception raise a feature request");
            }
        }
        logger.debug("Not found any AIA");
        return null;
    }

    public void setCertificateToCheck(javax.security.cert.X509Certificate cert2) {
        try{
            // Converts the legacy javax certificate through its DER encoding. A failure comes back
            // as an unchecked RuntimeException.
            this.setCertificateToCheck((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert2.getEncoded())));
        }catch(CertificateException | CertificateEncodingException e){
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks the first certificate whose subject DN equals the target's issuer DN, matching by name
     * only. Example: for [leaf, intermediate, root] with leaf as the target, it returns
     * intermediate.
     */
    public X509Certificate getIssuer(X509Certificate[] certs, X509Certificate targetCert) throws Exception {
        String forceCheck = System.getProperty("spirit.ocsp.forceCheck");
        if(null != forceCheck && false != Boolean.valueOf(forceCheck)) {
            List<X509Certificate> list = Stream.of(certs)
                .filter(x -> x.getSubjectDN().equals(targetCert.getIssuerDN()))
                    .collect(Collectors.toList());

            if(list == null || list.size() == 0){
                throw new Exception("Unable to find the issuer of the certificate " + targetCert.getSubjectDN());
            }

            return list.get(0);
        }else{
            logger.debug("The forcecheck is set to false, no OCSP");
            return null;
        }
    }

    /**
     * Same DER round trip as the legacy setCertificateToCheck, here feeding setIssuer.
     */
    public void setIssuer(javax.security.cert.X509Certificate x509Certificate) {
        try{
            this.setIssuer((X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(x509Certificate.getEncoded())));
        }catch(CertificateException | CertificateEncodingException e){
            throw new RuntimeException(e);
        }
    }
}
