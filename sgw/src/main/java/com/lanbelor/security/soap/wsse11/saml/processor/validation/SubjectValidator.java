/*
 * Validates the Subject of a SAML 2.0 assertion and, on success, copies the subject's name details
 * into this object's fields. setConfirmationCredentials supplies the trusted certificates, private
 * key, NameID authority and confirmation callback, and must be called before validate for any of
 * them to take effect. validate then checks the NameID through NameIDValidator, rejects a BaseID
 * and handles an EncryptedID. It then runs the callback on the SubjectConfirmations and finally
 * fills the values the getters return.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;

import java.net.URI;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.encryption.Decrypter;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.encryption.support.DecryptionException;
import org.opensaml.xmlsec.encryption.support.InlineEncryptedKeyResolver;
import org.opensaml.xmlsec.keyinfo.impl.StaticKeyInfoCredentialResolver;

public class SubjectValidator implements BaseSAMLObjectValidator
{
	private final Assertion assertion;
	private PrivateKey privatekey;
	private URI  nameIdAuthority;
	
	/**
	 * Optional; when null, subject confirmations are not checked at all.
	 */
	private SubjectConfirmationCallback callback;
	private String spNameQualifier;
	private String nameQualifier;
	private String spProvidedId;
	private String name; 
	/**
	 * Passed unchanged to the callback; validate does not use them itself.
	 */
	private List<X509Certificate> certificates;
	
	public SubjectValidator(Assertion assertion)
	{
		this.assertion=assertion;
	}

	/**
	 * Only stores its arguments and checks nothing, so a null key or callback shows up only during
	 * validate.
	 */
	public void setConfirmationCredentials(List<X509Certificate> trusted_certificates, PrivateKey  privatekey, URI nameIdAuthority, SubjectConfirmationCallback subjectConfirmationCallback)
	{
		this.certificates=trusted_certificates;
		this.privatekey=privatekey;
		this.nameIdAuthority=nameIdAuthority;
		this.callback=subjectConfirmationCallback;
	}

	/**
	 * Steps run in a fixed order, and the first failure ends the call. A missing NameID is
	 * rejected before BaseID and EncryptedID are looked at, so an assertion with only a BaseID
	 * reports the missing NameID. The name fields are set only after every step succeeds, so after
	 * an exception the getters keep their earlier values (null on a new instance).
	 */
	public void validate() throws SAMLValidationException, GeneralSAMLException
	{
		Subject  subject=assertion.getSubject();
		SPProvidedIDNameID assertionSubject=null;
		if(subject.getNameID()!=null)
		{
			NameIDValidator nameIdValidator=new NameIDValidator(subject.getNameID());
			// Null if setConfirmationCredentials was not called.
			nameIdValidator.setNameIdAuthority(nameIdAuthority);
			assertionSubject=nameIdValidator.validate();
		}
		else
			throw new SAMLValidationException("No assertion's NameID");
		if(subject.getBaseID()!=null)
		{
			throw new SAMLValidationException("Assertion's BaseID are not supported");
		}
		// An EncryptedID requires a private key. A decryption failure becomes
		// SAMLValidationException, with the original exception kept as its cause.
		if(subject.getEncryptedID()!=null)
		{
			BasicX509Credential decryptionCredential = new BasicX509Credential(null,privatekey);
			// The key check comes before any decryption attempt; an EncryptedID without a key is
			// reported as GeneralSAMLException, not SAMLValidationException.
			if(privatekey==null)
				throw new GeneralSAMLException("Encrypted ID found, but no private key passed");
			decryptionCredential.setPrivateKey(privatekey);
			StaticKeyInfoCredentialResolver skicr = new StaticKeyInfoCredentialResolver(decryptionCredential);
			Decrypter samlDecrypter = new Decrypter(null, skicr, new InlineEncryptedKeyResolver());
			try
			{
				samlDecrypter.decrypt(subject.getEncryptedID());
				throw new IllegalStateException("TO implement");
			}
			catch(DecryptionException  e)
			{
				SAMLValidationException validationException=new SAMLValidationException("The assertion's EncryptedID cannot be decrypted");
				validationException.initCause(e);
				throw validationException;
			}
		}
		List<SubjectConfirmation> subjectConfirmations=subject.getSubjectConfirmations();
		// The base SubjectConfirmationCallback throws IllegalArgumentException, so a callback
		// passed in must override execute.
		if(callback!=null)
			callback.execute(subjectConfirmations,certificates,privatekey);
		// assertionSubject is non-null here, because a missing NameID has already thrown.
		setName(assertionSubject.getName());
		setSpProvidedId(assertionSubject.getSpProvidedId());
		setNameQualifier(assertionSubject.getNameQualifier());
		setSpNameQualifier(assertionSubject.getSpNameQualifier());
	}

	/**
	 * @return the spNameQualifier
	 */
	public String getSpNameQualifier()
	{
		return spNameQualifier;
	}

	/**
	 * @param spNameQualifier the spNameQualifier to set
	 */
	public void setSpNameQualifier(String spNameQualifier)
	{
		this.spNameQualifier = spNameQualifier;
	}

	/**
	 * @return the spProvidedId
	 */
	public String getSpProvidedId()
	{
		return spProvidedId;
	}

	/**
	 * @param spProvidedId the spProvidedId to set
	 */
	public void setSpProvidedId(String spProvidedId)
	{
		this.spProvidedId = spProvidedId;
	}

	/**
	 * @return the nameQualifier
	 */
	public String getNameQualifier()
	{
		return nameQualifier;
	}

	/**
	 * @param nameQualifier the nameQualifier to set
	 */
	public void setNameQualifier(String nameQualifier)
	{
		this.nameQualifier = nameQualifier;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
