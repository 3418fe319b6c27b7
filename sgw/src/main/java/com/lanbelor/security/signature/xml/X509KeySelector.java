/*
 * Key selector for XML signature validation: it walks the KeyInfo entries in document order and
 * returns the first public key, taken from an X509Data certificate or a KeyValue, whose algorithm
 * family matches the signature method URI. The certificate itself, the purpose and the context are
 * not consulted.
 */
package com.lanbelor.security.signature.xml;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Iterator;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Selects the public key of the first X509Certificate (or KeyValue) in the KeyInfo whose key
 * algorithm fits the signature method.
 */
public class X509KeySelector extends KeySelector {

	@Override
	public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method,
			XMLCryptoContext context) throws KeySelectorException {
		if (keyInfo == null) {
			throw new KeySelectorException("Null KeyInfo object!");
		}
		// Any AlgorithmMethod that is not a SignatureMethod fails here with ClassCastException.
		SignatureMethod sm = (SignatureMethod) method;
		for (Object o : keyInfo.getContent()) {
			XMLStructure info = (XMLStructure) o;
			if (info instanceof X509Data) {
				// Inside X509Data only X509Certificate entries are tried; subject names,
				// issuer-serials and other content are skipped.
				Iterator<?> xi = ((X509Data) info).getContent().iterator();
				while (xi.hasNext()) {
					Object x = xi.next();
					if (x instanceof X509Certificate) {
						PublicKey key = ((X509Certificate) x).getPublicKey();
						if (algEquals(sm.getAlgorithm(), key.getAlgorithm())) {
							return new SimpleResult(key);
						}
					}
				}
			} else if (info instanceof KeyValue) {
				PublicKey key;
				try {
					key = ((KeyValue) info).getPublicKey();
				} catch (java.security.KeyException e) {
					throw new KeySelectorException(e);
				}
				if (algEquals(sm.getAlgorithm(), key.getAlgorithm())) {
					return new SimpleResult(key);
				}
			}
		}
		// Reached when KeyInfo is empty or no entry matched the algorithm.
		throw new KeySelectorException("No key found!");
	}

	private static boolean algEquals(String algURI, String algName) {
		String uri = algURI.toLowerCase();
		if (algName.equalsIgnoreCase("DSA")) {
			return uri.contains("dsa-");
		} else if (algName.equalsIgnoreCase("RSA")) {
			return uri.contains("rsa-");
		} else if (algName.equalsIgnoreCase("EC")) {
			return uri.contains("ecdsa-");
		}
		return false;
	}

	private static class SimpleResult implements KeySelectorResult {
		private final PublicKey pk;

		SimpleResult(PublicKey pk) {
			this.pk = pk;
		}

		@Override
		public Key getKey() {
			return pk;
		}
	}
}
