package com.lanbelor.hl7v3.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Small helpers of the creators.
 */
public class CommandUtils {

	/** Adds the value to the list when neither is null. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addIfNotNull(List list, Object value) {
		if (list != null && value != null) {
			list.add(value);
		}
	}

	/** Adds every non-null value of the values to the list. */
	@SuppressWarnings("rawtypes")
	public static void addListIfNotNull(List list, List values) {
		if (values != null) {
			for (Object value : values) {
				addIfNotNull(list, value);
			}
		}
	}

	/** The current time in the HL7 v3 TS format (yyyyMMddHHmmss). */
	public static String currentTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
