package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.serializer.AuditSerializer;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoATNA;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**<pre>
 * audit client of the "audits" code system (element "AuditClient"): sends each audit as a syslog message
 * (RFC 5424) to the audit repository, over UDP (RFC 5426, one datagram per message) or TCP (RFC 6587
 * octet counting: "LEN SP MSG").
 * attributes: host (localhost), port (514), protocol (UDP|TCP, UDP), appName (SGW), msgId (IHE+RFC-3881),
 * timeout (ms, 5000, TCP connect/write)
 * </pre>
 */
public class AuditClientImpl extends CI implements AuditClient {

	private static final long serialVersionUID = 1L;

	/** what to do if a "{ADM_...}" value of an audit cannot be resolved */
	public enum AuditResolverValueNotFound {
		ERROR,
		NOTICE,
		IGNORE
	}

	public enum Protocol {
		UDP,
		TCP
	}

	/** facility 10 (security/authorization) * 8 + severity 5 (notice) */
	private static final int PRI = 85;

	private String host = null;
	private int port = 514;
	private Protocol protocol = Protocol.UDP;
	private String appName = null;
	private String msgId = null;
	private int timeout = 5000;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		host = getAttrVal("host", "localhost");
		port = getAttrValInt("port", 514);
		protocol = Protocol.valueOf(getAttrVal("protocol", Protocol.UDP.name()).toUpperCase());
		appName = getAttrVal("appName", "SGW");
		msgId = getAttrVal("msgId", "IHE+RFC-3881");
		timeout = getAttrValInt("timeout", 5000);
	}

	/** the port of the audit repository */
	public int port() {
		return port;
	}

	@Override
	public void send(Audit audit, STL stl) throws SException {
		stl.startPart(getClass(), "send");
		try {
			byte[] msg = syslogMessage(AuditSerializer.serializer(audit).serialize2ByteA(audit, stl));
			if (stl.shouldLog().debug()) {
				stl.debug("send audit '" + audit.configPath() + "' (" + msg.length + " bytes) over " + protocol + " to " + host + ":" + port);
			}
			if (protocol == Protocol.TCP) {
				try (Socket socket = new Socket()) {
					socket.connect(new InetSocketAddress(host, port), timeout);
					socket.setSoTimeout(timeout);
					OutputStream out = socket.getOutputStream();
					out.write((msg.length + " ").getBytes(StandardCharsets.US_ASCII));
					out.write(msg);
					out.flush();
				}
			} else {
				try (DatagramSocket socket = new DatagramSocket()) {
					socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName(host), port));
				}
			}
		} catch (SException e) {
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoATNA.UnableToSendAudit, protocol + " " + host + ":" + port + " - " + e.getMessage(), buildCfgHierarchyInfo(), e);
		} finally {
			stl.stopActPart();
		}
	}

	/** RFC 5424: "&lt;PRI&gt;1 TIMESTAMP HOSTNAME APP-NAME PROCID MSGID - MSG" */
	byte[] syslogMessage(byte[] payload) throws Exception {
		String hostName;
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			hostName = "-";
		}
		String pid = ManagementFactory.getRuntimeMXBean().getName();
		pid = pid.indexOf('@') > 0 ? pid.substring(0, pid.indexOf('@')) : "-";
		String header = "<" + PRI + ">1 " + new DateTime(DateTimeZone.UTC).toString() + " " + hostName + " " + appName + " " + pid + " " + msgId + " - ";
		ByteArrayOutputStream out = new ByteArrayOutputStream(header.length() + payload.length);
		out.write(header.getBytes(StandardCharsets.US_ASCII));
		out.write(payload);
		return out.toByteArray();
	}
}
