/*
 * Looks up the local host's name and address through InetAddress, returning fixed loopback values
 * instead when the host cannot be resolved.
 */
package com.lanbelor.translog.log.obj;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** name and address of the local host */
public class STLHost {

	public static String localHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// An UnknownHostException yields this default rather than propagating.
			return "localhost";
		}
	}

	public static String localHostAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "127.0.0.1";
		}
	}
}
