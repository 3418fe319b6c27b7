package com.lanbelor.security.soap.wsse11.saml.processor.validation;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

/**
 * Simple storage class for representing a pair of key modulus and exponent. It is used during the
 * Key Info validation against the certificates contained in a SAML Response or Assertion.
 * 
 * Equals methods only checks the exponent and modules are equal. 
 */

public class KeyModulusExponentContainer
{
	private BigInteger modulus;
	private BigInteger exponent;
	private X509Certificate cert;
	
	public KeyModulusExponentContainer(BigInteger modulus, BigInteger exponent, X509Certificate cert)
	{	
		setExponent(exponent);
		setModulus(modulus);
		setCertificate(cert);
	}
	
	public void setCertificate(X509Certificate certificate)
	{
		cert = certificate;
	}
	
	public X509Certificate getCertificate()
	{
		return cert;
	}
	
	public BigInteger getExponent() {
		return exponent;
	}


	public void setExponent(BigInteger exponent)
	{
		this.exponent = exponent;
	}


	public BigInteger getModulus() 
	{
		return modulus;
	}


	public void setModulus(BigInteger modulus)
	{
		this.modulus = modulus;
	}
	
	@Override
	public int hashCode()
	{
		throw new IllegalArgumentException("Not implemented");
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj instanceof KeyModulusExponentContainer)
		{
			KeyModulusExponentContainer k = (KeyModulusExponentContainer) obj;
			if(k.getModulus().equals(modulus) )
			{
				if(k.getExponent().equals(exponent))
					return true;
				else
					return false;
			}else
				return false;
			
		}
		else
			return false;
	}
}
