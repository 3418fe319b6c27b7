package com.lanbelor.susi.tcpe.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the request to and reads the response from the connection opened by
 * {@link TCPETransport#send}.
 */
public interface TransportHandler {

	void writeData(OutputStream out) throws IOException;

	void readData(InputStream in) throws IOException;
}
