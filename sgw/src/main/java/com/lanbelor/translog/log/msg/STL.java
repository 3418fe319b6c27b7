package com.lanbelor.translog.log.msg;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.translog.log.obj.StringValueNotAnalysed;
import com.lanbelor.translog.soap.QuareTec;

/**<pre>
 * the transaction log ("STL"): one per transaction (or thread), written through log4j.
 * Every line carries the context id of the transaction and the actual part (startPart/stopActPart).
 * The level methods take a text, an exception or a content object (written with its toString()).
 * </pre>
 */
public class STL extends STLGenUtils {

	public static final String DEFAULT_CATEGORY = "com.lanbelor.translog.STL";

	protected final Logger logger;
	private final String contextID;
	private final Deque<Part> parts = new ArrayDeque<Part>();
	private final List<String> indexIDs = new ArrayList<String>();
	private final List<String> patIDs = new ArrayList<String>();
	private final List<StringValueNotAnalysed> values = new ArrayList<StringValueNotAnalysed>();
	private final ShouldLog shouldLog = new ShouldLog();

	public STL() {
		this(DEFAULT_CATEGORY, null);
	}

	public STL(String category) {
		this(category, null);
	}

	/** @param contextID null: a new unique id */
	public STL(String category, String contextID) {
		this.logger = Logger.getLogger(category == null ? DEFAULT_CATEGORY : category);
		this.contextID = contextID != null ? contextID : UUID.randomUUID().toString();
	}

	// ### what is logged ###

	/** which levels are written */
	public ShouldLog shouldLog() {
		return shouldLog;
	}

	public class ShouldLog {
		public boolean trace() { return isEnabled(STLLevel.TRACE); }
		public boolean debug() { return isEnabled(STLLevel.DEBUG); }
		public boolean info() { return isEnabled(STLLevel.INFO); }
		/** contents (messages, documents) are written on debug */
		public boolean debugContent() { return isEnabled(STLLevel.DEBUG); }
		public boolean traceContent() { return isEnabled(STLLevel.TRACE); }
	}

	protected boolean isEnabled(STLLevel level) {
		return logger.isEnabledFor(level.log4jLevel());
	}

	// ### level methods ###

	public void trace(Object o) { log(STLLevel.TRACE, o); }
	public void debug(Object o) { log(STLLevel.DEBUG, o); }
	public void info(Object o) { log(STLLevel.INFO, o); }
	public void notice(Object o) { log(STLLevel.NOTICE, o); }
	public void warn(Object o) { log(STLLevel.WARN, o); }
	public void warn(String text, Exception e) { log(STLLevel.WARN, text, e); }
	public void error(Object o) { log(STLLevel.ERROR, o); }
	public void error(String text, Throwable t) { log(STLLevel.ERROR, text, t); }
	public void critical(Object o) { log(STLLevel.CRITICAL, o); }
	public void alert(Object o) { log(STLLevel.ALERT, o); }

	/** writes o with the given level (null: ERROR); a Throwable is written with its stack trace */
	public void log(STLLevel level, Object o) {
		if (o instanceof Throwable) log(level, ((Throwable) o).toString(), (Throwable) o);
		else log(level, o, null);
	}

	protected void log(STLLevel level, Object o, Throwable t) {
		Level l = (level == null ? STLLevel.ERROR : level).log4jLevel();
		if (!logger.isEnabledFor(l)) return;
		logger.log(STL.class.getName(), l, prefix() + o, t);
	}

	protected String prefix() {
		Part p = parts.peek();
		return "[" + contextID + (p == null ? "" : "|" + p.name) + "] ";
	}

	// ### parts (timed sections of a transaction) ###

	public void startPart(Class<?> c, String name) {
		startPart(c == null ? null : c.getSimpleName(), name);
	}

	public void startPart(String owner, String name) {
		parts.push(new Part(owner == null ? name : owner + "." + name));
		if (isEnabled(STLLevel.TRACE)) trace("start part");
	}

	public void stopActPart() {
		Part p = parts.peek();
		if (p == null) return;
		if (isEnabled(STLLevel.TRACE)) trace("stop part" + (p.communication ? " (communication)" : "") + ", done in :" + (System.currentTimeMillis() - p.start) + ".ms");
		parts.pop();
	}

	/** the actual part or null */
	public Part getActPart() {
		return parts.peek();
	}

	/** context id and actual part: where in the transaction we are */
	public String getActIdent() {
		Part p = parts.peek();
		return contextID + (p == null ? "" : "|" + p.name);
	}

	public static class Part {
		private final String name;
		private final long start = System.currentTimeMillis();
		private boolean communication;

		Part(String name) { this.name = name; }

		/** marks the part as communication with another system */
		public void setIsCommunicationPart() { communication = true; }

		@Override
		public String toString() { return name; }
	}

	// ### ids and values of the transaction ###

	@Override
	public String contextID() {
		return contextID;
	}

	/** ids the transaction can be found by (e.g. message ids) */
	public void addIndexIDs(String id) {
		indexIDs.add(id);
		if (isEnabled(STLLevel.DEBUG)) debug("indexID :" + id);
	}

	public void addPatID(String patID) {
		patIDs.add(patID);
		if (isEnabled(STLLevel.DEBUG)) debug("patID :" + patID);
	}

	public void addValue(StringValueNotAnalysed value) {
		values.add(value);
		if (isEnabled(STLLevel.DEBUG)) debug("value " + value);
	}

	/** a log for a thread working for this transaction (context id of this log + "/" + thread name + id) */
	public QuareTec stlForThread(String threadName, String id) {
		return new QuareTec(logger.getName(), contextID + "/" + threadName + (id == null ? "" : "-" + id));
	}

	/** ends the transaction log */
	public void commit() {
		while (!parts.isEmpty()) stopActPart();
		if (isEnabled(STLLevel.DEBUG)) debug("commit - indexIDs :" + indexIDs + ", patIDs :" + patIDs + ", values :" + values);
	}
}
