package com.lanbelor.susi.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.msg.STLFac;
import com.lanbelor.translog.soap.QuareTec;

/**<pre>
 * a SOAP service of a SusiSoapServer: its SusiSoapTransaction children take the requests of their SOAP actions.
 * The transaction logs are QuareTec logs. Exceptions of a transaction are returned as SOAP fault
 * (handleExceptions throws the first one, the server writes it with {@link #createSoapFault}).
 * </pre>
 */
public class SusiSoapService extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	/** true: every transaction must configure rspAction, rspNs and rspRootElem (checked at start) */
	protected boolean actionRspNsAndRootElemRequired = false;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		logFac = new STLFac(logFac.getType(), logFac.getDevice(), logFac.getActor()) {
			@Override
			public STL create() {
				return new QuareTec(category(), null);
			}
		};
	}

	@Override
	public synchronized void start(STL stl) throws SException {
		if (actionRspNsAndRootElemRequired)
			for (SusiSoapTransaction t : transactions())
				if (t.rspAction() == null || t.rspNs() == null || t.rspRootElem() == null)
					throw new SException(SExceptionInfo.UnexpectedError, "rspAction, rspNs and rspRootElem are mandatory", t.buildCfgHierarchyInfo());
		super.start(stl);
	}

	public List<SusiSoapTransaction> transactions() {
		List<SusiSoapTransaction> l = new ArrayList<SusiSoapTransaction>();
		if (getChilds() != null)
			for (CodeObject c : getChilds())
				if (c instanceof SusiSoapTransaction) l.add((SusiSoapTransaction) c);
		return l;
	}

	/** true: a transaction of this service takes the SOAP action */
	public boolean hasTransaction(String action) {
		for (SusiSoapTransaction t : transactions())
			if (t.hasAction(action)) return true;
		return false;
	}

	/** the one transaction taking the SOAP action of the data whose filters match */
	@Override
	public CodeObject selectTransaction(SusiTransactionData data, STL stl) throws SException {
		String action = ((SusiSoapTransactionData) data).soapActionRqStr();
		List<SusiSoapTransaction> candidates = new ArrayList<SusiSoapTransaction>();
		for (SusiSoapTransaction t : transactions())
			if (t.hasAction(action)) candidates.add(t);
		List<CodeObject> matching;
		try {
			matching = new SusiInstanceDataFilter().matching(candidates, data, stl);
		} catch (CodeSystemException e) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to filter the transactions :" + e.getMessage(), buildCfgHierarchyInfo(), e);
		}
		if (matching.isEmpty())
			throw new SException(SExceptionInfo.NoTransactionFound, "SOAP action '" + action + "'", buildCfgHierarchyInfo());
		if (matching.size() > 1)
			throw new SException(SExceptionInfo.MultipleTransactionsFound, "SOAP action '" + action + "'", buildCfgHierarchyInfo());
		stl.debug("selected :" + matching.get(0).buildCfgHierarchyInfo());
		return matching.get(0);
	}

	/**
	 * the SOAP fault for the exception: an info that may not be returned is replaced by the default externalable
	 * one (of the service, see getDefaultExternalableException); a client error is a Sender (1.1: Client) fault, else
	 * a Receiver (Server) fault; a WS-Security info gives its wsse fault code (1.2: as subcode, 1.1: as faultcode)
	 */
	public static SOAPMessage createSoapFault(SException e, SExceptionInfo dflt, String soapVersion) throws SOAPException {
		SExceptionInfo info = e.getInfo();
		if (info == null || info.getExternReturnable() != SExceptionInfo.ExternReturnable.YES)
			info = dflt;
		return createSoapFault(info, soapVersion);
	}

	public static SOAPMessage createSoapFault(SExceptionInfo info, String soapVersion) throws SOAPException {
		boolean soap12 = SOAPConstants.SOAP_1_2_PROTOCOL.equals(soapVersion);
		SOAPMessage m = MessageFactory.newInstance(soap12 ? SOAPConstants.SOAP_1_2_PROTOCOL : SOAPConstants.SOAP_1_1_PROTOCOL).createMessage();
		SOAPFault f = m.getSOAPBody().addFault();
		boolean client = info.getClientServer() == SExceptionInfo.ClientServer.CLIENT;
		QName wsse = info instanceof SExceptionInfoWSSE ? ((SExceptionInfoWSSE) info).faultCode() : null;
		if (soap12) {
			f.setFaultCode(client ? SOAPConstants.SOAP_SENDER_FAULT : SOAPConstants.SOAP_RECEIVER_FAULT);
			if (wsse != null) f.appendFaultSubcode(wsse);
		} else {
			f.setFaultCode(wsse != null ? wsse : new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, client ? "Client" : "Server"));
		}
		f.setFaultString(info.toString(), Locale.ENGLISH);
		m.saveChanges();
		return m;
	}
}
