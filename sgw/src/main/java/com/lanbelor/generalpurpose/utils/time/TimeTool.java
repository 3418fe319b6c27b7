package com.lanbelor.generalpurpose.utils.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** date formatting */
public class TimeTool {

	/** the date in UTC as yyyy-MM-dd'T'HH:mm:ss.SSS'Z' */
	public static String date2StrgUTC(Date date) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}
}
