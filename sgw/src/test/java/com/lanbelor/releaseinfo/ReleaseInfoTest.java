/*
 * Captures what AppReleaseInfo.main prints with -t by swapping System.out for a UTF-8 buffer. It
 * restores the original stream in finally even if main throws, then checks the project, version,
 * build number and company lines.
 */
package com.lanbelor.releaseinfo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ReleaseInfoTest {

	@Test
	public void textOutputNamesProjectVersionBuildAndCompany() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			sgw.AppReleaseInfo.main(new String[] { "-t" });
		} finally {
			System.setOut(old);
		}
		String text = out.toString("UTF-8");
		assertTrue(text, text.contains("Project: SGW"));
		assertTrue(text, text.contains("Version: TS-4.0.0-SNAPSHOT"));
		assertTrue(text, text.contains("BuildNumber: 866"));
		assertTrue(text, text.contains("Company: Acme Imaging Ltd."));
	}
}
