package com.lanbelor.susi.hl7.v2.util;

import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.translog.log.msg.STL;

public class V2TerserUtil {

	/**
	 * Reads the value at the terser path.
	 * @param ignoreTerserError true: a read error is logged and null returned; false: it is thrown
	 * @param location configuration path for the error
	 */
	public static String read(Terser t, String path, STL stl, boolean ignoreTerserError, String location) throws SException {
		try {
			return t.get(path);
		} catch (Exception e) {
			if (ignoreTerserError) {
				stl.warn("unable to read '" + path + "' - ignored: " + e.getMessage());
				return null;
			}
			throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser, "'" + path + "' => " + e.getMessage(), location, e);
		}
	}
}
