package com.lanbelor.susi.hl7.v2.util;

/**
 * Creates unique HL7 v2 message control ids (MSH-10, at most 20 characters):
 * the current time in milliseconds followed by a 4 digit sequence number.
 */
public class Hl7V2MsgIDGenerator {

	private static final Hl7V2MsgIDGenerator instance = new Hl7V2MsgIDGenerator();

	private long lastMillis = 0;
	private int sequence = 0;

	public static Hl7V2MsgIDGenerator instance() {
		return instance;
	}

	public synchronized String createNewMsgID() {
		long now = System.currentTimeMillis();
		if (now > lastMillis) {
			lastMillis = now;
			sequence = 0;
		} else if (++sequence > 9999) {
			// more than 10000 ids in one millisecond: borrow the next millisecond
			lastMillis++;
			sequence = 0;
		}
		return lastMillis + String.format("%04d", sequence);
	}
}
