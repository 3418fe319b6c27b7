/*
 * Handles a SAML assertion element from a WS-Security header for WSS4J. A signed assertion has its
 * signature verified with the request's signature-verification crypto, and its signing key is then
 * passed to the configured signature validator. The processor returns one engine result tagged
 * signed or unsigned, and rethrows any exception as a generic failure.
 */
package com.lanbelor.security.soap.wsse11.saml.processor;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.saml.SAMLKeyInfo;
import org.apache.wss4j.common.saml.SamlAssertionWrapper;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDocInfo;
import org.apache.wss4j.dom.WSSecurityEngine;
import org.apache.wss4j.dom.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.processor.Processor;
import org.apache.wss4j.dom.saml.WSSSAMLKeyInfoProcessor;
import org.apache.wss4j.dom.validate.Credential;
import org.apache.wss4j.dom.validate.Validator;
import org.w3c.dom.Element;

public class LocalSAMLTokenProcessor implements Processor {

    private final Logger logger = Logger.getLogger(LocalSAMLTokenProcessor.class);

    @Override
    public List<WSSecurityEngineResult> handleToken(Element elem, RequestData request, WSDocInfo wsDocInfo) throws WSSecurityException {
        logger.debug("In LocalSAMLToeknProcessor");
        try {
            SamlAssertionWrapper assertion = new SamlAssertionWrapper(elem);
            WSSecurityEngineResult result = null;
            if (assertion.isSigned()) {
                /*
                 * Signed assertions are reported as signed SAML tokens, not as holder-of-key.
                 */
                assertion.verifySignature(new WSSSAMLKeyInfoProcessor(request, wsDocInfo), request.getSigVerCrypto());
                // Trust in the signer is checked only after the signature itself verifies, so a
                // bad signature fails before any validator runs.
                verifySignatureTrust(assertion, request);

                result = new WSSecurityEngineResult(WSConstants.ST_SIGNED, assertion);
            } else {
                // Unsigned assertions get no verification here; the ST_UNSIGNED tag lets the
                // engine's callers tell them from signed ones.
                result = new WSSecurityEngineResult(WSConstants.ST_UNSIGNED, assertion);
            }

            return Collections.singletonList(result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a WSSecurityException thrown above, becomes a FAILURE error
            // that carries only the original message, so its specific error code is replaced.
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, e.getMessage());
        }
    }

    private void verifySignatureTrust(SamlAssertionWrapper assertion, RequestData request) throws WSSecurityException {
        SAMLKeyInfo keyInfo = assertion.getSignatureKeyInfo();
        // Without key info there is no certificate or key to check trust against, so the assertion
        // fails with FAILED_CHECK.
        if (keyInfo == null) {
            throw new WSSecurityException(WSSecurityException.ErrorCode.FAILED_CHECK);
        }
        Validator validator = request.getValidator(WSSecurityEngine.SIGNATURE);
        // When no signature validator is configured, the trust check is skipped and the signature
        // verification alone decides.
        if (validator != null) {
            Credential credential = new Credential();
            credential.setCertificates(keyInfo.getCerts());
            credential.setPublicKey(keyInfo.getPublicKey());
            validator.validate(credential, request);
        }
    }
}
