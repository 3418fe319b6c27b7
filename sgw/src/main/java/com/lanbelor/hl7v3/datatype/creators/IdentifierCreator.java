package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.II;

/**
 * Creator for identifiers (II)
 */
public class IdentifierCreator {

	/** An II of root and extension; either may be null. */
	public static II createIdentifier(String root, String extension) {
		return createIdentifier(root, extension, null);
	}

	public static II createIdentifier(String root, String extension, String assigningAuthorityName) {
		II ii = new II();
		ii.setRoot(root);
		ii.setExtension(extension);
		ii.setAssigningAuthorityName(assigningAuthorityName);
		return ii;
	}

	/** A copy of the id as the given II subtype; null for a null id. */
	public static <T extends II> T createIdentifier(II id, Class<T> clazz) throws InvalidFieldException {
		if (id == null) {
			return null;
		}
		try {
			T ret = clazz.newInstance();
			ret.setRoot(id.getRoot());
			ret.setExtension(id.getExtension());
			ret.setAssigningAuthorityName(id.getAssigningAuthorityName());
			ret.setDisplayable(id.isDisplayable());
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}
}
