package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTCPE;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**<pre>
 * a TCP endpoint: for each send a connection to host:port is opened, the request is written and the
 * response read by the given TransportHandler, then the connection is closed.
 *  host           [MANDATORY]
 *  port           [MANDATORY]
 *  connectTimeout [OPTIONAL - default is 5.sec] Expressions described at {@link SUtil#toMillis}
 *  readTimeout    [OPTIONAL - default is 30.sec] Expressions described at {@link SUtil#toMillis}
 * </pre>
 */
public class TCPETransport extends SusiResourceImpl {

	private static final long serialVersionUID = 1L;

	private TCPE tcpe;
	private int connectTimeout;
	private int readTimeout;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		tcpe = new TCPE(getAttrValNotNull("host"), getAttrValIntNotNull("port"));
		try {
			connectTimeout = (int) SUtil.toMillis(getAttrVal("connectTimeout", "5.sec"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to parse connectTimeout", e);
		}
		try {
			readTimeout = (int) SUtil.toMillis(getAttrVal("readTimeout", "30.sec"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to parse readTimeout", e);
		}
	}

	public TCPE tcpe() {
		return tcpe;
	}

	public InetSocketAddress endpoint() {
		return InetSocketAddress.createUnresolved(tcpe.host(), tcpe.port());
	}

	/**
	 * Opens a connection to the endpoint, lets the handler write the request and read the response,
	 * and closes the connection.
	 */
	public void send(STL stl, TransportHandler handler) throws SException {
		stl.startPart(getClass(), "send");
		try {
			stl.getActPart().setIsCommunicationPart();
			Socket socket = new Socket();
			try {
				try {
					socket.connect(new InetSocketAddress(tcpe.host(), tcpe.port()), connectTimeout);
				} catch (IOException e) {
					throw new SException(SExceptionInfoTCPE.UnableToConnect, tcpe + " => " + e.getMessage(), buildCfgHierarchyInfo(), e);
				}
				stl.debug("connected to :" + tcpe);
				try {
					socket.setSoTimeout(readTimeout);
					handler.writeData(socket.getOutputStream());
					handler.readData(socket.getInputStream());
				} catch (IOException e) {
					throw new SException(SExceptionInfoTCPE.CommunicationFailed, tcpe + " => " + e.getMessage(), buildCfgHierarchyInfo(), e);
				}
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					stl.warn("unable to close connection to :" + tcpe, e);
				}
			}
		} finally {
			stl.stopActPart();
		}
	}

	/** host and port of the endpoint */
	public static class TCPE implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private final String host;
		private final int port;

		public TCPE(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String host() {
			return host;
		}

		public int port() {
			return port;
		}

		@Override
		public String toString() {
			return host + ":" + port;
		}
	}
}
