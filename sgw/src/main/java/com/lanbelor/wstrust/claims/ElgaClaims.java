package com.lanbelor.wstrust.claims;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;

/**
 * The claims of a request: each added claim (claim URI, data type URI, value) becomes a
 * {@link ClaimType} with its {@link ClaimValue} when {@link #prepareXMLObject()} runs.
 */
public class ElgaClaims {

	private final List<String[]> claims = new ArrayList<String[]>();

	private final List<ClaimType> xmlObjects = new ArrayList<ClaimType>();

	public void add(URI claimType, URI dataType, String value) {
		claims.add(new String[] { claimType.toASCIIString(), dataType.toASCIIString(), value });
	}

	/**
	 * Builds the ClaimType objects from the added claims, replacing those of an earlier call.
	 */
	public void prepareXMLObject() {
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		ClaimTypeBuilder ctb = (ClaimTypeBuilder) bf.getBuilder(ClaimType.DEFAULT_ELEMENT_NAME);
		ClaimValueBuilder cvb = (ClaimValueBuilder) bf.getBuilder(ClaimValue.DEFAULT_ELEMENT_NAME);
		xmlObjects.clear();
		for (String[] c : claims) {
			ClaimType ct = ctb.buildObject();
			ct.setUri(c[0]);
			ct.setDataType(c[1]);
			ClaimValue cv = cvb.buildObject();
			cv.setValue(c[2]);
			ct.setClaimValue(cv);
			xmlObjects.add(ct);
		}
	}

	public List<ClaimType> getXMLObject() {
		return xmlObjects;
	}
}
