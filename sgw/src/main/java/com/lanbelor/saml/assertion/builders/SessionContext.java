/*
 * Holds everything AssertionBuilder reads, as a mutable bean with no checks of its own: each
 * setter stores the reference it is given and each getter returns it. A null in an optional field
 * makes the builder leave the matching element out or use a default. The certificate list and the
 * private key are needed for signing.
 */
package com.lanbelor.saml.assertion.builders;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

import com.lanbelor.saml.assertion.builders.attributes.Attribute;

/**
 * What AssertionBuilder puts into the assertion: issuer, subject, conditions, authentication,
 * attributes, delegation, and the key and certificate that sign it.
 */
public class SessionContext
{
	/**
	 * Null makes the AuthnInstant the time the assertion is built.
	 */
	private DateTime authInstant;
	private String issuerValue;
	private String issuerFormat;
	/**
	 * Must be the key that matches the public key of the first certificate in the list.
	 */
	private PrivateKey privateKey;
	/**
	 * Only element 0 is read, for the signing credential and for KeyInfo; a null or empty list
	 * makes getDOM fail.
	 */
	private List<X509Certificate> certificates;
	/**
	 * Null selects RSA-SHA256.
	 */
	private String signatureAlgorithm;
	/**
	 * Null leaves out AuthnContextClassRef; otherwise it is written through toString().
	 */
	private URI authenticationContextClassRef;
	/**
	 * Null leaves out AuthnContextDeclRef; otherwise it is written through toString().
	 */
	private URI authnMethod;
	private String subject;
	/**
	 * Null leaves the NameID without a Format attribute.
	 */
	private URI subjectFormat;
	private String subjectSPProvidedID;
	/**
	 * Null means the subject gets no SubjectConfirmation.
	 */
	private String subjectConfirmationMethod;
	/**
	 * When true, this overrides both useKeyValuesInKeyInfo and useDetailsInKeyInfo.
	 */
	private boolean useKeyNamesInKeyInfo;
	private boolean useKeyValuesInKeyInfo;
	/**
	 * Has an effect only when both of the other KeyInfo flags are false; it adds the subject name
	 * and issuer serial next to the certificate.
	 */
	private boolean useDetailsInKeyInfo;
	private DateTime notBefore;
	private DateTime notOnOrAfter;
	/**
	 * True adds an empty OneTimeUse condition.
	 */
	private boolean oneTimeUse;
	/**
	 * True adds an empty ProxyRestriction condition.
	 */
	private boolean proxyRestriction;
	/**
	 * Null and empty both mean no AttributeStatement.
	 */
	private List<Attribute> attributeList;
	private String delegationConfirmationMethod;
	/**
	 * Non-null switches on the delegation condition; the confirmation method and the instant are
	 * read only in that case.
	 */
	private String delegationNameID;
	private DateTime delegationInstant;
	/**
	 * Final and never null, and it has no setter: audiences are added through the list returned by
	 * getAudienceRestrictionList.
	 */
	private final List<String> audienceRestrictionList = new LinkedList<String>();

	public DateTime getAuthInstant()
	{
		return authInstant;
	}

	public void setAuthInstant(DateTime authInstant)
	{
		this.authInstant = authInstant;
	}

	public String getIssuerValue()
	{
		return issuerValue;
	}

	public void setIssuerValue(String issuerValue)
	{
		this.issuerValue = issuerValue;
	}

	public String getIssuerFormat()
	{
		return issuerFormat;
	}

	public void setIssuerFormat(String issuerFormat)
	{
		this.issuerFormat = issuerFormat;
	}

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public void setPrivateKey(PrivateKey privateKey)
	{
		this.privateKey = privateKey;
	}

	public List<X509Certificate> getCertificates()
	{
		return certificates;
	}

