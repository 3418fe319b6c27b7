/*
 * Writes a code system EngineTest with one service, "svc", and three transactions, then registers
 * the test classes under their element names. It points the reader at the temporary folder and
 * loads the service once for all tests. RecordingHandler appends its key to a list kept in the
 * transaction data and registers one FINALIZE callback per run, so the list shows both the handler
 * order and how many finalize callbacks ran. Transaction a stops at h2, type B matches both b and
 * c, and h5 in c throws.
 */
package com.lanbelor.susi.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.ManualHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;

/**
 * The transaction engine on a configuration loaded from XML: the filters select exactly one transaction,
 * the handlers run in order until one stops the chain or fails, exceptions go to the service, FINALIZE always runs.
 */
public class SusiTransactionEngineTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The reader's code system folder is a static setting shared by all tests, so it is saved here
	 * and put back after the class.
	 */
	private static String oldDir;
	private static EngineTestService service;

	/** matches if the data's "type" matches the regular expression in value */
	public static class TypeFilter extends SusiBaseInstanceFilter {
		private static final long serialVersionUID = 1L;

		@Override
		public boolean filter(SusiTransactionData data, SusiFilterObject filterObj, STL stl) throws CodeSystemException {
			// String.matches needs the whole type to match, so "B|C" accepts B and C, while "A"
			// rejects a type such as "AB".
			return ((String) data.getCachedObject("type")).matches(getAttrVal("value"));
		}
	}

	/**
	 * The empty subclass gives the test its own element name, EngineTestService, to register.
	 */
	public static class EngineTestService extends SusiBaseServiceImpl {
		private static final long serialVersionUID = 1L;
	}

	/** records its key, adds a FINALIZE callback, then fails (fail="true") or returns the configured condition */
	public static class RecordingHandler extends SusiHandlerExecutionCallBack<SusiTransactionInstance> {
		@Override
		public HandlerTerminationCondition execute(final SusiTransactionInstance trans) throws SException {
			trace(trans).add(handler().getKey());
			// One callback is added for each handler that runs, so two handlers that ran give two
			// "finalize" entries.
			trans.addAdditionalCallBack(new ManualHandlerExecutionCallBack<SusiTransactionInstance>() {
				@Override
				public HandlerTerminationCondition execute(SusiTransactionInstance t) throws SException {
					trace(t).add("finalize");
					return HandlerTerminationCondition.CONTINUE;
				}
			}, SoapReceivingHandlerStack.FINALIZE);
			if (handler().getAttrValBool("fail", false))
				throw new SException(SExceptionInfo.UnexpectedError, "failed", handler().buildCfgHierarchyInfo());
			// The return attribute must name a HandlerTerminationCondition constant; Enum.valueOf
			// throws IllegalArgumentException for any other text.
			return HandlerTerminationCondition.valueOf(handler().getAttrVal("return", "CONTINUE"));
		}
	}

	/**
	 * The list stored under "trace" by data; the test reads the same instance after process
	 * returns.
	 */
	static List<String> trace(SusiTransactionInstance trans) {
		return trans.data().getCachedObject("trace");
	}

	@BeforeClass
	public static void load() throws Exception {
		String h = RecordingHandler.class.getName();
		GatewayTestSupport.writeCodeSystem(dir.getRoot(), "EngineTest", " <EngineTestService key=\"svc\">\n"
				+ "  <SusiTransaction key=\"a\"><TypeFilter value=\"A\"/>\n"
				+ "   <SusiHandler key=\"h1\" class=\"" + h + "\"/>\n"
				+ "   <SusiHandler key=\"h2\" class=\"" + h + "\" return=\"STOP_TRANSACTION_EXCUTE_ERROR_FINALIZE\"/>\n"
				+ "   <SusiHandler key=\"h3\" class=\"" + h + "\"/>\n"
				+ "  </SusiTransaction>\n"
				+ "  <SusiTransaction key=\"b\"><TypeFilter value=\"B\"/>\n"
				+ "   <SusiHandler key=\"h4\" class=\"" + h + "\"/>\n"
				+ "  </SusiTransaction>\n"
				+ "  <SusiTransaction key=\"c\"><TypeFilter value=\"B|C\"/>\n"
				+ "   <SusiHandler key=\"h5\" class=\"" + h + "\" fail=\"true\"/>\n"
				+ "   <SusiHandler key=\"h6\" class=\"" + h + "\"/>\n"
				+ "  </SusiTransaction>\n"
				+ " </EngineTestService>\n");
		COBClassModel.instance().addClassDef("EngineTestService", EngineTestService.class, "test service");
		COBClassModel.instance().addClassDef("TypeFilter", TypeFilter.class, "test filter");
		oldDir = CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(dir.getRoot().getPath());
		service = (EngineTestService) new SUSICfgAccess("EngineTest").cs().filter().resource("svc");
	}

	@AfterClass
	public static void restore() {
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(oldDir);
	}

	/**
	 * Fresh data for each call, so every selection or process run starts with an empty trace.
	 */
	private static SusiTransactionData data(String type) {
		SusiTransactionData d = new SusiTransactionDataImpl();
		d.storeCachedObject("type", type);
		d.storeCachedObject("trace", new ArrayList<String>());
		return d;
	}

	@Test
	public void filtersSelectExactlyOneTransaction() throws Exception {
		STL stl = new STL();
		// Type A matches only a, and type C matches only c through "B|C"; type B matches both b
		// and c, which is an error rather than a choice.
		assertEquals("a", service.selectTransaction(data("A"), stl).getKey());
		assertEquals("c", service.selectTransaction(data("C"), stl).getKey());
		try {
			service.selectTransaction(data("B"), stl);
			fail("type B selected one of two matching transactions");
		} catch (SException e) {
			assertEquals(SExceptionInfo.MultipleTransactionsFound.getCode(), e.getInfo().getCode());
		}
	}

	@Test
	public void stopConditionEndsTheChainAndFinalizeRuns() throws Exception {
		SusiTransactionData d = data("A");
		SusiTransactionInstance ti = service.process(d, new STL());
		// h2 returns a stop condition, so h3 never runs; the callbacks from h1 and h2 both still
		// run, and no exception is recorded.
		assertEquals(Arrays.asList("h1", "h2", "finalize", "finalize"), d.getCachedObject("trace"));
		assertEquals(0, ti.exceptions().size());
	}

	@Test
	public void handlerExceptionGoesToTheServiceAndFinalizeStillRuns() throws Exception {
		SusiTransactionData d = data("C");
		try {
			// h5 throws, so h6 never runs, and process rethrows the handler's exception with its
			// text "failed".
			service.process(d, new STL());
			fail("the handler's exception was not thrown");
		} catch (SException e) {
			assertEquals("failed", e.getText());
		}
		assertEquals(Arrays.asList("h5", "finalize"), d.getCachedObject("trace"));
	}
}
