package com.lanbelor.exception.info;

import java.util.concurrent.ConcurrentHashMap;

import com.lanbelor.translog.log.obj.STLLevel;

/**<pre>
 * base of every exception info: level, text, prefix, code and how the error may be returned to a client.
 * every registered info can be found by its code ({@link #exceptionInfoForCode(String)}).
 * </pre>
 */
public abstract class SExceptionInfoBase implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private static final ConcurrentHashMap<String, SExceptionInfoBase> INFOS = new ConcurrentHashMap<String, SExceptionInfoBase>();

	/** the registered info for the given code or null */
	public static SExceptionInfoBase exceptionInfoForCode(String code) {
		if (code == null) return null;
		return INFOS.get(code);
	}

	protected static void register(SExceptionInfoBase info) {
		if (info.getCode() != null) INFOS.put(info.getCode(), info);
	}

	public abstract STLLevel getLevel();
	public abstract String getText();
	public abstract String getPrefix();
	public abstract String getCode();
}