	public void setCertificates(List<X509Certificate> certificates)
	{
		this.certificates = certificates;
	}

	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
	}

	public URI getAuthenticationContextClassRef()
	{
		return authenticationContextClassRef;
	}

	public void setAuthenticationContextClassRef(URI authenticationContextClassRef)
	{
		this.authenticationContextClassRef = authenticationContextClassRef;
	}

	public URI getAuthnMethod()
	{
		return authnMethod;
	}

	public void setAuthnMethod(URI authnMethod)
	{
		this.authnMethod = authnMethod;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public URI getSubjectFormat()
	{
		return subjectFormat;
	}

	public void setSubjectFormat(URI subjectFormat)
	{
		this.subjectFormat = subjectFormat;
	}

	public String getSubjectSPProvidedID()
	{
		return subjectSPProvidedID;
	}

	public void setSubjectSPProvidedID(String subjectSPProvidedID)
	{
		this.subjectSPProvidedID = subjectSPProvidedID;
	}

	public String getSubjectConfirmationMethod()
	{
		return subjectConfirmationMethod;
	}

	public void setSubjectConfirmationMethod(String subjectConfirmationMethod)
	{
		this.subjectConfirmationMethod = subjectConfirmationMethod;
	}

	public boolean isUseKeyNamesInKeyInfo()
	{
		return useKeyNamesInKeyInfo;
	}

	public void setUseKeyNamesInKeyInfo(boolean useKeyNamesInKeyInfo)
	{
		this.useKeyNamesInKeyInfo = useKeyNamesInKeyInfo;
	}

	public boolean isUseKeyValuesInKeyInfo()
	{
		return useKeyValuesInKeyInfo;
	}

	public void setUseKeyValuesInKeyInfo(boolean useKeyValuesInKeyInfo)
	{
		this.useKeyValuesInKeyInfo = useKeyValuesInKeyInfo;
	}

	public boolean isUseDetailsInKeyInfo()
	{
		return useDetailsInKeyInfo;
	}

	public void setUseDetailsInKeyInfo(boolean useDetailsInKeyInfo)
	{
		this.useDetailsInKeyInfo = useDetailsInKeyInfo;
	}

	public DateTime getNotBefore()
	{
		return notBefore;
	}

	public void setNotBefore(DateTime notBefore)
	{
		this.notBefore = notBefore;
	}

	public DateTime getNotOnOrAfter()
	{
		return notOnOrAfter;
	}

	public void setNotOnOrAfter(DateTime notOnOrAfter)
	{
		this.notOnOrAfter = notOnOrAfter;
	}

	public boolean isOneTimeUse()
	{
		return oneTimeUse;
	}

	public void setOneTimeUse(boolean oneTimeUse)
	{
		this.oneTimeUse = oneTimeUse;
	}

	public boolean isProxyRestriction()
	{
		return proxyRestriction;
	}

	public void setProxyRestriction(boolean proxyRestriction)
	{
		this.proxyRestriction = proxyRestriction;
	}

	public List<Attribute> getAttributeList()
	{
		return attributeList;
	}

	public void setAttributeList(List<Attribute> attributeList)
	{
		this.attributeList = attributeList;
	}

	public String getDelegationConfirmationMethod()
	{
		return delegationConfirmationMethod;
	}

	public void setDelegationConfirmationMethod(String delegationConfirmationMethod)
	{
		this.delegationConfirmationMethod = delegationConfirmationMethod;
	}

	public String getDelegationNameID()
	{
		return delegationNameID;
	}

	public void setDelegationNameID(String delegationNameID)
	{
		this.delegationNameID = delegationNameID;
	}

	public DateTime getDelegationInstant()
	{
		return delegationInstant;
	}

	public void setDelegationInstant(DateTime delegationInstant)
	{
		this.delegationInstant = delegationInstant;
	}

	/**
	 * Returns the live list, so entries added through it go into every later assertion built from
	 * this context.
	 */
	public List<String> getAudienceRestrictionList()
	{
		return audienceRestrictionList;
	}
}
