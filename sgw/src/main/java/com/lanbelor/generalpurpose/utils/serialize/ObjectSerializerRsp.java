package com.lanbelor.generalpurpose.utils.serialize;

/** a serialized object: the bytes and how to turn them back into the object */
public class ObjectSerializerRsp {

	public enum DeserialzerType {
		/** the object was a byte[] and is stored as is */
		BYTES(0),
		/** java serialization */
		JAVA(1);

		private final int value;

		DeserialzerType(int value) {
			this.value = value;
		}

		public Integer intValue() {
			return value;
		}

		public static DeserialzerType valueOf(int value) {
			for (DeserialzerType t : values())
				if (t.value == value) return t;
			throw new IllegalArgumentException("unknown DeserialzerType :" + value);
		}
	}

	private final byte[] buffer;
	private final DeserialzerType deserialzerType;

	public ObjectSerializerRsp(byte[] buffer, DeserialzerType deserialzerType) {
		this.buffer = buffer;
		this.deserialzerType = deserialzerType;
	}

	public byte[] buffer() { return buffer; }

	public DeserialzerType deserialzerType() { return deserialzerType; }
}
