/*
 * Turns values into bytes and back, tagging each result with how it was produced so toObject can
 * reverse it. A byte array passes through as BYTES, and anything else is Java-serialized as JAVA.
 * Any failure is wrapped in an SException with the original exception as cause.
 */
package com.lanbelor.susi.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.generalpurpose.utils.serialize.ObjectSerializerRsp;

/** serialization of values (e.g. cache entries) */
public class SusiUtil {

	/** a byte[] is taken as is, any other object is java serialized */
	public static ObjectSerializerRsp toByteArray(Object o) throws SException {
		// A null value is not a byte[], so it takes the Java serialization path.
		if (o instanceof byte[])
			return new ObjectSerializerRsp((byte[]) o, ObjectSerializerRsp.DeserialzerType.BYTES);
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bout);
			out.writeObject(o);
			// Closing flushes the object stream into bout before its bytes are taken.
			out.close();
			return new ObjectSerializerRsp(bout.toByteArray(), ObjectSerializerRsp.DeserialzerType.JAVA);
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToSerializeObjectToByteArray, e.getMessage(), "SusiUtil.toByteArray", e);
		}
	}

	public static Object toObject(byte[] buffer, ObjectSerializerRsp.DeserialzerType type) throws SException {
		// Any type other than BYTES, including null, is read as Java serialization.
		if (type == ObjectSerializerRsp.DeserialzerType.BYTES) return buffer;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new SException(SExceptionInfo.UnableToDeSerializeByteArrayToObject, e.getMessage(), "SusiUtil.toObject", e);
		}
	}
}
