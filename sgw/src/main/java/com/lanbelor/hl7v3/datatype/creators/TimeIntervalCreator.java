package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.messages.ObjectFactories;
import com.lanbelor.hl7v3.ws.common.IVLTS;
import com.lanbelor.hl7v3.ws.common.IVXBTS;

/**
 * Creator for time intervals (IVL_TS)
 */
public class TimeIntervalCreator {

	/** An interval of low and high (either may be null) or of the single value; null if all are null. */
	public static IVLTS createTimeInterval(String low, String high, String value) {
		if (low == null && high == null && value == null) {
			return null;
		}
		IVLTS ret = new IVLTS();
		ret.setValue(value);
		if (low != null) {
			IVXBTS x = new IVXBTS();
			x.setValue(low);
			ret.getRest().add(ObjectFactories.pixmanagerObjectFactory.createIVLTSLow(x));
		}
		if (high != null) {
			IVXBTS x = new IVXBTS();
			x.setValue(high);
			ret.getRest().add(ObjectFactories.pixmanagerObjectFactory.createIVLTSHigh(x));
		}
		return ret;
	}
}
