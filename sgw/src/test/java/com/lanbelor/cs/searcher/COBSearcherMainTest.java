/*
 * Each test starts COBSearcherMain with positional arguments: the configuration folder, the code
 * system name, a path of element names, an attribute filter and boolean flags. It then checks
 * stdout or stderr. In these tests a true fifth argument goes with the Attributes section and a
 * true sixth argument with the Children section.
 */
package com.lanbelor.cs.searcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * COBSearcherMain on the shipped example code system spiritCfg/Demo. It ends with System.exit, so it runs in a
 * child JVM; the output is read without its colour codes.
 */
public class COBSearcherMainTest {

	/**
	 * The command uses the java binary under java.home and the test's own classpath, so the child
	 * sees the same classes.
	 */
	private static String[] run(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), COBSearcherMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		// Output goes to files rather than pipes, so the child cannot block on a full pipe buffer
		// while the parent waits for it to exit.
		File out = File.createTempFile("searcher", ".out");
		File err = File.createTempFile("searcher", ".err");
		try {
			Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
			// The exit code is ignored; the unknown code system case is recognized only by what
			// appears on stderr.
			p.waitFor();
			// Index 0 holds stdout and index 1 holds stderr.
			return new String[] { read(out), read(err) };
		} finally {
			out.delete();
			err.delete();
		}
	}

	private static String read(File f) throws Exception {
		// The regular expression removes ANSI SGR sequences (ESC, '[', digits and semicolons, 'm')
		// before the text is matched.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replaceAll("\u001B\\[[0-9;]*m", "");
	}

	@Test
	public void printsMatchingObjectsWithAttributes() throws Exception {
		String out = run("spiritCfg", "Demo", "CodeList/CodeItem", "", "true", "false", "true")[0];
		assertTrue(out, out.contains("Result size => 5"));
		assertTrue(out, out.contains("Demo/CodeList[Gender]/CodeItem[M] => Demo.xml"));
		assertTrue(out, out.contains("display=Male"));
		assertTrue(out, out.contains("Demo/CodeList[Country]/CodeItem[AT]"));
		// The Children section does not appear when the sixth argument is false.
		assertFalse(out, out.contains("Children:"));
	}

	@Test
	public void printsChildrenWithLinkResolved() throws Exception {
		String out = run("spiritCfg", "Demo", "CodeItem", "", "false", "true")[0];
		// The exact layout is checked: a newline, then one space before "Children:", then five
		// spaces before each child path; the Link to Gender is printed as the list itself.
		assertTrue(out, out.contains("Demo/CodeItem[Patient] => Demo.xml\n Children:\n     Demo/CodeList[Gender]\n"
				+ "     Demo/CodeItem[Patient]/CodeProperty[note]"));
		assertFalse(out, out.contains("Attributes:"));
	}

	@Test
	public void pathFilterNarrowsTheResult() throws Exception {
		// display=F.* is applied as a regular expression to the display attribute, which leaves
		// only Gender's F of the five items.
		String out = run("spiritCfg", "Demo", "CodeList/CodeItem", "display=F.*", "true", "false", "true")[0];
		assertTrue(out, out.contains("Result size => 1"));
		assertTrue(out, out.contains("Demo/CodeList[Gender]/CodeItem[F]"));
	}

	@Test
	public void unknownCodeSystemEndsInCodeSystemNotExistsException() throws Exception {
		// With only three arguments, the search fails on loading, and the exception class name
		// reaches stderr before any result line.
		String[] res = run("spiritCfg", "NoSuchCodeSystem", "CodeList");
		assertTrue(res[1], res[1].contains("com.lanbelor.codesystem.exception.CodeSystemNotExistsException"));
		assertFalse(res[0], res[0].contains("Result size"));
	}
}
