package com.lanbelor.generalpurpose.utils.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 of texts */
public class Base64Util {

	/** Base64 of the UTF-8 bytes of s */
	public static String encodeB64(String s) {
		return s == null ? null : Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
