/*
 * Builds one signed SAML 2 bearer assertion as a DOM element from the settings of a
 * TokenIssuerCfg. The subject, issuer, signing key, certificate, validity window and optional
 * audience go into a SessionContext, which the AssertionBuilder turns into the element.
 */
package com.lanbelor.susi.security.saml;

import java.util.Collections;

import org.joda.time.DateTime;
import org.w3c.dom.Element;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.saml.assertion.builders.AssertionBuilder;
import com.lanbelor.saml.assertion.builders.SessionContext;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.translog.log.msg.STL;

/** issues a signed SAML 2 bearer assertion for the transaction as configured by a TokenIssuerCfg */
public class TokenIssuerUtil {

	private final TokenIssuerCfg cfg;
	private final SusiTransactionData data;
	private final STL stl;

	public TokenIssuerUtil(TokenIssuerCfg cfg, SusiTransactionData data, STL stl) {
		this.cfg = cfg;
		this.data = data;
		this.stl = stl;
	}

	public Element createAssertion() throws SException {
		try {
			String subject = cfg.getAttrVal("subject", null);
			// A 'subject' child that is a value resolver overrides the attribute; its null
			// instance makes, for example, SAMLValueResolver read the transaction's assertion
			// container.
			CodeObject r = cfg.getCP("subject");
			if (r instanceof ValueResolverBase)
				subject = ((ValueResolverBase<?>) r).resolveValue(data, null, stl);
			SessionContext ctx = new SessionContext();
			ctx.setIssuerValue(cfg.getAttrVal("issuer"));
			ctx.setSubject(subject);
			ctx.setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
			// The first call loads the key store; certificate() then reuses the loaded entry.
			ctx.setPrivateKey(cfg.key());
			ctx.setCertificates(Collections.singletonList(cfg.certificate()));
			DateTime now = new DateTime();
			ctx.setNotBefore(now);
			// NotBefore and NotOnOrAfter share one 'now', so the window is exactly lifeTime
			// milliseconds.
			ctx.setNotOnOrAfter(now.plus(cfg.lifeTime()));
			if (cfg.getAttrVal("audience", null) != null)
				ctx.getAudienceRestrictionList().add(cfg.getAttrVal("audience"));
			Element e = new AssertionBuilder(ctx).getDOM();
			stl.debug("issued assertion " + e.getAttribute("ID") + " for subject '" + subject + "'");
			return e;
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoWSSE.UnableToIssueSAMLAssertion, e.toString(), cfg.buildCfgHierarchyInfo(), e);
		}
	}
}
