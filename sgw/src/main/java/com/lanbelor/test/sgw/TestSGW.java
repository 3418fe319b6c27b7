/*
 * Smoke test that configures log4j, loads the SGW configuration, prints it, and prints the
 * hierarchy of each object whose key attribute is SpiritGateway. It then prints the configured
 * paths and used memory. Any Throwable is printed and turned into a failure, so the test checks
 * only that these steps finish without throwing.
 */
package com.lanbelor.test.sgw;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterAttribute;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;

import java.util.List;

import org.apache.log4j.xml.DOMConfigurator;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestSGW {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}
	
	//--- tests
	@Test
	public void testCOBClassModelSGW() throws CodeSystemException {
		try {
			// configure log4j
			DOMConfigurator.configureAndWatch("log4j.xml", 10L);
			
			// test Model
			SusiCfg cfgDB = new SUSICfgAccess("SGW").cs();
			System.out.println(cfgDB);
			
			// try to find the sgw Service
			List<CodeObject> services  = cfgDB.filter().findObjects(new COBIteratorFilterAttribute("key","SpiritGateway",false));
			// An empty result list skips the loop and does not fail the test.
			for(CodeObject cob : services) {
				System.out.println("SERVICE :" + cob.buildCfgHierarchyInfo());
			}
			System.out.println(cfgDB.printPathes());
			
			System.out.println(SUtil.usedMemoryToString());
		} catch(Throwable e) {
			e.printStackTrace();
			// If the message is null, the test fails with no message text.
			Assert.fail(e.getMessage());
		}
	}

}
