/*
 * Turns a SessionContext into a signed SAML 2.0 assertion and returns it as a DOM element. getDOM
 * reads the context on each call and builds Issuer, Subject, Conditions, one AuthnStatement and an
 * optional AttributeStatement. It then attaches a Signature whose KeyInfo content depends on the
 * context's flags, marshals the assertion and signs it. Every SAML object comes from the shared
 * OpenSAML builder registry, through the private build helper, which looks a builder up by element
 * name. The context is stored by reference, so changes made to it between calls show up in the
 * next assertion.
 */
package com.lanbelor.saml.assertion.builders;

import java.security.cert.X509Certificate;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import com.lanbelor.saml.SAML2Utilities;
import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.ext.saml2delrestrict.Delegate;
import org.opensaml.saml.ext.saml2delrestrict.DelegationRestrictionType;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnContextDeclRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Condition;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.OneTimeUse;
import org.opensaml.saml.saml2.core.ProxyRestriction;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.keyinfo.KeyInfoSupport;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.X509Data;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.Signer;
import org.w3c.dom.Element;

/**
 * Builds a SAML 2.0 assertion from a SessionContext and signs it with the context's key. The
 * KeyInfo holds the certificate (X509Data), or the key name (subject DN), or the RSA key value, or
 * the certificate with subject name and issuer serial ("details").
 */
public class AssertionBuilder
{
	/**
	 * Read afresh on every getDOM call; it must hold at least one certificate and the matching
	 * private key, or getDOM fails.
	 */
	private final SessionContext ctx;

	public AssertionBuilder(SessionContext ctx)
	{
		this.ctx = ctx;
	}

