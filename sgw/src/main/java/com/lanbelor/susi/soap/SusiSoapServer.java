package com.lanbelor.susi.soap;

import java.io.IOException;
import java.util.Enumeration;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.http.SusiHttpTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;

/**<pre>
 * the HTTP server of the SOAP services (embedded Jetty): every POST to 'path' is a SOAP request (SOAP 1.1 or 1.2,
 * simple or multipart). Its SOAP action (WS-Addressing Action header, else the action of the content type or the
 * SOAPAction HTTP header) selects the child SusiSoapService with a transaction for it, which runs the request.
 * The response of the transaction is returned, any error as SOAP fault.
 *  port  the HTTP port (mandatory, 0: any free port, see {@link #port()})
 *  host  the address to bind (default: all)
 *  path  the servlet path (default "/*")
 * </pre>
 */
public class SusiSoapServer extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	private static final Pattern CT_ACTION = Pattern.compile("action\\s*=\\s*\"?([^\";]+)\"?");

	private transient Server jetty;
	private transient ServerConnector connector;

	@Override
	protected void serviceStart(STL stl) throws Throwable {
		jetty = new Server();
		connector = new ServerConnector(jetty);
		connector.setPort(getAttrValIntNotNull("port"));
		connector.setHost(getAttrVal("host", null));
		jetty.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/");
		ctx.addServlet(new ServletHolder(new SoapServlet()), getAttrVal("path", "/*"));
		jetty.setHandler(ctx);
		jetty.start();
		stl.info(buildCfgHierarchyInfo() + " listens on port " + port());
	}

	@Override
	protected void serviceStop(STL stl) throws Throwable {
		if (jetty != null) jetty.stop();
		jetty = null;
	}

	/** the port listened on */
	public int port() {
		return connector == null ? -1 : connector.getLocalPort();
	}

	/** the WS-Addressing MessageID of the message, else a new "urn:uuid:" id */
	public String getSoapMsgId(SOAPMessage msg, QuareTec stl) {
		String id = null;
		try {
			id = headerText(msg, "MessageID");
		} catch (SOAPException e) {
			stl.warn("unable to read the MessageID :" + e.getMessage());
		}
		if (id == null) {
			id = "urn:uuid:" + UUID.randomUUID();
			if (stl.shouldLog().debug()) stl.debug("request without MessageID, use :" + id);
		}
		return id;
	}

	/** the text of the first header element with the local name or null */
	private static String headerText(SOAPMessage msg, String localName) throws SOAPException {
		SOAPHeader h = msg.getSOAPHeader();
		if (h == null) return null;
		for (Node n = h.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName())) return n.getTextContent().trim();
		return null;
	}

	/** the SOAP action of the request: WS-Addressing Action header, content type parameter action, SOAPAction header */
	protected String soapAction(SOAPMessage msg, HttpServletRequest rq) throws SOAPException {
		String action = headerText(msg, "Action");
		if (action == null && rq.getContentType() != null) {
			Matcher m = CT_ACTION.matcher(rq.getContentType());
			if (m.find()) action = m.group(1);
		}
		if (action == null && rq.getHeader("SOAPAction") != null)
			action = rq.getHeader("SOAPAction").replace("\"", "").trim();
		return action;
	}

	/** the child SOAP service with a transaction for the action */
	protected SusiSoapService serviceForAction(String action) throws SException {
		for (SusiService s : childServices())
			if (s instanceof SusiSoapService && ((SusiSoapService) s).hasTransaction(action))
				return (SusiSoapService) s;
		throw new SException(SExceptionInfo.NoTransactionFound, "SOAP action '" + action + "'", buildCfgHierarchyInfo());
	}

	/** runs one HTTP request */
	protected void process(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
		STL stl = logFac().create();
		SusiSoapService service = null;
		String soapVersion = rq.getContentType() != null && rq.getContentType().contains("application/soap+xml")
				? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
		try {
			MimeHeaders headers = new MimeHeaders();
			for (Enumeration<String> e = rq.getHeaderNames(); e.hasMoreElements();) {
				String name = e.nextElement();
				for (Enumeration<String> v = rq.getHeaders(name); v.hasMoreElements();)
					headers.addHeader(name, v.nextElement());
			}
			SOAPMessage msg;
			String action;
			try {
				msg = MessageFactory.newInstance(SOAPConstants.DYNAMIC_SOAP_PROTOCOL).createMessage(headers, rq.getInputStream());
				soapVersion = SOAPConstants.URI_NS_SOAP_1_2_ENVELOPE.equals(msg.getSOAPPart().getEnvelope().getNamespaceURI())
						? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL;
				action = soapAction(msg, rq);
			} catch (SOAPException e) {
				throw new SException(SExceptionInfoSoap.UnableToProcessSoapRq, e.getMessage(), buildCfgHierarchyInfo(), e);
			}
			stl.info("received SOAP request '" + action + "' from " + rq.getRemoteAddr());
			service = serviceForAction(action);
			stl.commit();
			stl = service.logFac().create();
			SusiSoapTransactionData data = new SusiSoapTransactionData(soapVersion, SusiHttpTransactionData.SusiSoapSyncAsync.SYNC, rq, rsp,
					action, null, msg, getSoapMsgId(msg, (QuareTec) stl));
			stl.addIndexIDs(data.msgId());
			service.process(data, stl);
			if (data.soapRspMessage() == null)
				throw new SException(SExceptionInfoSoap.SOAPMessageIsNull, "no response created for '" + action + "'", service.buildCfgHierarchyInfo());
			write(data.soapRspMessage(), data.forceRspSaveChanges(), rsp);
		} catch (SException e) {
			e.log(stl);
			writeFault(service, e, soapVersion, rsp, stl);
		} catch (Throwable t) {
			stl.error("unable to process the SOAP request", t);
			writeFault(service, new SException(SExceptionInfo.UnexpectedError, t.toString(), buildCfgHierarchyInfo(), t), soapVersion, rsp, stl);
		} finally {
			stl.commit();
		}
	}

	/** the fault with the default externalable info of the service (without service: of this server) */
	private void writeFault(SusiSoapService service, SException e, String soapVersion, HttpServletResponse rsp, STL stl) throws IOException {
		try {
			SExceptionInfo dflt = (service != null ? service : this).getDefaultExternalableException();
			write(SusiSoapService.createSoapFault(e, dflt, soapVersion), false, rsp);
		} catch (SOAPException x) {
			stl.error("unable to write the SOAP fault", x);
			rsp.sendError(500);
		}
	}

	/** a fault gets status 400 (SOAP 1.2 Sender fault) or 500 */
	private static void write(SOAPMessage msg, boolean saveChanges, HttpServletResponse rsp) throws SOAPException, IOException {
		if (saveChanges || msg.saveRequired()) msg.saveChanges();
		int status = 200;
		if (msg.getSOAPBody().hasFault())
			status = SOAPConstants.SOAP_SENDER_FAULT.equals(msg.getSOAPBody().getFault().getFaultCodeAsQName()) ? 400 : 500;
		rsp.setStatus(status);
		String[] ct = msg.getMimeHeaders().getHeader("Content-Type");
		if (ct != null && ct.length > 0) rsp.setContentType(ct[0]);
		msg.writeTo(rsp.getOutputStream());
	}

	private class SoapServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost(HttpServletRequest rq, HttpServletResponse rsp) throws IOException {
			process(rq, rsp);
		}
	}
}
