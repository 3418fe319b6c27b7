package com.lanbelor.susi.security.transaction;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.resource.endpoint.WSEImpl;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;

/**<pre>
 * a running SOAP security transaction: request phase until the request was forwarded (ForwardSoapToWse
 * calls {@link #responsePhase()}), then response phase. Holds the assertion container (data "SAMLAssertionContainer"),
 * the forward target set by a handler ({@link #setForwardTo}; data "ForwardToWse", "ForwardToUrl") and a
 * container for values of handlers (data "ValueResourceContainer").
 * </pre>
 */
public class SusiSoapSecurityTransactionInstance extends SusiSoapTransactionInstance {

	private boolean responsePhase;
	private WSE forwardWse;
	private String forwardAction;
	private Element[] forwardAssertions;
	private SOAPMessage forwardMessage;

	public SusiSoapSecurityTransactionInstance(SusiTransactionData data, SusiSoapTransaction transaction, QuareTec stl, SusiService service) throws SException {
		super(data, transaction, stl, service);
	}

	public boolean isRequestPhase() { return !responsePhase; }

	public boolean isResponsePhase() { return responsePhase; }

	/** switches to the response phase (after the forward) */
	public void responsePhase() {
		responsePhase = true;
		stl().debug("switched to response phase");
	}

	public boolean isMultiplartRequest() {
		return isMultipartSoap(data().soapRqMessage());
	}

	/** true: the message is a MIME multipart message (attachments or MTOM/XOP package) */
	public boolean isMultipartSoap(SOAPMessage msg) {
		if (msg == null) return false;
		if (msg.countAttachments() > 0) return true;
		String[] ct = msg.getMimeHeaders().getHeader("Content-Type");
		return ct != null && ct.length > 0 && ct[0].toLowerCase().startsWith("multipart/");
	}

	/** the assertion container of the transaction (created if there is none) */
	public SAMLAssertionContainer assertionContainerNN() {
		synchronized (data()) {
			SAMLAssertionContainer c = data().getCachedObject(SAMLAssertionContainer.CACHE_KEY);
			if (c == null) {
				c = new SAMLAssertionContainer();
				data().storeCachedObject(SAMLAssertionContainer.CACHE_KEY, c);
			}
			return c;
		}
	}

	/** the elements of the assertions delegated to the WSE */
	public Element[] assertionElements4WSE(WSE wse) {
		return WrappedSAMLAssertion.toElementArray(SusiSoapSecurityTransaction.assertions4WSE(wse, this));
	}

	public String logicalService() {
		return transaction().getAttrVal("logicalService", service().getKey());
	}

	public String logicalAction() {
		return transaction().getAttrVal("logicalAction", data().soapActionRqStr());
	}

	/**
	 * sets where ForwardSoapToWse sends the request
	 * @param action the SOAP action of the forwarded request, null: the one of the request
	 * @param assertions the assertions of its WS-Security header, null: the ones delegated to the WSE
	 * @param msg the message whose body and attachments are forwarded, null: the request
	 */
	public void setForwardTo(WSE wse, String action, Element[] assertions, SOAPMessage msg) {
		this.forwardWse = wse;
		this.forwardAction = action;
		this.forwardAssertions = assertions;
		this.forwardMessage = msg;
		data().storeCachedObject("ForwardToWse", wse);
		data().storeCachedObject("ForwardToUrl", wse.url());
	}

	public WSE forwardWse() { return forwardWse; }

	public String forwardAction() { return forwardAction; }

	public Element[] forwardAssertions() { return forwardAssertions; }

	public SOAPMessage forwardMessage() { return forwardMessage; }

	/** a WSE for the url with the timeouts and SSL settings of the given WSE (none: the defaults) */
	public WSE wse4Url(String url, STL stl, WSE wse) {
		if (wse != null && url.equals(wse.url())) return wse;
		if (stl.shouldLog().debug()) stl.debug("use WSE for url :" + url);
		return wse != null ? new WSEWrapped(wse, url) : new WSEImpl(url);
	}

	/** values of the handlers (e.g. for value resolvers of later handlers) */
	public Map<String, String> valueResourceContainer() {
		synchronized (data()) {
			Map<String, String> m = data().getCachedObject("ValueResourceContainer");
			if (m == null) {
				m = new HashMap<String, String>();
				data().storeCachedObject("ValueResourceContainer", m);
			}
			return m;
		}
	}

	/** the SOAP server that received the request */
	public SusiSoapServer server() {
		for (CodeObject c = (CodeObject) service(); c != null; c = c.getParent())
			if (c instanceof SusiSoapServer) return (SusiSoapServer) c;
		return null;
	}

	/** the callback of the running handler */
	public SusiHandlerExecutionCallBack<?> actHandlerStep() throws SException {
		try {
			return actHandlerExecuted() == null ? null : actHandlerExecuted().getSingletonExecutionClass();
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnableToLoadHandlerExecutionClass, e.getMessage(), location(), e);
		}
	}
}
