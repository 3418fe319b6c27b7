package com.lanbelor.translog.log.obj;

/** whether a created transaction log becomes the log of the creating thread */
public enum STLCurrentThreadPolicy {
	DoNotAddToCurrentThread;
}
