/*
 * Writes a code system with one Infinispan cache provider, built from the container file in
 * spiritCfg/, into a temporary folder. It starts that provider once for the class. The tests cover
 * add, get, size, remove and clear, and a stop/start cycle. The code-system directory is restored
 * after the last test.
 */
package com.lanbelor.cache.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanbelor.cache.COBClassModelInfinispanCache;
import com.lanbelor.cache.EllaNorEntry;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;

/** The Infinispan cache provider on the cache container file shipped in spiritCfg/. */
public class InfinispanCacheProviderTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static String oldDir;
	private static InfinispanCacheProvider cache;
	private static final STL stl = new STL();

	@BeforeClass
	public static void load() throws Exception {
		// An absolute path keeps the container file independent of the code-system directory set
		// below.
		GatewayTestSupport.writeCodeSystem(dir.getRoot(), "InfinispanTest",
				" <InfinispanCacheProvider key=\"ispn\" cacheContainerFile=\"" + new File("spiritCfg/infinispan.xml").getAbsolutePath() + "\"/>\n");
		COBClassModelInfinispanCache.init();
		oldDir = CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(dir.getRoot().getPath());
		cache = (InfinispanCacheProvider) new SUSICfgAccess("InfinispanTest").cs().filter().resource("ispn");
		cache.start(stl);
	}

	@AfterClass
	public static void stop() {
		if (cache != null)
			cache.stop(stl);
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(oldDir);
	}

	@Test
	public void addGetClearSize() throws Exception {
		cache.add(new EllaNorEntry<String, String>("k", "v"), stl);
		// One entry with two keys stores "ab" under "a" and under "b".
		cache.add(Arrays.asList(new EllaNorEntry<String, String>(Arrays.asList("a", "b"), "ab")), stl);
		assertEquals("v", cache.get("k", stl));
		// A lookup of the key list a, x, b returns only the two found values. The missing "x" adds
		// nothing to the list.
		assertEquals(Arrays.asList("ab", "ab"), cache.get(Arrays.<Object> asList("a", "x", "b"), stl));
		// The three keys are k, a and b.
		assertEquals(3, cache.size(stl));
		cache.remove("k", stl);
		assertFalse(cache.exists("k", stl));
		cache.clear(stl);
		assertEquals(0, cache.size(stl));
	}

	/** stop stops the cache manager built from the file; a new start builds a new one that works */
	@Test
	public void restartBuildsANewCache() throws Exception {
		cache.add(new EllaNorEntry<String, String>("before", "restart"), stl);
		cache.stop(stl);
		// Per the comment above, start builds a new cache manager. The entry added before the
		// restart is then gone.
		cache.start(stl);
		assertNull(cache.get("before", stl));
		cache.add(new EllaNorEntry<String, String>("after", "restart"), stl);
		assertTrue(cache.exists("after", stl));
		// Clearing leaves the cache empty for any test that runs after this one.
		cache.clear(stl);
	}
}
