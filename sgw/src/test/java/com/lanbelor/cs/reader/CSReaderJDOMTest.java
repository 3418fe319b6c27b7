/*
 * Builds small code systems from XML fragments and checks the tree the reader produces: link and
 * reference resolution, variable substitution in copies, the errors for duplicate keys, and
 * on-demand language lists. Every test goes through load, which wraps the fragment in a
 * SpiritCodeSystem root, writes it as cs.xml into a fresh temporary folder and hands that folder
 * to CSStoreImpl.loadCS.
 */
package com.lanbelor.cs.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;
import com.lanbelor.cs.store.CSStoreImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules the reader builds a code system by: references, key uniqueness, on-demand language lists.
 */
public class CSReaderJDOMTest {

	/**
	 * JUnit gives each test a new root and deletes it afterwards, so the files that load writes
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SpiritCodeSystem load(String lang, String xml) throws Exception {
		File dir = tmp.newFolder();
		// The fragment becomes the children of a root that declares lang="EN".
		Files.write(new File(dir, "cs.xml").toPath(), ("<SpiritCodeSystem lang=\"EN\">" + xml + "</SpiritCodeSystem>").getBytes(StandardCharsets.UTF_8));
		return CSStoreImpl.newCsStoreImpl(new COBClassModelLoaderPolicy()).loadCS(dir, lang, false);
	}

	@Test
	public void referencesAreResolvedWhenTheTreeIsBuilt() throws Exception {
		// Gender is a top-level list, and Person holds one of each construct under test: a nested
		// list, a Link to the whole list, a keyed Link to a path, a reference placeholder and a
		// referenceChilds placeholder.
		SpiritCodeSystem cs = load(null, "<CodeList key='Gender'><CodeItem key='M' display='Male'/><CodeItem key='F' display='Female' value='${java.specification.version}'/></CodeList>"
				+ "<CodeItem key='Person'>"
				+ "  <CodeList key='Nested'/>"
				+ "  <Link link='Gender'/>"
				+ "  <Link key='male' link='Gender/M'/>"
				+ "  <CodeList key='Gender2' reference='Gender' display='Copy'><CodeItem key='M' display='Mann'/></CodeList>"
				+ "  <CodeItem key='codes' referenceChilds='Gender'/>"
				+ "</CodeItem>");
		CodeList gender = cs.getCL("Gender");
		CodeItem person = cs.getCI("Person");

		// a CodeList is found in the whole code system
		assertSame(person, cs.getCL("Nested").getParent());
		// link: the same instance, which keeps its parent
		assertSame(gender, person.getCL("Gender"));
		// The linked list still has the code system as its parent, so linking adds the same
		// instance under Person without moving it.
		assertSame(cs, gender.getParent());
		// a path of keys, indexed under the Link's own key
		assertSame(gender.getCI("M"), person.getCI("male"));
		// reference: a copy under the placeholder's key, with the placeholder's attributes and children merged in
		CodeList copy = person.getCL("Gender2");
		// For the copy: its own display comes from the placeholder, its M from the placeholder's
		// child, and its F from Gender, while Gender's own M is left unchanged.
		assertNotSame(gender, copy);
		assertEquals("Copy", copy.getDisplay());
		assertEquals("Mann", copy.getCI("M").getDisplay());
		assertEquals("Female", copy.getCI("F").getDisplay());
		assertEquals("Male", gender.getCI("M").getDisplay());
		// referenceChilds: copies of the children take the placeholder's place
		assertEquals("Male", person.getCI("M").getDisplay());
		// Person's M is a copy, and the placeholder item "codes" no longer exists once its
		// children take its place.
		assertNotSame(gender.getCI("M"), person.getCI("M"));
		assertFalse(person.ciExists("codes"));
		// a variable of the referenced item is replaced in the copy too
		assertEquals(System.getProperty("java.specification.version"), copy.getCI("F").getAttrVal("value"));
	}

	@Test
	public void keysAreUnique() throws Exception {
		// A CodeItem key must be unique only within its parent, so the first case repeats 'x'
		// under A; a CodeList key must be unique across the whole code system, so the second case
		// reuses 'L' under different items.
		try {
			load(null, "<CodeItem key='A'><CodeItem key='x'/><CodeItem key='x'/></CodeItem>");
			fail("a CodeItem key twice in one parent");
		} catch (CodeSystemUniqueAttributeConstraintViolation e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'x'"));
		}
		try {
			load(null, "<CodeItem key='A'><CodeList key='L'/></CodeItem><CodeItem key='B'><CodeList key='L'/></CodeItem>");
			fail("a CodeList key twice in one code system");
		} catch (CodeSystemUniqueAttributeConstraintViolation e) {
			assertTrue(e.getMessage(), e.getMessage().contains("'L'"));
		}
	}

	@Test
	public void languageVariantTakesDisplaysFromOnDemandLanguageList() throws Exception {
		String xml = "<CodeList key='Gender'><CodeItem key='M' display='Male'/></CodeList>"
				+ "<Language key='LANG_DE' onDemand='true'><CodeItem key='M' display='Maennlich'/></Language>";
		SpiritCodeSystem cs = load(null, xml);
		assertTrue(cs.clExists("LANG_DE"));
		assertFalse(cs.clIsLoaded("LANG_DE"));
		assertEquals("Maennlich", cs.getCL("LANG_DE").getCI("M").getDisplay());

		// With "DE", the display of Gender's M is taken from the item with the same key M in
		// LANG_DE.
		SpiritCodeSystem de = load("DE", xml);
		assertEquals("Maennlich", de.getCL("Gender").getCI("M").getDisplay());
		assertEquals("DE", de.getLanguage());
	}
}
