package com.lanbelor.susi.hl7.v2.llp;

import java.util.Arrays;

/**
 * Growable byte buffer used while reading a message from the stream.
 */
public class ByteVector {

	private byte[] data;
	private int size = 0;

	public ByteVector(int initialCapacity) {
		data = new byte[initialCapacity > 0 ? initialCapacity : 16];
	}

	public void addElement(byte b) {
		if (size == data.length)
			data = Arrays.copyOf(data, data.length * 2);
		data[size++] = b;
	}

	/**
	 * @return a copy of the bytes added so far, exactly as long as their count
	 */
	public byte[] getarray() {
		return Arrays.copyOf(data, size);
	}
}
