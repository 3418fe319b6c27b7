/*
 * Forwards an XDS SOAP request through the inherited ForwardSoapToWse handler and then inspects
 * the response. classLoaded resolves an optional custom exception info, either from an
 * Exception/Fault child of the handler configuration or from the 'exceptionInfoKey' attribute, and
 * execute uses it to rewrap SExceptions raised while forwarding. After a successful forward, XDS
 * transactions have their response checked for multipart versus simple SOAP, and the status errors
 * in the response are copied into the transaction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoBase;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.exception.SusiExceptionCOB;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.ForwardSoapToWse;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class ForwardXdsSoapToWse extends ForwardSoapToWse {
	static {
		SExceptionInfoXDS.init();
	}
	
//  Members
	private SExceptionInfoBase exceptionInfo = null;

	@Override
	public void classLoaded() throws CodeSystemException{
		super.classLoaded();

		// check exceptionInfo COB
		final SusiExceptionCOB exception = new IteratorCOBImpl<SusiExceptionCOB>(SusiExceptionCOB.class,handler().getChilds()).iterator().next();
		if (exception != null)
			exceptionInfo = exception.getInfo();


		final String exceptionInfoKey = handler().getAttrVal("exceptionInfoKey");
		// The key and the child are mutually exclusive: having both fails configuration, and so
		// does a key with no matching info. Either way the error surfaces when the class loads,
		// not during a transaction.
		if (exceptionInfoKey != null) {
			if (exceptionInfo != null)
				throw new CodeSystemUniqueAttributeConstraintViolation("you can either use an 'exceptionInfoKey' :"+exceptionInfoKey + ", or an Exception/Fault (" + exception.buildCfgHierarchyInfo() + ") child - but not both");


			exceptionInfo = SExceptionInfoBase.exceptionInfoForCode(exceptionInfoKey);
			if (exceptionInfo == null)
				throw new CodeSystemItemNotFoundException("the 'exceptionInfoKey' :"+exceptionInfoKey + ", is NOT available");
		}
	}
	
	@Override
	public HandlerTerminationCondition execute(final SusiSoapTransactionInstance trans) throws SException {
		try {
			// An SException from forwarding is rethrown with the configured info, keeping the
			// original message both as text and as the cause. With no configured info, it
			// propagates unchanged.
			super.execute(trans);
		} catch (final SException e) {
			// wrap the SException with our custom info if needed
			if (exceptionInfo != null)
				throw new SException(exceptionInfo, e.getMessage(), handler().buildCfgHierarchyInfo(),e);

			throw e;
		}


		// A transaction that is not an XdsTransactionInstance is only logged as an error, and the
		// handler still continues.
		if (trans instanceof XdsTransactionInstance){
			((XdsTransactionInstance)trans).checkMultipartVsSimpleSoap(trans.data().soapRspMessage());
			final XdsStatusParser parser = new XdsStatusParser(trans.data().soapRspBodyRootElem(), trans.stl());
			XdsHandler.addReceivedErrorsToTransaction(parser, trans);
		} else {
			trans.stl().error("Transaction not instanceof XdsTransaction - unable to checkMultipartVsSimpleSoap - use either the ForwardSoapToWse handler directly or use a XdsTransaction in the configuration");

		}

		return HandlerTerminationCondition.CONTINUE;
	}
}
