package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** file system helpers */
public class FileSystemUtil {

	/** copies in to out (in is read to its end, neither is closed) */
	public static void copyInOut(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
	}

	/** adds the files of dir whose names end with suffix to files; recursive: also of its sub directories */
	public static void listFiles(File dir, String suffix, List<File> files, boolean recursive) {
		File[] list = dir.listFiles();
		if (list == null) return;
		for (File f : list) {
			if (f.isDirectory()) {
				if (recursive) listFiles(f, suffix, files, recursive);
			} else if (suffix == null || f.getName().endsWith(suffix))
				files.add(f);
		}
	}
}
