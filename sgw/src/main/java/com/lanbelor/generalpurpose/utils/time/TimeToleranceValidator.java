package com.lanbelor.generalpurpose.utils.time;

import java.util.Date;

import com.lanbelor.generalpurpose.utils.SUtil;

/**<pre>
 * checks that a date lies within a tolerance before/after a reference date.
 * Tolerances are periods as described at {@link SUtil#toMillis} (e.g. "5.min"); null: that side is not checked.
 * </pre>
 */
public class TimeToleranceValidator {

	private final String pastToleranceInput;
	private final String futureToleranceInput;
	private final Long pastMillis;
	private final Long futureMillis;

	public TimeToleranceValidator(String pastTolerance, String futureTolerance) throws Exception {
		this.pastToleranceInput = pastTolerance;
		this.futureToleranceInput = futureTolerance;
		this.pastMillis = pastTolerance == null ? null : SUtil.toMillis(pastTolerance);
		this.futureMillis = futureTolerance == null ? null : SUtil.toMillis(futureTolerance);
	}

	/** date is not later than reference + future tolerance */
	public boolean futureValid(Date date, Date reference) {
		return futureMillis == null || date.getTime() <= reference.getTime() + futureMillis;
	}

	/** date is not earlier than reference - past tolerance */
	public boolean pastValid(Date date, Date reference) {
		return pastMillis == null || date.getTime() >= reference.getTime() - pastMillis;
	}

	public String pastToleranceInput() { return pastToleranceInput; }

	public String futureToleranceInput() { return futureToleranceInput; }
}
