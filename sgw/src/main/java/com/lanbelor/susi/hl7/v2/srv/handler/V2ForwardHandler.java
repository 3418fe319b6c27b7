/*
 * Forwards the request HL7 v2 message to another server over a TCPE transport and checks that the
 * reply answers it. classLoaded collects the VeldaVio children. execute picks one transport, gives
 * the request a fresh message ID, and passes a TransportHandler to send. Its writeData encodes the
 * request and writes it through the LLP writer; its readData stores the LLP reply as the response
 * message. After send returns, MSA-2 of the response must equal the fresh ID, otherwise an
 * SException ends the handler.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.susi.core.filter.SusiInstanceDataFilter;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.client.VeldaVio;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentClientRequest;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentResponse;
import com.lanbelor.susi.tcpe.client.TCPETransport;
import com.lanbelor.susi.tcpe.client.TransportHandler;
import com.lanbelor.translog.log.obj.STLContentString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class V2ForwardHandler extends SusiHandlerExecutionCallBack <V2TransactionInstance> {

	private TCPETransport transport;

	/**
	 * Non-null only when more than one VeldaVio child exists. It then holds the first transport
	 * followed by it.getList(), and execute selects from it per message instead of using
	 * transport.
	 */
	private List <TCPETransport> transports = null;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		IteratorCOB<TCPETransport> it = new IteratorCOBImpl (VeldaVio.class,  handler().getChilds());
		// The first VeldaVio child is the static transport. Having none fails at load time
		// rather than per message.
		transport = it.next();
		if (transport==null) {
			throw new CodeSystemException ("NO TCPETransport found in :"+handler().buildCfgHierarchyInfo());
		}
		if (it.hasNext()) {
			transports = new ArrayList <TCPETransport> ();
			transports.add(transport);
			transports.addAll(it.getList());
		}
	}

	@Override
	public HandlerTerminationCondition execute (final V2TransactionInstance ti) throws SException {
		final TCPETransport usedTransport;
		if (transports!=null) {
			try {
				// Selection runs against the transaction data. A CodeSystemException from the
				// filter becomes UnableToSelectV2Client.
				usedTransport = (TCPETransport) new SusiInstanceDataFilter ().uniqueService(transports, ti.data(), ti.stl(), false);
				ti.stl().trace("using dynamic filtered TCPE");
			} catch (CodeSystemException e) {
				throw new SException (SExceptionInfoMelsaTix.UnableToSelectV2Client, e.getMessage(), handler().buildCfgHierarchyInfo(),e);
			}
		}
		else {
			ti.stl().trace("using static TCPE");
			usedTransport = transport;
		}
		ti.stl().info("forward message to :"+usedTransport.endpoint().toString());
		// The ID is set on the request before send, so writeData encodes it and the MSA-2 check
		// below compares against it.
		final String newMessageID = ti.data().rqMsgSetNewMessageID();
		usedTransport.send(ti.stl(), new TransportHandler () {
			public void writeData (OutputStream out) throws IOException {
				ti.stl().startPart(this.getClass(), "writeDataToStream");
				try {
					ti.stl().trace("start to write data to stream for messageID :"+newMessageID);
					STLHL7V2Content content = new STLHL7V2ContentClientRequest(ti.data().rqMsg(), "FwRequest_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
					content.setErrorCallBackContent(true);
					ti.stl().debug(content);
	                String encoded = ti.data().parser().encode(ti.data().rqMsg());
	                ti.data().llp().getWriter(out).writeMessage(encoded);
					ti.stl().trace("end writing data to stream");
					content.addSubTransactionMarker(ti.stl());
				} catch (Exception e) {
					// TransportHandler methods may only throw IOException, so any encoding or
					// logging error is wrapped.
					throw new IOException (e);
				} finally {
					ti.stl().stopActPart();
				}
			}

			public void readData (InputStream in) throws IOException {
				ti.stl().startPart(this.getClass(), "readDataFromStream");
				String rsp = null;
				try {
					ti.stl().trace("start to read data from stream for messageID :"+newMessageID);
	                rsp = ti.data().llp().getReader(in).getMessage();

	                // A null read means no reply message. It is turned into an exception so the
	                // catch block logs it and raises an IOException.
	                if (rsp==null)
	                	throw new Exception ("NO response received from :"+usedTransport.buildCfgHierarchyInfo());

	                ti.data().rspMsg(rsp);

					ti.stl().trace("end reading data from stream");

					if (ti.stl().shouldLog().debugContent()) {
						STLHL7V2Content content = new STLHL7V2ContentResponse(ti.data().rspMsg(),"FwResponse_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
						content.setErrorCallBackContent(true);
						ti.stl().debug(content);
					}
				} catch (Exception e) {
					ti.stl().error("unable to read response from server");
					// rsp is non-null only when reading succeeded and a later step, such as
					// storing or logging the response, failed. In that case the raw text is logged
					// as well.
					if (rsp!=null){

						STLContentString content = new STLContentString (rsp, "FwResponse_"+usedTransport.tcpe().host()+":"+usedTransport.tcpe().port());
						ti.stl().error(content);
					}
					throw new IOException (e);
				} finally {
					ti.stl().stopActPart();
				}
			}
        });

		String msgID;
		try {
			// Reads the acknowledged message ID from the MSA segment of the response stored by
			// readData.
			msgID = new Terser (ti.data().rspMsg()).get("/MSA-2");
		} catch (HL7Exception e) {
			throw new SException (SExceptionInfoMelsaTix.UnableToReadMsgIDFromResponse, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
		if (msgID==null) {
			throw new SException (SExceptionInfoMelsaTix.MsgIDInResponseIsNull, "response message ID should be '"+newMessageID+"' but is null", handler().buildCfgHierarchyInfo());
		}
		// For example, a fresh ID "A2" answered with "A1" ends in WrongResponseMsgID, while a
		// missing MSA-2 ends earlier in MsgIDInResponseIsNull.
		if (!msgID.equals(newMessageID)) {
			throw new SException (SExceptionInfoMelsaTix.WrongResponseMsgID, "expect '"+newMessageID+"' but but received :"+msgID, handler().buildCfgHierarchyInfo());
		}

		ti.stl().trace("received correct messageID '"+newMessageID+"' in response");

		return HandlerTerminationCondition.CONTINUE;
	}


}
