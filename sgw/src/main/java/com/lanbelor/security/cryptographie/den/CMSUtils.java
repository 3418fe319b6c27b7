/*
 * Parses encoded ASN.1 bytes into a CMS ContentInfo by reading only the first ASN.1 object; any
 * bytes after it are ignored.
 */
package com.lanbelor.security.cryptographie.den;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.ContentInfo;

public class CMSUtils {

	public static ContentInfo readContentInfo(byte[] digDataCont) throws IOException{
		ASN1InputStream is = new ASN1InputStream(digDataCont);
		try{
			ASN1Primitive back = is.readObject();
			is.close();
			return ContentInfo.getInstance(back);
		}catch(IOException e){
			throw e;
		}
	}	
}
