package com.lanbelor.junit;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the test classes: reads test data files (path relative to the working directory).
 */
public class TestTools
{
	public InputStream getInputStream(String path) throws IOException
	{
		return new FileInputStream(path);
	}

	public byte[] getBytes(InputStream in) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int len;
		while ((len = in.read(b)) != -1)
		{
			baos.write(b, 0, len);
		}
		in.close();
		return baos.toByteArray();
	}
}
