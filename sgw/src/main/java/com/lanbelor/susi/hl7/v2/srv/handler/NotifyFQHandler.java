/*
 * Throttled HTTP notification for a forward-queue group. The constructor builds the target from a
 * base URL and the URL-encoded group. execute asks the static checkSetNotify whether the group is
 * due, and only then connects and expects status 200. The timestamps sit in one static map shared
 * by all instances, so the throttling spans transactions. Failures become warnings, and execute
 * always returns CONTINUE.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class NotifyFQHandler extends ManualHandlerExecutionCallBack <SusiTransactionInstance> {

	private String group = null;

	/**
	 * Holds the last notification time in ms per group. It is read and written only inside the
	 * synchronized checkSetNotify, and entries are never removed.
	 */
	private static HashMap <String,Long > groups = new HashMap <String,Long >();

	private int notifyDelay = 0;


	public NotifyFQHandler (String url, String group, int notifyDelay) throws SException {
		try {
			// URLEncoder turns a group such as "a b" into "a+b" before it is appended to the base
			// URL.
			this.url = url+URLEncoder.encode(group, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SException (SExceptionInfo.UnexpectedError, e.getMessage(), "NotifyFQHandler", e);
		}
		this.group = group;
		this.notifyDelay = notifyDelay;
	}

	@Override
	public HandlerTerminationCondition execute (SusiTransactionInstance ti) throws SException {

		long ago = checkSetNotify(notifyDelay, group);
		if (ago>-1) {
			ti.stl().startPart(this.getClass(), "notifyFQ");
			try {
				if (ti.stl().shouldLog().debug())
					ti.stl().debug("notifyDelay hit - trigger notification last notify :"+ago+".ms ago , notifyDelay :"+notifyDelay+" - notifyFQUrl :"+url);
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection)new URL(url).openConnection();
					connection.connect();
					if (connection.getResponseCode()!=HttpURLConnection.HTTP_OK) {
						throw new Exception ("HTTP status :"+connection.getResponseCode()+" / "+connection.getResponseMessage());
					}
				} catch (Exception e) {
					// The error is only logged, so a failed notification never fails the
					// transaction.
					ti.stl().warn(new SException(SExceptionInfoMelsaTix.UnableToNotifyFQ, e.getMessage(), handler().buildCfgHierarchyInfo(),e));
				} finally {
					if (connection!=null)
						connection.disconnect();
				}
			}
			finally {
				ti.stl().stopActPart();
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	private String url = null;

	/**
	 * @param notifyDelay minimum time in ms between two notifications of the same group
	 * @param group
	 * @return the ms since the last notification of the group if a notification is due (and records it), otherwise -1
	 */
	public static synchronized long checkSetNotify (int notifyDelay, String group) {
		Long groupLastNotify = groups.get(group);
		long now = System.currentTimeMillis();
		if (groupLastNotify==null) {
			groupLastNotify = 0L;
		}
		// A group not yet seen counts as last notified at 0, so ago is the current epoch time and
		// any realistic delay is exceeded. Example with delay 1000 and a last notify at 5000: a
		// call at 5800 gives ago 800 and returns -1; a call at 6200 gives 1200, records 6200 and
		// returns 1200.
		long ago = now-groupLastNotify;
		if (ago>notifyDelay) {
			groups.put(group, now);
			return ago;
		}
		return -1;
	}

}
