package com.lanbelor.susi.security.handler;

import java.util.List;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.soap.parameter.SoapAttachment;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.susi.soap.SusiSoapTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**<pre>
 * forwards the request (body and attachments, multipart as received) to a web service endpoint and sets its
 * response as response of the transaction (a multipart response as received, else its body in a response to the
 * request); a security transaction then is in its response phase.
 * The WSE: the one a handler set (setForwardTo), else a WSE child of this handler, else the WSE with the key of
 * the attribute 'wse' (resolved hierarchically). The forwarded request carries the SOAP action of the request
 * (or the one set by setForwardTo) and the assertions delegated to the WSE.
 * </pre>
 */
public class ForwardSoapToWse extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

	private WSE wse;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		wse = handler().filter().singleChildObject(WSE.class, false);
		String key = handler().getAttrVal("wse", null);
		if (wse == null && key != null)
			wse = handler().filter().resource(key, true);
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		SusiSoapSecurityTransactionInstance sec = trans instanceof SusiSoapSecurityTransactionInstance ? (SusiSoapSecurityTransactionInstance) trans : null;
		WSE to = sec != null && sec.forwardWse() != null ? sec.forwardWse() : wse;
		if (to == null)
			throw new SException(SExceptionInfoSoap.NoForwardWse, "configure a WSE child or the attribute 'wse'", handler().buildCfgHierarchyInfo());
		String action = sec != null && sec.forwardAction() != null ? sec.forwardAction() : trans.data().soapActionRqStr();
		Element[] assertions = sec == null ? null : sec.forwardAssertions() != null ? sec.forwardAssertions() : sec.assertionElements4WSE(to);
		SOAPMessage rq = sec != null && sec.forwardMessage() != null ? sec.forwardMessage() : trans.data().soapRqMessage();
		boolean multipart = sec != null ? sec.isMultipartSoap(rq) : rq.countAttachments() > 0;

		trans.stl().info("forward '" + action + "' to " + to.url() + (multipart ? " (multipart)" : "") + " with '" + (assertions == null ? 0 : assertions.length) + "' assertions");
		SusiSoapClient client = new SusiSoapClient(to, assertions, trans.stl(), trans.data());
		List<SoapAttachment> attachments = trans.data().soapAttachements(rq, trans.stl());
		SOAPMessage rsp = client.process(SusiSoapTransactionData.bodyRootElem(rq), action, attachments, multipart).soap();

		if (rsp.countAttachments() > 0 || (sec != null && sec.isMultipartSoap(rsp)))
			trans.data().soapRspMessage(rsp);
		else
			trans.data().createSetSoapRsp(SusiSoapTransactionData.bodyRootElem(rsp), trans.stl(), null);
		if (sec != null) sec.responsePhase();
		return HandlerTerminationCondition.CONTINUE;
	}
}
