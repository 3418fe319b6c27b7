/*
 * Registers the security configuration elements with the shared COBClassModel under their element
 * names: the SOAP security transaction, the SAML value readers, the local token issuer and the
 * assertion type identification. The registrations run in the static block when the class is first
 * loaded, and init() exists only to trigger that load.
 */
package com.lanbelor.susi.security;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.cfg.TokenIssuerCfg;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.cfg.values.SAMLValueResolver;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransaction;
import com.lanbelor.susi.soap.base.COBClassModelSoap;

/**
 * Registers the configuration elements of the security transaction (SAML assertion handling, token issuers) once, when this class is first loaded.
 */
public class COBClassModelSecurity {
	static {
		// The SOAP class model is loaded first, so its definitions are registered before the ones
		// below.
		COBClassModelSoap.init();
		// The model instance is fetched once and reused for all five registrations.
		COBClassModel m = COBClassModel.instance();
		m.addClassDef("SusiSoapSecurityTransaction", SusiSoapSecurityTransaction.class, "A SOAP transaction with request phase (handlers before ForwardSoapToWse) and response phase (after it): action, rspAction, rspNs, rspRootElem, logicalService, logicalAction.");
		m.addClassDef("SAMLStringAttribute", SAMLStringAttribute.class, "A value of an assertion of the transaction: attribute (the Name of the saml:Attribute), assertionType (none: the single assertion), mandatory (default true).");
		m.addClassDef("SAMLValueResolver", SAMLValueResolver.class, "A values resolver reading an assertion: attribute (the Name of the saml:Attribute, none: the subject NameID), assertionType (when not resolved for an assertion; none: the single assertion), mandatory, mappingResource.");
		m.addClassDef("TokenIssuerCfg", TokenIssuerCfg.class, "Issues signed SAML assertions locally: issuer, subject, keyStore, keyStorePassword, keyAlias, keyPassword, lifeTime (default 5.min), audience.");
		m.addClassDef("SAMLAssertionIdentification", SAMLAssertionIdentification.class, "Identifies the type of a received assertion: type (default key), issuer (regular expression); its value resolver children are the values resolvers of the assertions of this type.");
	}

	/**
	 * Empty on purpose: calling it only forces the static block above to run.
	 */
	public static void init() {
	}
}
