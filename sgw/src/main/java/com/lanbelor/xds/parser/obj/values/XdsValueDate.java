/*
 * Parses a DTM string into a UTC Date while keeping the received text as the key, external and
 * display form.
 */
package com.lanbelor.xds.parser.obj.values;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * an XDS date/time slot value (HL7 DTM, UTC: YYYY[MM[DD[hh[mm[ss]]]]]); the key and external form is the
 * string as received.
 */
public class XdsValueDate extends XdsValue<Date> {

	private static final String DTM = "yyyyMMddHHmmss";

	private final String valueStr;

	public XdsValueDate(String valueStr) throws ParseException {
		super(parse(valueStr));
		this.valueStr = valueStr;
	}

	private static Date parse(String s) throws ParseException {
		// Accepts lengths 4 to 14 in steps of two; for example, 10 characters selects yyyyMMddHH,
		// while 5 or 16 characters throw ParseException.
		if (s.length() < 4 || s.length() > DTM.length() || s.length() % 2 != 0) {
			throw new ParseException("not a DTM value :" + s, 0);
		}
		SimpleDateFormat f = new SimpleDateFormat(DTM.substring(0, s.length()));
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		f.setLenient(false);
		return f.parse(s);
	}

	public String getValueStr() {
		return valueStr;
	}

	@Override
	public Object toKeyObject() {
		return valueStr;
	}

	@Override
	public Object toExternalObject() {
		return valueStr;
	}

	@Override
	public String toString() {
		return valueStr;
	}
}
