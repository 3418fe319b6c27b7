/*
 * Resolves the X.509 certificate that an XML signature's KeyInfo points to, matching only against
 * the certificate array given at construction. The constructor first records each certificate's
 * RSA modulus and exponent so that a bare RSAKeyValue can be matched. processKeyInfo then picks
 * one kind of reference in a fixed priority and passes it to getValidatingCredentials, which
 * builds an X509CertSelector and scans the array through keyStoreSelect. A match is wrapped in
 * ValidatingCredentials, and no match throws UnableToFindACertificateInTheTruststoreException.
 * Repeated elements throw SAMLValidationException, and unsupported KeyInfo kinds throw
 * UnsupportedOperationException.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import com.lanbelor.saml.SAML2Utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

public class ValidationCredentialsExtractor {
	
	/**
	 * The truststore searched by keyStoreSelect; entries are tried in array order and the first
	 * match wins.
	 */
	private X509Certificate[] certificates;
	/**
	 * One entry per certificate, in array order, pairing its RSA modulus and exponent with the
	 * certificate so an RSAKeyValue can be mapped back to it.
	 */
	private final LinkedList<KeyModulusExponentContainer> keyValues_list = new LinkedList<KeyModulusExponentContainer>();
	
	public ValidationCredentialsExtractor(SignableXMLObject obj, X509Certificate[] certificates) {
		this.certificates = certificates;		
		buildSignatureValidation();
	}

	/*
	 * create a list of modulus-exponents to use during the keyValue match
	 */
	private void buildSignatureValidation() {
		// Every certificate must carry an RSA public key; any other key type makes this cast throw
		// ClassCastException during construction.
		for (int i = 0; i < certificates.length; i++) {					
			RSAPublicKey rsaKey = (RSAPublicKey) certificates[i].getPublicKey();							
			keyValues_list.add(new KeyModulusExponentContainer(rsaKey.getModulus(), rsaKey.getPublicExponent(), certificates[i]));			
		}				
	}	

	/**
	 * Resolves the trusted certificate referenced by the given KeyInfo.
	 * @param keyInfo
	 * @throws SAMLValidationException
	 * @throws IOException 
	 */
	public ValidatingCredentials processKeyInfo(KeyInfo keyInfo) throws SAMLValidationException, IOException {
		
		List<X509Data> x509Datas = keyInfo.getX509Datas();
		// At most one X509Data is accepted; with none, the lookup continues with the other KeyInfo
		// children below.
		if (x509Datas.size() > 1) {
			throw new SAMLValidationException("This implementation supports exactly 1 X509Data in the keyInfo. TODO support");
		} else if (x509Datas.size() == 1) {
			X509Data x509dataItem = x509Datas.get(0);
			
			List<X509IssuerSerial> issuerSerials = x509dataItem.getX509IssuerSerials(); 
			List<X509SKI> skiList = x509dataItem.getX509SKIs();
			List<X509SubjectName> subjectNames = x509dataItem.getX509SubjectNames();
			List<org.opensaml.xmlsec.signature.X509Certificate> certificatesList = x509dataItem.getX509Certificates();			
			
			// An embedded certificate takes precedence over issuer-serial, SKI and subject name,
			// but only when exactly one is present; otherwise those lists are tried next. The
			// decoded certificate is still looked up and must equal an entry in the truststore.
			if (certificatesList.size() == 1) {
				X509Certificate certificate;
				org.opensaml.xmlsec.signature.X509Certificate cert = certificatesList.get(0);
				String certValue = cert.getValue();
				if (certValue == null) {
					throw new SAMLValidationException("No certificate value has been provided");
				}
				
				ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(certValue));
				try {
					certificate = SAML2Utilities.readX509(bais);
					return getValidatingCredentials(certificate);
				} catch (CertificateException e) {
					throw new SAMLValidationException("The certificate cannot be read");
				}
			
			}

			// The remaining references are tried in the order issuer serial, SKI, subject name:
			// the first kind present decides, and more than one of that kind is rejected. If the
			// X509Data holds none of them, control falls through to the checks below.
			if (issuerSerials.size() > 1) {
				throw new SAMLValidationException("More than 1 issuer serial has been found.");
			} else if (issuerSerials.size() == 1) {
				X509IssuerSerial issuerSerial = issuerSerials.get(0);					
				return getValidatingCredentials(issuerSerial);
			} else if (skiList.size() > 1) {
				throw new SAMLValidationException("More than 1 SKI found.");
			} else if (skiList.size() == 1) {
				X509SKI ski = skiList.get(0);					
				return getValidatingCredentials(ski);
			} else if (subjectNames.size() > 1) {
				throw new SAMLValidationException("More than 1 subject name found");
			} else if (subjectNames.size() == 1) {
				X509SubjectName subjectName = subjectNames.get(0);
				return getValidatingCredentials(subjectName);
			}
		} 
		
		List<EncryptedKey> encryptedKeyInfo = keyInfo.getEncryptedKeys();
		if (encryptedKeyInfo.size() > 0) {
			throw new UnsupportedOperationException("Encrypted keys in the KeyInfo are not supported. TODO support");
		} else {			
			// A KeyName is passed on as a String and matched as a subject distinguished name.
			List<KeyName> keyNames = keyInfo.getKeyNames();
			if (keyNames.size() > 1) {
				throw new SAMLValidationException("More than one key names found. TODO: support");
			} else if (keyNames.size() == 1) {
				KeyName keyName = keyNames.get(0);
				return getValidatingCredentials(keyName.getValue());
			} else {								
				List<KeyValue> keyValues = keyInfo.getKeyValues();
				if (keyValues.size() > 1) {
					throw new SAMLValidationException("More than one key values found. TODO: support");
				} else if (keyValues.size() == 1) {
					KeyValue keyValue = keyValues.get(0);
					if (keyValue.getDSAKeyValue() != null) {
						throw new UnsupportedOperationException("DSA keys are not supported. TODO support");												
					}										

					RSAKeyValue rsaKv = keyValue.getRSAKeyValue();
					if (rsaKv != null) {
						Modulus modulus = rsaKv.getModulus();
						if (modulus == null) {
							throw new SAMLValidationException("Modulus found, but no values on it. ");
						}
						
						Exponent exponent = rsaKv.getExponent();
						if (exponent == null) {
							throw new SAMLValidationException("Exponent found, but no values on it. ");
						}
																		
						// The container is built only as a lookup probe and carries a null
						// certificate. The match depends on KeyModulusExponentContainer's
						// equality, and the certificate returned comes from the stored entry that
						// was found.
						KeyModulusExponentContainer kmec = new KeyModulusExponentContainer(modulus.getValueBigInt(), exponent.getValueBigInt(), null);
						if (!keyValues_list.contains(kmec)) {
							throw new UnableToFindACertificateInTheTruststoreException("The key values in the key info are not contained in the trusted key list");
						}
						
						// When several truststore certificates share the same key, lastIndexOf
						// picks the last of them in array order.
						int index_of_kmec = keyValues_list.lastIndexOf(kmec);
						if (index_of_kmec == -1) {
							throw new IllegalStateException("Very bad error occurred: index_of_kmec is -1");
						}
						
						ValidatingCredentials vc = getValidatingCredentials(keyValues_list.get(index_of_kmec).getCertificate());
						
						return vc;
					} else {
						throw new SAMLValidationException("KeyValue found, but no RSA key value in. ");
					}					
				} else {
					
					// None of these remaining KeyInfo kinds can be resolved, so the presence of
					// any of them throws.
					List<PGPData> pgpDatas = keyInfo.getPGPDatas();
					if (pgpDatas.size() > 0) {
						throw new UnsupportedOperationException("PGP Data in KeyInfo is not supported. TODO support");
					} else {
						List<MgmtData> mgmData = keyInfo.getMgmtDatas();
						if (mgmData.size() > 0) {
							throw new UnsupportedOperationException("MgmtData is not supported. TODO support");									
						} else {
							List<RetrievalMethod> retrievalMethods = keyInfo.getRetrievalMethods();
							if (retrievalMethods.size() > 0) {
								throw new UnsupportedOperationException("RetrievalMethod is not supported. TODO support");									
							} else {
								List<AgreementMethod> agreementsMethods = keyInfo.getAgreementMethods();
								if (agreementsMethods.size() > 0) {
									throw new UnsupportedOperationException("AgreementsMethod is not supported. TODO support");									
								} else {
									List<SPKIData> spkiDatas = keyInfo.getSPKIDatas();
									if (spkiDatas.size() > 0) {
										throw new UnsupportedOperationException("SPKIDatas are not supported. TODO support");																			
									}
								}
							}
						}
					}															
				}				
			}
		}
		
		// Reached when the KeyInfo holds no usable X509Data reference, KeyName or KeyValue and
		// none of the unsupported kinds; callers then get null instead of an exception.
		return null;
	}

	/**
	 * Scans the truststore in array order, skipping null slots, and wraps the first certificate
	 * the selector accepts; null means no match.
	 */
	private KeySelectorResult keyStoreSelect(CertSelector cs) {
		for (int i = 0; i < certificates.length; i++) {
			if (certificates[i] != null) {
				if (cs.match(certificates[i])) {
					return new SimpleKeySelectorResult(certificates[i]);
				}
			}
		}		
		return null;
	}

	/**
	 * return a validating credential for the input parameter
	 * @param selectorCriteria
	 * @return
	 * @throws IOException 
	 * @throws UnableToFindACertificateInTheTruststoreException 
	 */
	private ValidatingCredentials getValidatingCredentials(Object selectorCriteria) throws IOException, UnableToFindACertificateInTheTruststoreException {
		// Each caller passes one of the five types below, so the selector gets a single criterion
		// to match against the truststore.
		X509CertSelector xcs = new X509CertSelector();

		if (selectorCriteria instanceof X509SubjectName) {
			X509SubjectName subjectName = (X509SubjectName) selectorCriteria;
			// setSubject parses the value as an RFC 2253 distinguished name and throws IOException
			// if it cannot, which is why this method declares it.
			xcs.setSubject(subjectName.getValue());
		} else if (selectorCriteria instanceof String) {
			String subjectString = (String) selectorCriteria;
			xcs.setSubject(subjectString);
		} else if (selectorCriteria instanceof X509Certificate) {
			// Only a truststore entry equal to this certificate will match.
			xcs.setCertificate((X509Certificate) selectorCriteria);
		} else if (selectorCriteria instanceof X509IssuerSerial) {
			X509IssuerSerial issuerSerial = (X509IssuerSerial) selectorCriteria;
			// Both the serial number and the issuer must match; a malformed issuer name makes the
			// X500Principal constructor throw IllegalArgumentException.
			xcs.setSerialNumber(issuerSerial.getX509SerialNumber().getValue());
			xcs.setIssuer(new X500Principal(issuerSerial.getX509IssuerName().getValue()));
		} else if (selectorCriteria instanceof X509SKI) {
			X509SKI ski = (X509SKI) selectorCriteria;
			// The commons-codec decoder skips whitespace. The selector expects the key identifier
			// as a DER-encoded OCTET STRING.
			xcs.setSubjectKeyIdentifier(toDerOctetString(Base64.decodeBase64(ski.getValue())));
		}

		// The cast holds because keyStoreSelect returns only a SimpleKeySelectorResult or null.
		SimpleKeySelectorResult ksr = (SimpleKeySelectorResult) keyStoreSelect(xcs);
		if (ksr == null) {
			throw new UnableToFindACertificateInTheTruststoreException("No suitable certificates has been found in the truststore for the validation. Unable to find the certificate in the truststore. Authentication Failed, integrity will not be checked");
		}
		
		ValidatingCredentials vc = new ValidatingCredentials();
		vc.setCertificate(ksr.getCertificate());
		
		return vc;
	}

	/**
	 * Wraps raw bytes as a DER OCTET STRING: tag 0x04, then the length, then the bytes. Lengths
	 * below 128 take a single byte. Longer lengths use the long form: 0x80 plus the number of
	 * length bytes, followed by the length in big-endian order. For example, 20 bytes give 04 14
	 * followed by the data, and 200 bytes give 04 81 C8 followed by the data.
	 */
	private static byte[] toDerOctetString(byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n = value.length;
		out.write(0x04);
		if (n < 0x80) {
			out.write(n);
		} else {
			int count = 0;
			// Counts the bytes needed to hold n by shifting it right 8 bits at a time; 200 needs
			// one byte and 300 needs two.
			for (int t = n; t > 0; t >>>= 8) {
				count++;
			}
			out.write(0x80 | count);
			for (int s = (count - 1) * 8; s >= 0; s -= 8) {
				// write keeps only the low 8 bits, so each shift emits one length byte, most
				// significant first; 300 gives 01 then 2C.
				out.write(n >>> s);
			}
		}
		out.write(value, 0, n);
		return out.toByteArray();
	}
}
