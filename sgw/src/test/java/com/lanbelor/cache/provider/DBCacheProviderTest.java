/*
 * Writes a code system with a datasource and two DB cache providers into a temporary folder. It
 * points the code-system reader there and starts the provider "cache" once for all tests. The
 * tests add, read, count and remove entries in the test database. They also check that adding a
 * key again replaces its value, under both select-for-update modes. The code-system directory is a
 * static setting, so it is saved before the change and restored after the last test.
 */
package com.lanbelor.cache.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanbelor.cache.COBClassModelDBCache;
import com.lanbelor.cache.EllaNorEntry;
import com.lanbelor.cache.access.ByteCacheAccess;
import com.lanbelor.cache.entry.ByteCacheEntry;
import com.lanbelor.cache.entry.ObjectMapCacheEntry;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;

/** The DB cache provider on the cache_entry table of the test database (.ci/pg-start). */
public class DBCacheProviderTest {

	/**
	 * The folder exists for the whole class, so the code system written in load stays readable
	 * until stop.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static String oldDir;
	private static DBCacheProvider cache;
	private static final STL stl = new STL();

	@BeforeClass
	public static void load() throws Exception {
		// Both providers use the group "test". Only "update" sets selectForUpdateMode, so "cache"
		// runs with its default mode.
		GatewayTestSupport.writeCodeSystem(dir.getRoot(), "DBCacheTest", GatewayTestSupport.dtoDSService("DtoDatasource") + "\n"
				+ " <DBCacheProvider key=\"cache\" group=\"test\"/>\n"
				+ " <DBCacheProvider key=\"update\" group=\"test\" selectForUpdateMode=\"UpdateForInsert\"/>\n");
		COBClassModelDBCache.init();
		// The old directory is kept so that stop can restore it for other test classes.
		oldDir = CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(dir.getRoot().getPath());
		cache = (DBCacheProvider) new SUSICfgAccess("DBCacheTest").cs().filter().resource("cache");
		cache.start(stl);
		// Clearing first means the size checks count only rows written by these tests.
		cache.clear(stl);
	}

	@AfterClass
	public static void stop() throws Exception {
		if (cache != null) {
			cache.clear(stl);
			cache.stop(stl);
		}
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(oldDir);
	}

	@Test
	public void entryRoundTripsThroughAddGetRemove() throws Exception {
		ByteCacheAccess access = new ByteCacheAccess(stl, cache);
		access.add(new ByteCacheEntry("k1", new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, access.get("k1"));
		assertTrue(cache.exists("k1", stl));

		Map<String, Object> values = new HashMap<String, Object>();
		values.put("patID", "4711");
		// One entry with the two keys "a" and "b" stores the map under each key. With "k1", the
		// size is therefore 3.
		cache.add(new ObjectMapCacheEntry(Arrays.asList("a", "b"), values), stl);
		assertEquals(values, cache.get("b", stl));
		assertEquals(3, cache.size(stl));

		access.remove("k1");
		assertNull(access.get("k1"));
		assertFalse(cache.exists("k1", stl));
		cache.clear(stl);
		assertEquals(0, cache.size(stl));
	}

	/** a key added again replaces the stored value (SelectForUpdate splits update from insert; UpdateForInsert updates first) */
	@Test
	public void addingAKeyAgainUpdatesIt() throws Exception {
		// This provider is started here and is not part of the class cleanup. The loop below
		// removes its rows itself.
		DBCacheProvider update = (DBCacheProvider) new SUSICfgAccess("DBCacheTest").cs().filter().resource("update");
		update.start(stl);
		for (DBCacheProvider p : new DBCacheProvider[] { cache, update }) {
			p.add(new EllaNorEntry<String, String>("again", "first"), stl);
			p.add(Arrays.asList(new EllaNorEntry<String, String>("again", "second"), new EllaNorEntry<String, String>("new", "n")), stl);
			// The provider key is the assertion message, so a failure shows which mode broke.
			assertEquals(p.getKey(), "second", p.get("again", stl));
			assertEquals(p.getKey(), "n", p.get("new", stl));
			p.remove(Arrays.asList("again", "new"), stl);
			// Removing both keys by list must leave the table empty. The test therefore expects no
			// other rows in the group.
			assertEquals(p.getKey(), 0, p.size(stl));
		}
	}
}
