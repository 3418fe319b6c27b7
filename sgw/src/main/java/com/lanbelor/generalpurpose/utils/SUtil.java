package com.lanbelor.generalpurpose.utils;

import java.util.List;

/**
 * Small string helpers.
 */
public class SUtil {

	/**
	 * e.g. [a, b] gives "a,b"; null gives "".
	 */
	public static String array2Str(String[] array) {
		if (array == null)
			return "";
		return String.join(",", array);
	}

	/**
	 * e.g. [a, b] gives "a,b"; null gives "".
	 */
	public static String list2Str(List<String> list) {
		if (list == null)
			return "";
		return String.join(",", list);
	}

	/**
	 * e.g. "used memory 12 MB of 256 MB (max 4096 MB)".
	 */
	public static String usedMemoryToString() {
		Runtime rt = Runtime.getRuntime();
		long mb = 1024 * 1024;
		return "used memory " + (rt.totalMemory() - rt.freeMemory()) / mb + " MB of " + rt.totalMemory() / mb + " MB (max "
				+ rt.maxMemory() / mb + " MB)";
	}

	/**
	 * A period as "&lt;number&gt;.&lt;unit&gt;" with unit millis, seconds, minutes, hours or days (e.g. "100.millis",
	 * "5.minutes"), or a plain number of milliseconds.
	 */
	public static long toMillis(String period) {
		if (period == null)
			throw new IllegalArgumentException("period is null");
		String p = period.trim();
		int dot = p.indexOf('.');
		if (dot == -1)
			return Long.parseLong(p);
		long n = Long.parseLong(p.substring(0, dot).trim());
		String unit = p.substring(dot + 1).trim().toLowerCase();
		if (unit.startsWith("milli") || unit.equals("ms"))
			return n;
		if (unit.startsWith("sec") || unit.equals("s"))
			return n * 1000L;
		if (unit.startsWith("min") || unit.equals("m"))
			return n * 60000L;
		if (unit.startsWith("hour") || unit.equals("h"))
			return n * 3600000L;
		if (unit.startsWith("day") || unit.equals("d"))
			return n * 86400000L;
		throw new IllegalArgumentException("unknown unit of period '" + period + "'");
	}

	/**
	 * true for null or "".
	 */
	public static boolean nullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The class name without package, e.g. "ArrayList".
	 */
	public static String classNameFromClass(Class<?> c) {
		return c == null ? null : c.getSimpleName();
	}
}
