package com.lanbelor.susi.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;

/** the data of a transaction received over HTTP: the HTTP request and response of the servlet container */
public abstract class SusiHttpTransactionData extends SusiTransactionDataImpl {

	/** SYNC: the response goes back on the HTTP connection of the request */
	public enum SusiSoapSyncAsync { SYNC, ASYNC }

	private final HttpServletRequest httpRq;
	private final HttpServletResponse httpRsp;

	protected SusiHttpTransactionData(SusiSoapSyncAsync syncAsync, HttpServletRequest httpRq, HttpServletResponse httpRsp) {
		super();
		this.httpRq = httpRq;
		this.httpRsp = httpRsp;
	}

	public HttpServletRequest httpRq() {
		return httpRq;
	}

	public HttpServletResponse httpRsp() {
		return httpRsp;
	}
}
