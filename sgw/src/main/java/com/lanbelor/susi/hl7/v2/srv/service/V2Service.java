package com.lanbelor.susi.hl7.v2.srv.service;

import com.lanbelor.susi.core.service.SusiBaseServiceImpl;

/**<pre>
 * an HL7 v2 service: holds V2Transactions (and further V2Services); for a received message the filters
 * of its children must select exactly one of them, whose handlers are run
 * ({@link SusiBaseServiceImpl#process}). An error of the transaction is thrown by handleExceptions
 * and answered with a NAK by the V2NettyBaseHandler of the server.
 * The V2Server is the V2Service that listens on a port.
 * </pre>
 */
public class V2Service extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;
}