	/**
	 * The signed assertion as a DOM element.
	 */
	public Element getDOM() throws GeneralSAMLException
	{
		try
		{
			// Runs before any builder or marshaller is taken from the global registry in the steps
			// below.
			SAML2Utilities.init();
			Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
			// The underscore is there because an XML ID must not begin with a digit, and a random
			// UUID string often does.
			assertion.setID("_" + UUID.randomUUID().toString());
			assertion.setVersion(SAMLVersion.VERSION_20);
			// IssueInstant is the time of building, not a value from the context.
			assertion.setIssueInstant(new DateTime());

			Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
			issuer.setValue(ctx.getIssuerValue());
			issuer.setFormat(ctx.getIssuerFormat());
			assertion.setIssuer(issuer);

			Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
			NameID nameID = build(NameID.DEFAULT_ELEMENT_NAME);
			nameID.setValue(ctx.getSubject());
			// Format is left unset when the context has no subject format; SPProvidedID is copied
			// as given, null included.
			if (ctx.getSubjectFormat() != null)
			{
				nameID.setFormat(ctx.getSubjectFormat().toString());
			}
			nameID.setSPProvidedID(ctx.getSubjectSPProvidedID());
			subject.setNameID(nameID);
			// At most one SubjectConfirmation is added, and only when a method is set; it carries
			// no SubjectConfirmationData.
			if (ctx.getSubjectConfirmationMethod() != null)
			{
				SubjectConfirmation sc = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
				sc.setMethod(ctx.getSubjectConfirmationMethod());
				subject.getSubjectConfirmations().add(sc);
			}
			assertion.setSubject(subject);

			Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
			// Both bounds are copied from the context as they are.
			conditions.setNotBefore(ctx.getNotBefore());
			conditions.setNotOnOrAfter(ctx.getNotOnOrAfter());
			if (ctx.isOneTimeUse())
			{
				conditions.getConditions().add((OneTimeUse) build(OneTimeUse.DEFAULT_ELEMENT_NAME));
			}
			if (ctx.isProxyRestriction())
			{
				conditions.getConditions().add((ProxyRestriction) build(ProxyRestriction.DEFAULT_ELEMENT_NAME));
			}
			// The context's list is never null, because its field is final and initialised. All
			// URIs share one AudienceRestriction: two URIs give one restriction with two Audience
			// children, and an empty list gives none.
			if (!ctx.getAudienceRestrictionList().isEmpty())
			{
				AudienceRestriction ar = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
				for (String uri : ctx.getAudienceRestrictionList())
				{
					Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
					audience.setAudienceURI(uri);
					ar.getAudiences().add(audience);
				}
				conditions.getAudienceRestrictions().add(ar);
			}
			if (ctx.getDelegationNameID() != null)
			{
				// Built with the generic Condition element name and the DelegationRestrictionType
				// schema type, so it is written as a Condition element with an xsi:type. It holds
				// exactly one Delegate, made from the context's delegation fields.
				DelegationRestrictionType drt = (DelegationRestrictionType) builders().getBuilder(DelegationRestrictionType.TYPE_NAME)
						.buildObject(Condition.DEFAULT_ELEMENT_NAME, DelegationRestrictionType.TYPE_NAME);
				Delegate delegate = build(Delegate.DEFAULT_ELEMENT_NAME);
				NameID delegateID = build(NameID.DEFAULT_ELEMENT_NAME);
				delegateID.setValue(ctx.getDelegationNameID());
				delegate.setNameID(delegateID);
				delegate.setConfirmationMethod(ctx.getDelegationConfirmationMethod());
				delegate.setDelegationInstant(ctx.getDelegationInstant());
				drt.getDelegates().add(delegate);
				conditions.getConditions().add(drt);
			}
			assertion.setConditions(conditions);

			AuthnStatement authn = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
			// Falls back to the time of building when the context has no authentication instant.
			authn.setAuthnInstant(ctx.getAuthInstant() != null ? ctx.getAuthInstant() : new DateTime());
			AuthnContext authnContext = build(AuthnContext.DEFAULT_ELEMENT_NAME);
			if (ctx.getAuthenticationContextClassRef() != null)
			{
				AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
				classRef.setAuthnContextClassRef(ctx.getAuthenticationContextClassRef().toString());
				authnContext.setAuthnContextClassRef(classRef);
			}
			if (ctx.getAuthnMethod() != null)
			{
				AuthnContextDeclRef declRef = build(AuthnContextDeclRef.DEFAULT_ELEMENT_NAME);
				declRef.setAuthnContextDeclRef(ctx.getAuthnMethod().toString());
				authnContext.setAuthnContextDeclRef(declRef);
			}
			authn.setAuthnContext(authnContext);
			assertion.getAuthnStatements().add(authn);

			// A null list and an empty list both leave the assertion with no AttributeStatement.
			if (ctx.getAttributeList() != null && !ctx.getAttributeList().isEmpty())
			{
				AttributeStatement as = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
				for (com.lanbelor.saml.assertion.builders.attributes.Attribute a : ctx.getAttributeList())
				{
					Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
					attribute.setName(a.getName());
					attribute.setFriendlyName(a.getFriendlyName());
					attribute.setNameFormat(a.getNameFormat());
					// Each attribute gets exactly one AttributeValue, typed as xs:string, holding
					// the attribute's string value.
					XSString value = (XSString) builders().getBuilder(XSString.TYPE_NAME)
							.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
					value.setValue(a.getValue());
					attribute.getAttributeValues().add(value);
					as.getAttributes().add(attribute);
				}
				assertion.getAttributeStatements().add(as);
			}

			// Only the first certificate is used, for the credential and for KeyInfo, and its
			// public key must pair with getPrivateKey(). An empty list throws
			// IndexOutOfBoundsException here, which the catch below reports as
			// GeneralSAMLException.
			X509Certificate cert = ctx.getCertificates().get(0);
			Signature signature = build(Signature.DEFAULT_ELEMENT_NAME);
			signature.setSigningCredential(new BasicX509Credential(cert, ctx.getPrivateKey()));
			// RSA-SHA256 is used when the context leaves the algorithm null; canonicalization is
			// always exclusive without comments.
			signature.setSignatureAlgorithm(ctx.getSignatureAlgorithm() != null ? ctx.getSignatureAlgorithm()
					: SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
			signature.setCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
			KeyInfo keyInfo = build(KeyInfo.DEFAULT_ELEMENT_NAME);
			// KeyName wins over KeyValue, and KeyValue wins over the certificate, so with both
			// flags on only the key name is written; the details flag matters only in the
			// certificate branch.
			if (ctx.isUseKeyNamesInKeyInfo())
			{
				KeyInfoSupport.addKeyName(keyInfo, cert.getSubjectX500Principal().getName());
			}
			else if (ctx.isUseKeyValuesInKeyInfo())
			{
				KeyInfoSupport.addPublicKey(keyInfo, cert.getPublicKey());
			}
			else
			{
				KeyInfoSupport.addCertificate(keyInfo, cert);
				if (ctx.isUseDetailsInKeyInfo())
				{
					// get(0) is the X509Data that addCertificate has just put into this KeyInfo;
					// the subject name and issuer serial are appended beside the certificate.
					X509Data x509Data = keyInfo.getX509Datas().get(0);
					x509Data.getX509SubjectNames().add(KeyInfoSupport.buildX509SubjectName(cert.getSubjectX500Principal().getName()));
					x509Data.getX509IssuerSerials().add(KeyInfoSupport.buildX509IssuerSerial(cert.getIssuerX500Principal().getName(),
							cert.getSerialNumber()));
				}
			}
			signature.setKeyInfo(keyInfo);
			assertion.setSignature(signature);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			// The assertion is marshalled into a new namespace-aware document before signObject,
			// because the signer computes the signature over the marshalled DOM. The element
			// returned is the same DOM that receives the SignatureValue.
			Element elem = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion)
					.marshall(assertion, dbf.newDocumentBuilder().newDocument());
			Signer.signObject(signature);
			return elem;
		}
		catch (Exception e)
		{
			// Every failure, unchecked ones included, comes out as GeneralSAMLException carrying
			// the cause's message.
			throw new GeneralSAMLException("Unable to build the assertion: " + e.getMessage(), e);
		}
	}

	private static XMLObjectBuilderFactory builders()
	{
		return XMLObjectProviderRegistrySupport.getBuilderFactory();
	}

	/**
	 * The cast is unchecked, so a caller that asks for the wrong type gets a ClassCastException at
	 * its own assignment, not here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T build(QName name)
	{
		return (T) builders().getBuilder(name).buildObject(name);
	}
}
