package com.lanbelor.susi.security.handler;

import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/** base of the handlers of SOAP transactions */
public abstract class SOAPExecutionHandler<T extends SusiSoapTransactionInstance> extends SusiHandlerExecutionCallBack<T> {
}
