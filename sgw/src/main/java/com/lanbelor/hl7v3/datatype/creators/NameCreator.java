package com.lanbelor.hl7v3.datatype.creators;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.ENXP;
import com.lanbelor.hl7v3.ws.common.EnFamily;
import com.lanbelor.hl7v3.ws.common.EnGiven;
import com.lanbelor.hl7v3.ws.common.EnPrefix;
import com.lanbelor.hl7v3.ws.common.EnSuffix;

/**
 * Creator for names (EN and its subtypes PN, ON)
 */
public class NameCreator {

	private static final String NS = "urn:hl7-org:v3";

	/**
	 * A name of the given parts (each may be null; null if all are) with the use codes. The middle
	 * name is a second given part, the degree a suffix of qualifier AC.
	 */
	public static <T extends EN> T createName(String family, String given, String middle, String suffix,
			String prefix, String degree, List<String> use, Class<T> clazz) throws InvalidFieldException {
		if (family == null && given == null && middle == null && suffix == null && prefix == null && degree == null) {
			return null;
		}
		try {
			T ret = clazz.newInstance();
			addPart(ret, "prefix", new EnPrefix(), prefix, null);
			addPart(ret, "given", new EnGiven(), given, null);
			addPart(ret, "given", new EnGiven(), middle, null);
			addPart(ret, "family", new EnFamily(), family, null);
			addPart(ret, "suffix", new EnSuffix(), suffix, null);
			addPart(ret, "suffix", new EnSuffix(), degree, "AC");
			if (use != null) {
				ret.getUse().addAll(use);
			}
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}

	public static <T extends EN> T createName(String family, String given, String suffix, String prefix,
			List<String> use, Class<T> clazz) throws InvalidFieldException {
		return createName(family, given, null, suffix, prefix, null, use, clazz);
	}

	/**
	 * A name of the text only (e.g. an organization name); null for a null name. Called where no
	 * InvalidFieldException may go out: an EN class without no-arg constructor fails unchecked.
	 */
	public static <T extends EN> T createName(String name, List<String> use, Class<T> clazz) {
		if (name == null) {
			return null;
		}
		try {
			T ret = clazz.newInstance();
			ret.setValue(name);
			if (use != null) {
				ret.getUse().addAll(use);
			}
			return ret;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A copy of the name as the given EN type; null for a null name. */
	public static <T extends EN> T createName(EN name, Class<T> clazz) throws InvalidFieldException {
		if (name == null) {
			return null;
		}
		try {
			T ret = clazz.newInstance();
			ret.getContent().addAll(name.getContent());
			ret.getUse().addAll(name.getUse());
			return ret;
		} catch (Exception e) {
			throw new InvalidFieldException(e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void addPart(EN name, String element, ENXP part, String value, String qualifier) {
		if (value != null) {
			part.setValue(value);
			if (qualifier != null) {
				part.getQualifier().add(qualifier);
			}
			name.getContent().add((Serializable) new JAXBElement(new QName(NS, element), part.getClass(), EN.class, part));
		}
	}
}
