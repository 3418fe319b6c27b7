package com.lanbelor.exception;

import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * the checked exception of every SUSI part: an {@link SExceptionInfo} (what), a text (detail),
 * a location (mostly the configuration path of the raising object) and an optional cause.
 * </pre>
 */
public class SException extends Exception {

	private static final long serialVersionUID = 1L;

	private SExceptionInfoBase info;
	private String text;
	private String location;
	private boolean suppressErrorCallBack;

	public SException() {
		this(SExceptionInfo.UnexpectedError, null, null, null);
	}

	public SException(SExceptionInfoBase info, String location) {
		this(info, null, location, null);
	}

	public SException(SExceptionInfoBase info, String text, String location) {
		this(info, text, location, null);
	}

	public SException(SExceptionInfoBase info, String text, Throwable cause) {
		this(info, text, null, cause);
	}

	public SException(SExceptionInfoBase info, String text, String location, Throwable cause) {
		super(message(info, text, location), cause);
		this.info = info;
		this.text = text;
		this.location = location;
	}

	private static String message(SExceptionInfoBase info, String text, String location) {
		StringBuilder b = new StringBuilder();
		if (info != null) b.append(info.toString());
		if (text != null) b.append(b.length() > 0 ? " : " : "").append(text);
		if (location != null) b.append(" [").append(location).append("]");
		return b.toString();
	}

	public SExceptionInfo getInfo() {
		return (SExceptionInfo) info;
	}

	public String getText() {
		return text;
	}

	public String getLocation() {
		return location;
	}

	public Throwable getThrowable() {
		return getCause();
	}

	/** true: this exception is logged but no error callback (e.g. error content of the transaction log) is written for it */
	public void suppressErrorCallBack(boolean suppress) {
		this.suppressErrorCallBack = suppress;
	}

	/** writes this exception to the log with the level of its info */
	public void log(STL stl) {
		if (stl != null) stl.log(info == null ? null : info.getLevel(), this);
	}
}
