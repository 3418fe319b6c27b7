package com.lanbelor.translog.log.obj;

/** names of values added to a transaction log (e.g. header fields of a received HL7 v2 message) */
public enum STLTag {
	TAG_HV2MsgType, TAG_HV2SndApp, TAG_HV2SndFac, TAG_HV2RecApp, TAG_HV2RecFac;
}
