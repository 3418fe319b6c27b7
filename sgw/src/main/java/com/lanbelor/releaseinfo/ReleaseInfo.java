/*
 * Abstract source of build data that concrete subclasses fill in, with a nested viewer. The viewer
 * creates a given release-info class by reflection and calls one getter per name in FIELDS,
 * keeping the results in that order. It then prints them or shows them in a Swing table.
 */
package com.lanbelor.releaseinfo;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

/**
 * Build data of one part of the program. Each part's AppReleaseInfo extends this class and
 * shows itself through the nested {@link JReleaseInfoViewer}.
 */
public abstract class ReleaseInfo {

	public abstract Date getBuildDate();

	public abstract String getProject();

	public abstract String getBuildTimeStamp();

	public abstract String getCopyright();

	public abstract String getMail();

	public abstract String getVersion();

	public abstract String getCompany();

	public abstract String getBuildHost();

	public abstract String getBuildNumber();

	public abstract String getHome();

	/**
	 * The only getter with a default; its null shows as an empty value in text mode.
	 */
	public String getBuildRevision() {
		return null;
	}

	/**
	 * Shows the release data of a ReleaseInfo class as text or in a window.
	 */
	public static class JReleaseInfoViewer {

		/**
		 * Each name must match a public no-argument get method (get plus the name), or the viewer
		 * constructor throws NoSuchMethodException; this order is also the display order.
		 */
		private static final String[] FIELDS = { "Project", "Version", "BuildNumber", "BuildRevision", "BuildDate",
				"BuildTimeStamp", "BuildHost", "Company", "Copyright", "Mail", "Home" };

		private final Map<String, Object> values = new LinkedHashMap<>();

		public JReleaseInfoViewer(Class<?> releaseInfoClass) throws Exception {
			// The class must be concrete and have an accessible no-argument constructor, or
			// reflection throws here.
			Object info = releaseInfoClass.getDeclaredConstructor().newInstance();
			for (String field : FIELDS) {
				Method getter = releaseInfoClass.getMethod("get" + field);
				values.put(field, getter.invoke(info));
			}
		}

		public void showText() {
			for (Map.Entry<String, Object> e : values.entrySet()) {
				System.out.println(e.getKey() + ": " + (e.getValue() == null ? "" : e.getValue()));
			}
		}

		public void showInfo() {
			// A headless JVM cannot open a JFrame, so the values go to standard output instead.
			if (GraphicsEnvironment.isHeadless()) {
				showText();
				return;
			}
			Object[][] rows = new Object[values.size()][];
			int i = 0;
			for (Map.Entry<String, Object> e : values.entrySet()) {
				rows[i++] = new Object[] { e.getKey(), e.getValue() };
			}
			JFrame frame = new JFrame("Release info: " + values.get("Project"));
			// Closing the window disposes it without exiting the JVM.
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.add(new JScrollPane(new JTable(rows, new Object[] { "Field", "Value" })));
			frame.setSize(480, 260);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		}
	}
}
