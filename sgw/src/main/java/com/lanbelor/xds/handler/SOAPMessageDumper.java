/*
 * Writes the SOAP traffic of a transaction to files in a per-day directory of the service work
 * area. In the request phase it stores the HTTP request headers and the SOAP request; in the
 * response phase it stores only the SOAP response. A timestamp prefix is created on the first call
 * for a transaction and cached in the transaction data, so the request and response files of one
 * exchange share a name prefix.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.xml.soap.SOAPMessage;

public class SOAPMessageDumper extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>{

	private static final SimpleDateFormat sdf_SSS = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	private static final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyyMMdd");
	private static final String CacheKey = "SOAPCommunicationDumper.dump";
	
	@Override
	public HandlerTerminationCondition execute(final SusiSoapSecurityTransactionInstance trans) throws SException {
		//setup
		trans.stl().debug("start to dump the SOAPMessage for action :" + trans.data().soapActionRqStr());
		Properties headers = null;
		SOAPMessage message = null;
		String dumpDir = this._createDumpDir(trans);
		String fileNamedate = (String) trans.data().getCachedObject(CacheKey);
		// The first call for this transaction creates a 17-digit millisecond timestamp, and later
		// calls reuse it. For a prefix P this pairs P_request.xml with P_response.xml.
		if (fileNamedate == null) {
			synchronized (sdf_SSS) { // SimpleDateFormat is not thread-safe
				fileNamedate = sdf_SSS.format(new Date());
			}
			trans.data().storeCachedObject(CacheKey, fileNamedate);
		}
		boolean isRequest = false;
		if (trans.isRequestPhase()) {
			HttpServletRequest req = trans.data().httpRq();
			headers = getHeaders(req);
			message = trans.data().soapRqMessage();
			isRequest = true;
		} else if (trans.isResponsePhase()) {
			trans.data().httpRsp();
			// Headers stay null in this phase, so no header file is written for a response.
			message = trans.data().soapRspMessage();
		} else {
			// Any phase other than request or response is rejected with
			// UnsupportedPhaseForHandler.
			throw new SException(SExceptionInfo.UnsupportedPhaseForHandler, trans
					.actHandlerStep().getName(), trans.transaction()
					.buildCfgHierarchyInfo());
		}

		try {
			this._dumpMessage(headers, message, fileNamedate, dumpDir, isRequest, trans.stl());
		} catch (Exception ex) {
			throw new SException(SExceptionInfo.UnexpectedError, ex.getMessage(), 
									trans.transaction().buildCfgHierarchyInfo(), ex);
		} 


		return HandlerTerminationCondition.CONTINUE;
	}

	@SuppressWarnings("unchecked")
	private Properties getHeaders(HttpServletRequest req) {
		Enumeration<String> headerNames = req.getHeaderNames();
		Properties headers = new Properties();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			// getHeader yields only the first value of a header that was sent several times.
			String headerValue = req.getHeader(headerName);
			headers.put(headerName, headerValue);
		}
		return headers;
	}

	private String _createDumpDir(SusiSoapSecurityTransactionInstance trans) {
		String dirdate;
		synchronized (sdf_ymd) {
			dirdate = sdf_ymd.format(new Date());
		}
		// The directory name is the current day in yyyyMMdd form, so all dumps of one day share a
		// folder. mkdirs creates it together with any missing parents.
		String wrkDirS = dirdate + File.separatorChar;
		File wrkDir = trans.service().wrkFileActor(wrkDirS);
		wrkDir.mkdirs();
		return wrkDir.getAbsolutePath();
	}

	private File _createFile(String path, String fname) {
		return new File(path + File.separatorChar + fname);
	}

	private void _dumpMessage(Properties headers, SOAPMessage message, String fileNamedate, String dumpDir, 
											boolean isRequest, STL log) throws Exception {				
			FileOutputStream fout = null;
			log.debug("_dumpMessage to Path:"+ dumpDir);
			try {
				// An empty header set writes no header file.
				if (headers != null && headers.size() > 0) {
					File f = this._createFile(dumpDir, fileNamedate + "_header.xml");
					fout = new FileOutputStream(f);
					headers.storeToXML(fout, "HTTP Header", "UTF-8");
					fout.close();
				}

				if (message != null) {
					File f = this._createFile(dumpDir, isRequest ? fileNamedate + "_request.xml" : fileNamedate + "_response.xml");
					fout = new FileOutputStream(f);
					message.writeTo(fout);
					fout.close();
				}
			} finally {
				// This closes the stream if writing threw before the explicit close. A failure
				// here is only logged, so it does not hide the exception from the try block.
				if(fout != null) {
					try {
						fout.close();
					} catch (Exception e) {
						log.warn(e);
					}
				}
			}
	}
}
