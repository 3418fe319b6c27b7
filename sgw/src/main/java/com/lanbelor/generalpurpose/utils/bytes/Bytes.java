package com.lanbelor.generalpurpose.utils.bytes;

/** byte array helpers */
public class Bytes {

	/**
	 * index of the first occurrence of pattern in data[start..end) (Knuth-Morris-Pratt), -1 if none
	 */
	public static int indexOfKPM(byte[] data, byte[] pattern, int start, int end) {
		if (pattern.length == 0) return start;
		int[] failure = new int[pattern.length];
		for (int i = 1, j = 0; i < pattern.length; i++) {
			while (j > 0 && pattern[j] != pattern[i]) j = failure[j - 1];
			if (pattern[j] == pattern[i]) j++;
			failure[i] = j;
		}
		for (int i = start, j = 0; i < end; i++) {
			while (j > 0 && pattern[j] != data[i]) j = failure[j - 1];
			if (pattern[j] == data[i]) j++;
			if (j == pattern.length) return i - pattern.length + 1;
		}
		return -1;
	}
}
