/*
 * Resolves the signer certificate named by an XML Signature KeyInfo against a fixed array of
 * trusted certificates and returns it wrapped in ValidatingCredentials. The constructor indexes
 * each trusted certificate's RSA modulus and exponent. processKeyInfo then tries the KeyInfo
 * children in a fixed order and turns each reference into an X509CertSelector through
 * getValidatingCredentials, which scans the trusted array with keyStoreSelect. A reference that
 * matches no trusted certificate ends in UnableToFindACertificateInTheTruststoreException, and
 * KeyInfo kinds that are not handled end in UnsupportedOperationException.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.saml.SAML2Utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertSelector;
import java.security.cert.CertificateException;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedList;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.xml.crypto.KeySelectorResult;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.xmlsec.encryption.AgreementMethod;
import org.opensaml.xmlsec.encryption.EncryptedKey;
import org.opensaml.xmlsec.signature.Exponent;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.KeyName;
import org.opensaml.xmlsec.signature.KeyValue;
import org.opensaml.xmlsec.signature.MgmtData;
import org.opensaml.xmlsec.signature.Modulus;
import org.opensaml.xmlsec.signature.PGPData;
import org.opensaml.xmlsec.signature.RSAKeyValue;
import org.opensaml.xmlsec.signature.RetrievalMethod;
import org.opensaml.xmlsec.signature.SPKIData;
import org.opensaml.xmlsec.signature.SignableXMLObject;
import org.opensaml.xmlsec.signature.X509Data;
import org.opensaml.xmlsec.signature.X509IssuerSerial;
import org.opensaml.xmlsec.signature.X509SKI;
import org.opensaml.xmlsec.signature.X509SubjectName;

public class ValidationCredentialsExtractor
{
	/**
	 * Searched by keyStoreSelect in array order, so the first matching entry wins.
	 */
	private X509Certificate[] certificates;
	
	/**
	 * One entry per trusted certificate, in array order, pairing its RSA modulus and public
	 * exponent with the certificate; a KeyInfo KeyValue is looked up here through the container's
	 * equals.
	 */
	private final LinkedList<KeyModulusExponentContainer> keyValues_list = new LinkedList<KeyModulusExponentContainer>();


	
	public ValidationCredentialsExtractor( SignableXMLObject obj,X509Certificate[] certificates){
		this.certificates = certificates;
		// Runs in the constructor so the key list is complete before any processKeyInfo call.
		buildSignatureValidation();
	}
	
	
	private void buildSignatureValidation()
	{
		for (int i = 0; i < this.certificates.length; i++) {
			// The cast requires every trusted certificate to carry an RSA public key; any other
			// key type makes the constructor throw ClassCastException.
			RSAPublicKey rsaKey = (RSAPublicKey) this.certificates[i].getPublicKey();
		this.keyValues_list.add(new KeyModulusExponentContainer(rsaKey
				.getModulus(), rsaKey.getPublicExponent(), this.certificates[i]));
				}
	}
	
	/**
	 * Precedence is the single X509Data's certificate, then issuer serial, SKI and subject name,
	 * then KeyName, then KeyValue. The first kind present with exactly one entry decides the
	 * result: with one IssuerSerial and one SKI, the issuer serial is used. Two or more entries of
	 * a kind reject the KeyInfo, except for X509Certificate, where two embedded certificates are
	 * passed over and the next kind is tried. Returns null when the KeyInfo holds none of the
	 * handled or rejected kinds, so callers must handle null.
	 */
	public ValidatingCredentials processKeyInfo(KeyInfo keyInfo) throws SAMLValidationException, IOException
	{
		List<X509Data> x509Datas=keyInfo.getX509Datas();
	
		if(x509Datas.size()>1)
		{
			throw new  SAMLValidationException("This implementation supports exactly 1 X509Data in the keyInfo. TODO support");
		}
		else if(x509Datas.size()==1)
		{
			X509Data x509dataItem=x509Datas.get(0);
			List<X509IssuerSerial>issuerSerials =x509dataItem.getX509IssuerSerials();
			List<X509SKI>skiList =x509dataItem.getX509SKIs();
			List<X509SubjectName> subjectNames=x509dataItem.getX509SubjectNames();
			List<org.opensaml.xmlsec.signature.X509Certificate> certificatesList=x509dataItem.getX509Certificates();
			// Exactly one embedded certificate is base64-decoded, parsed and then looked up in the
			// trusted array.
			if(certificatesList.size()==1)
			{
				org.opensaml.xmlsec.signature.X509Certificate cert=certificatesList.get(0);
				String certValue=cert.getValue();
				if(certValue==null)
					throw new SAMLValidationException("No certificate value has been provided");
				ByteArrayInputStream bais=new ByteArrayInputStream(Base64.decodeBase64(certValue));
				try
				{
					// A CertificateException from parsing is reported as SAMLValidationException.
					X509Certificate  decoded_certificate=SAML2Utilities.readX509(bais);
					ValidatingCredentials vc=getValidatingCredentials(decoded_certificate);
					return vc;
				}	
				catch (CertificateException e)
				{

					throw new SAMLValidationException("The certificate cannot be read");
				}


			}
			else if(issuerSerials.size()>1)
			{
				throw new SAMLValidationException ("More than 1 issuer serial has been found.");
			}
			else if(issuerSerials.size()==1)
			{
				X509IssuerSerial t= issuerSerials.get(0);
				ValidatingCredentials vc=getValidatingCredentials(t);
				return vc;
			}

			else if(skiList.size()>1)
			{
				throw new SAMLValidationException ("More than 1 SKI found.");
			}
			else if(skiList.size()==1)
			{
				X509SKI t= skiList.get(0);

				ValidatingCredentials vc=getValidatingCredentials(t);

				return vc;
			}
			else if(subjectNames.size()>1)
			{
				throw new SAMLValidationException ("More than 1 subject name found");	
			}
			else if(subjectNames.size()==1)
			{
				X509SubjectName t= subjectNames.get(0);
				ValidatingCredentials vc=getValidatingCredentials(t);
				return vc;
			}


		}
	
		// Reached when there is no X509Data, or when none of its lists had exactly one usable
		// entry.
		List<EncryptedKey> encryptedKeyInfo=keyInfo.getEncryptedKeys();
		if(encryptedKeyInfo.size()>0)
			throw new UnsupportedOperationException("Encrypted keys in the KeyInfo are not supported. TODO support");
		List<KeyName> keyNames=keyInfo.getKeyNames();
		if(keyNames.size()>1)
		{
			throw new SAMLValidationException("More than one key names found. TODO: support");
			
		}
		else if(keyNames.size()==1)
		{
			KeyName kn=keyNames.get(0);
			// The KeyName text is treated as a subject distinguished name;
			// X509CertSelector.setSubject throws IOException if it cannot be parsed as one.
			ValidatingCredentials vc=getValidatingCredentials(kn.getValue());
			return vc;
		}
		List<KeyValue> keyValues=keyInfo.getKeyValues();
		if(keyValues.size()>1)
		{
			throw new SAMLValidationException("More than one key values found. TODO: support");
		}
		else if(keyValues.size()==1)
		{
			KeyValue kn=keyValues.get(0);
			if(kn.getDSAKeyValue()!=null)
				throw new UnsupportedOperationException("DSA keys are not supported. TODO support");
			RSAKeyValue rsaKv=kn.getRSAKeyValue();
			if(rsaKv==null)
			{
				throw new SAMLValidationException("KeyValue found, but no RSA key value in. ");
				
			}
			Modulus modulus=rsaKv.getModulus();
			if(modulus==null)
			{
				throw new SAMLValidationException("Modulus found, but no values on it. ");
				
			}
			Exponent exponent=rsaKv.getExponent();
			if(exponent==null)
			{
				throw new SAMLValidationException("Exponent found, but no values on it. ");
				
			}
			
			// The lookup container carries no certificate, so membership depends on the
			// container's equals, and the certificate is taken from the matching stored entry.
			KeyModulusExponentContainer kmec = new KeyModulusExponentContainer(modulus.getValueBigInt(),exponent.getValueBigInt(), null);
			if(!keyValues_list.contains(kmec))
			{
				throw new UnableToFindACertificateInTheTruststoreException ("The key values in the key info are not contained in the trusted key list");
			}
			else
			{
				// look up the trusted certificate holding the same key values
				int index_of_kmec = keyValues_list.lastIndexOf(kmec);
				if (index_of_kmec == -1) {
					throw new IllegalStateException(
							"Very bad error occurred: index_of_kmec is -1");
				}
				// When several trusted certificates share the same key values, lastIndexOf picks
				// the last one. It is then resolved again through getValidatingCredentials as an
				// exact-certificate selector.
				ValidatingCredentials vc=getValidatingCredentials(keyValues_list.get(index_of_kmec).getCertificate());
				
				return vc;
			}

				
		}
		
		// These kinds are rejected only after KeyName and KeyValue yielded nothing.
		List<PGPData> pgpDatas=keyInfo.getPGPDatas();
		if(pgpDatas.size()>0)
		{
			throw new UnsupportedOperationException("PGP Data in KeyInfo is not supported. TODO support");
		}
		List<MgmtData> mgmData=keyInfo.getMgmtDatas();
		if(mgmData.size()>0)
		{
			throw new UnsupportedOperationException("MgmtData is not supported. TODO support");
		}
		List<RetrievalMethod> retrievalMethods=keyInfo.getRetrievalMethods();
		if(retrievalMethods.size()>0)
		{
			throw new UnsupportedOperationException("RetrievalMethod is not supported. TODO support");
		}
		List<AgreementMethod> agreementsMethods=keyInfo.getAgreementMethods();
		if(agreementsMethods.size()>0)
		{
			throw new UnsupportedOperationException("AgreementsMethod is not supported. TODO support");
		}
		List<SPKIData> spkiDatas=keyInfo.getSPKIDatas();
		if(spkiDatas.size()>0)
		{
			throw new UnsupportedOperationException("SPKIDatas are not supported. TODO support");
		}
		
		// No handled KeyInfo child was found.
		return null;
	}
	
	
	/**
	 * Linear scan that skips null entries and returns the first trusted certificate the selector
	 * matches, or null when none does.
	 */
	private KeySelectorResult keyStoreSelect(CertSelector cs) {
		KeySelectorResult result = null;
		for (int i = 0; i < this.certificates.length; i++) {
			if (this.certificates[i] != null) {
				if (cs.match(this.certificates[i])) {
					return new SimpleKeySelectorResult(this.certificates[i]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Turns the KeyInfo reference into one X509CertSelector criterion, chosen by its type, and
	 * resolves it to the first matching trusted certificate. The callers in processKeyInfo pass
	 * only the five types handled below. Example: an IssuerSerial with serial 12 and issuer CN=CA
	 * matches a trusted certificate only when both its serial number and its issuer DN equal
	 * these.
	 */
	private ValidatingCredentials getValidatingCredentials(Object selectorCriteria )throws IOException, UnableToFindACertificateInTheTruststoreException
	{
		X509CertSelector xcs=new X509CertSelector();
		 if(selectorCriteria instanceof X509SubjectName)
		 {
			 X509SubjectName t=(X509SubjectName) selectorCriteria;
			xcs.setSubject(t.getValue());
		 }
		 else if(selectorCriteria instanceof String)
		 {
			 String t=(String)selectorCriteria;
			 xcs.setSubject(t);
		 }
		 else if(selectorCriteria  instanceof X509Certificate)
		 {
			 // Matches only a trusted certificate equal to this one, so an embedded certificate
			 // absent from the truststore is refused.
			 xcs.setCertificate((X509Certificate)selectorCriteria);
		 }
		 else if(selectorCriteria instanceof X509IssuerSerial)
		 {
			 X509IssuerSerial t=(X509IssuerSerial)selectorCriteria;
			 xcs.setSerialNumber(t.getX509SerialNumber().getValue());
			 // Serial and issuer must both match; X500Principal throws IllegalArgumentException if
			 // the issuer name is not a valid DN.
			 xcs.setIssuer(new X500Principal(t.getX509IssuerName().getValue()));
		 }
		 else if(selectorCriteria instanceof X509SKI)
		 {
			 X509SKI t=(X509SKI)selectorCriteria;
			 // The SKI element value is base64-decoded, and the resulting bytes become the subject
			 // key identifier criterion.
			 xcs.setSubjectKeyIdentifier(java.util.Base64.getDecoder().decode(t.getValue()));
		 }
		// The cast holds because keyStoreSelect returns either a SimpleKeySelectorResult or null.
		SimpleKeySelectorResult ksr = (SimpleKeySelectorResult) this.keyStoreSelect(xcs);
		if(ksr==null)
			throw new UnableToFindACertificateInTheTruststoreException("No suitable certificates has been found in the truststore for the validation. Unable to find the certificate in the truststore. Authentication Failed, integrity will not be checked");
		
		// The returned credentials carry just the matched trusted certificate.
		ValidatingCredentials vc=new ValidatingCredentials();
		vc.setCertificate(ksr.getCertificate());
		return vc;
	}
}
