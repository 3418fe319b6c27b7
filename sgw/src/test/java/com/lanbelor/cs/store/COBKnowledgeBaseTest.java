package com.lanbelor.cs.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.cs.reader.CSReaderJDOM;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * COBKnowledgeBase writes the class model as code system COB_KLB and reads it back when it writes again.
 */
public class COBKnowledgeBaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAndReloadsDictionary() throws Exception {
		String before = CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR();
		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(tmp.getRoot().getAbsolutePath());
		try {
			// a broken dictionary fails the write; the lock is given up, so the next writer goes on
			File broken = new File(tmp.newFolder("COB_KLB"), "dictionary.xml");
			Files.write(broken.toPath(), "<SpiritCodeSystem>".getBytes(StandardCharsets.UTF_8));
			try {
				new COBKnowledgeBase().write2SchemeSet();
				fail("broken dictionary read");
			} catch (Exception expected) {
			}
			broken.delete();

			new COBKnowledgeBase().write2SchemeSet();
			assertTrue(new File(tmp.getRoot(), "COB_KLB/dictionary.xml").isFile());

			SpiritCodeSystem klb = new CSAccess<SpiritCodeSystem>("COB_KLB", null).cs();
			CodeItem element = klb.getCL("COBDictionary").getCI("CodeItem");
			assertEquals(CI.class.getName(), element.getAttrVal("class"));
			CodeItem clazz = klb.getCL("COBDictionary").getCI(CI.class.getName());
			assertEquals("CodeItem", clazz.getAttrVal("type"));
			assertTrue(clazz.getAttrVal("elements"), clazz.getAttrVal("elements").contains("CodeItem"));

			// the dictionary exists now, so it is loaded before it is written again
			new COBKnowledgeBase().write2SchemeSet();
			assertTrue(CSAccess.csExists("COB_KLB"));
		} finally {
			CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(before);
		}
	}
}
