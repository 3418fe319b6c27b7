/*
 * Converts the string returned by the parent resolver, read as an HL7 timestamp, into epoch
 * milliseconds written as a decimal string. Each two-digit part after the four-digit year is
 * applied only when the string is long enough to contain it, and the default time zone of the JVM
 * is used.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.Calendar;

public class V2DateResolver extends V2ValueResolver{
	private static final long serialVersionUID = 1L;
	
	@Override
	public String resolveValue(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		String dateStr = super.resolveValue(data, instanceMap, stl);
		// HL7 timestamp yyyyMMddHHmmss, trailing parts optional
		Calendar cal = Calendar.getInstance();
		// Clearing first makes every absent part fall back to its base value, so an
		// eight-character input yields midnight of that day.
		cal.clear();
		if(dateStr.length()>=4) cal.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
		// Calendar months count from zero, so "03" becomes index 2.
		if(dateStr.length()>=6) cal.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(4, 6))-1);
		if(dateStr.length()>=8) cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStr.substring(6, 8)));
		if(dateStr.length()>=10) cal.set(Calendar.HOUR, Integer.parseInt(dateStr.substring(8, 10)));
		if(dateStr.length()>=12) cal.set(Calendar.MINUTE, Integer.parseInt(dateStr.substring(10, 12)));
		if(dateStr.length()>=14) cal.set(Calendar.SECOND, Integer.parseInt(dateStr.substring(12, 14)));
		return cal.getTime().getTime()+"";
	}
}
