package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Exclusive lock on a file shared between processes; the file holds a note of who locked it.
 */
public class SFileLock {

	private final File file;
	private final String owner;
	private RandomAccessFile raf;
	private FileLock lock;

	public SFileLock(File file, String owner) {
		this.file = file;
		this.owner = owner;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Waits until the lock is free, takes it and writes the note into the file.
	 */
	public void lockFile(String note) throws IOException {
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		raf = new RandomAccessFile(file, "rw");
		try {
			lock = raf.getChannel().lock();
		} catch (IOException | RuntimeException e) {
			raf.close();
			raf = null;
			throw e;
		}
		writeFile(note.getBytes());
	}

	/**
	 * Replaces the content of the locked file.
	 */
	public void writeFile(byte[] data) throws IOException {
		if (lock == null)
			throw new IOException("file '" + file + "' is not locked by " + owner);
		FileChannel ch = raf.getChannel();
		ch.truncate(0);
		ch.write(ByteBuffer.wrap(data), 0);
	}

	public void releaseFileLock() throws IOException {
		try {
			if (lock != null)
				lock.release();
		} finally {
			lock = null;
			if (raf != null)
				raf.close();
			raf = null;
		}
	}
}
