package com.lanbelor.susi.hl7.v2.srv.transaction;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.app.DefaultApplication;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.model.AbstractPrimitive;
import ca.uhn.hl7v2.model.AbstractSegment;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.parser.GenericParser;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.resource.PatIDList;
import com.lanbelor.susi.core.resource.PatIDListImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionDataImpl;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.llp.CharsetMapper;
import com.lanbelor.susi.hl7.v2.llp.LLPUtil;
import com.lanbelor.susi.hl7.v2.llp.TmedLLPReader;
import com.lanbelor.susi.hl7.v2.llp.TmedLLPWriter;
import com.lanbelor.susi.hl7.v2.llp.TmedLowerLayerProtocol;
import com.lanbelor.susi.hl7.v2.srv.V2NettyBaseHandler;
import com.lanbelor.susi.hl7.v2.util.Hl7V2MsgIDGenerator;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentResponse;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentServerRequest;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLTag;
import com.lanbelor.translog.log.obj.StringValueNotAnalysed;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

public class V2TransactionData extends SusiTransactionDataImpl {

	private GenericParser parser = new GenericParser();

	private TmedLowerLayerProtocol llp = null;

	private ByteArrayOutputStream rqMsgByteStream = null;

	private STL stl = null;

	private Message rqMsg = null;

	private Message rspMsg = null;

	private String rqMsgType = null;

	private String rqRecApp = null;

	private String rqRecFac = null;

	private String rqSndApp = null;

	private String rqSndFac = null;

	private String rqMsgID = null;

	private Terser rqTerser = null;

	private String rqRemoteAddress = null;

	private String rqMsgStr = null;

	private V2NettyBaseHandler handler = null;

	private boolean ignoreMissingStartByte = false;

	private boolean rqParsed = false;

	private PatIDList rqMsgPIDs = null;

	private PatIDList rqMsgMRGs = null;

	public V2TransactionData(STL stl, Channel c, V2NettyBaseHandler handler) {
		this.stl = stl;
		llp = new TmedLowerLayerProtocol(stl);
		this.handler = handler;
		rqRemoteAddress = ((InetSocketAddress) c.remoteAddress()).getAddress().getHostAddress() + "";
		if (stl.shouldLog().debug())
			stl.debug("new NettyHl7V2Message initialized - LLp & parser");
		ignoreMissingStartByte = handler.server().getAttrValBool("ignoreMissingStartByte", false);
	}

	/**
	 * For successively adding the data received from the channel to the request message.
	 * @return true -> request message complete; false -> more message data missing
	 */
	public boolean addRqMsgBuffer(ByteBuf msg) throws SException {
		stl.debug("received ByteBuf from channel of size :" + msg.capacity());
		if (rqMsgByteStream == null) {
			// for the first chunk of received data
			stl.info("<---> HL7V2Transaction <---> from " + rqRemoteAddress + " to :" + handler.server().buildCfgHierarchyInfo());
			stl.startPart(this.getClass(), "readChannelStream");
			rqMsgByteStream = new ByteArrayOutputStream();
			if (!ignoreMissingStartByte && msg.getByte(0) != ((byte) 0x0b)) { // Start of message
				String error = "Message violates the minimal lower layer protocol: no start of message indicator (\\u000b) received. Byte received:";
				error += Integer.toString(msg.getByte(0) & 0xFF, 16).toUpperCase();
				throw new SException(SExceptionInfoMelsaTix.NoMessageStartReceived, error, handler.server().buildCfgHierarchyInfo());
			}
			else if (!ignoreMissingStartByte && stl.shouldLog().trace())
				stl.trace("first buffer received - start byte is correct !");
			else if (ignoreMissingStartByte && stl.shouldLog().trace())
				stl.trace("first buffer received - ignoreMissingStartByte is true !");
		}
		byte[] buffer = new byte[msg.readableBytes()];
		msg.readBytes(buffer);
		try {
			rqMsgByteStream.write(buffer);
		}
		catch (IOException e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToWriteToOutputStream, e.getMessage(), handler.server().buildCfgHierarchyInfo());
		}
		// check if there is a message termination yet...
		// look the last 10 characters, hopefully this carries all termination..
		msg.resetReaderIndex();
		byte[] data = rqMsgByteStream.toByteArray();
		int cap = data.length;
		int read = 10;
		if (cap < 10)
			read = cap;
		for (int i = cap - read; i < cap; i++) {
			if (data[i] == ((byte) 0x1c)) {
				// we found the termination start byte
				i++;
				if (i >= cap) {
					// the terminator is the last byte received so far - the return character may follow in the next buffer
					break;
				}
				if (data[i] == ((byte) 0x0d)) {
					stl.debug("correct message END and RETURN found  - received request message transfer completed");
					stl.stopActPart();
					return true;
				}
				else
					throw new SException(SExceptionInfoMelsaTix.MessageNotTerminatedWithReturn, "Message violates the minimal lower protocol: found message terminator as last character - missing return character", handler.server().buildCfgHierarchyInfo());
			}
		}
		if (stl.shouldLog().trace())
			stl.trace("message is NOT complete - wait for more input .....");
		// not complete yet
		return false;
	}

	/**
	 * Parse the request message collected with addRqMsgBuffer to a HAPI message.
	 */
	public Message parse() throws SException {
		stl.startPart(this.getClass(), "parseRequest");
		try {
			byte[] data = rqMsgByteStream.toByteArray();
			if (stl.shouldLog().debug())
				stl.debug("parse received NIO ChannelBuffers to HAPI message");
			try {
				rqMsgStr = ((TmedLLPReader) llp.getReader(new ByteArrayInputStream(data))).getMessage();
				stl.trace("received message from TmedLLPReader");
				rqMsgByteStream = null;
				rqMsg = parser.parse(rqMsgStr);
				stl.trace("parsed message with GenericParser");
				STLHL7V2Content c = new STLHL7V2ContentServerRequest(rqMsg, "ReceivedMessage");
				c.setErrorCallBackContent(true);
				stl.debug(c);
				rqTerser = new Terser(rqMsg);
				rqMsgType = rqTerser.get("/MSH-9-1") + "_" + rqTerser.get("/MSH-9-2");
				rqSndApp = rqTerser.get("/MSH-3-1");
				rqSndFac = rqTerser.get("/MSH-4-1");
				rqRecApp = rqTerser.get("/MSH-5-1");
				rqRecFac = rqTerser.get("/MSH-6-1");
				rqMsgID = rqTerser.get("/MSH-10-1");
				stl.addIndexIDs(rqMsgID);
				stl.addIndexIDs(rqMsgType);
				stl.addIndexIDs(rqSndApp);
				stl.addIndexIDs(rqSndFac);
				stl.addIndexIDs(rqRecApp);
				stl.addIndexIDs(rqRecFac);
				stl.info("messageType:" + rqMsgType + ", sndApp :" + rqSndApp + ", sndFac :" + rqSndFac + ", recApp :" + rqRecApp + ", recFac :" + rqRecFac + ", messageID :" + rqMsgID);
				stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2MsgType, rqMsgType));
				stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2SndApp, rqSndApp));
				stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2SndFac, rqSndFac));
				stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2RecApp, rqRecApp));
				stl.addValue(new StringValueNotAnalysed(STLTag.TAG_HV2RecFac, rqRecFac));
				rqParsed = true;
			}
			catch (LLPException | HL7Exception e) {
				if (rqMsgStr == null) {
					rqMsgStr = new String(data);
				}
				String msh;
				try {
					msh = LLPUtil.retrieveMSHFromHL7(data, stl);
				}
				catch (LLPException e1) {
					stl.error(e1);
					throw new SException(SExceptionInfoMelsaTix.UnableToParseToHapiMessage, "(RQ) => " + e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
				}
				String[] elems = LLPUtil.split(msh, String.valueOf(msh.charAt(3)));
				if (elems.length > 10) {
					rqMsgID = elems[9];
				}
				stl.error("parsed message - sndApp :" + rqSndApp + ", sndFac :" + rqSndFac + ", recApp :" + rqRecApp + ", recFac :" + rqRecFac + ", message parsed failed for messageID :" + rqMsgID);
				throw new SException(SExceptionInfoMelsaTix.UnableToParseToHapiMessage, "(RQ) => " + e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			}
		}
		finally {
			stl.stopActPart();
		}
		return rqMsg;
	}

	/**
	 * Set the request message in HAPI representation (Message).
	 * Can be used for HL7 V2 Client programs.
	 */
	public void rqMsg(Message rqMsg) throws SException {
		try {
			rqMsgStr = parser().encode(rqMsg);
		}
		catch (HL7Exception e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToEncodeFromHapiMessage, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
		this.rqMsg = rqMsg;
		this.rqTerser = new Terser(rqMsg);
	}

	/**
	 * Set the request message in String representation.
	 * Can be used for HL7 V2 Client programs.
	 */
	public void rqMsg(String inMsg) throws SException {
		if (rqMsg != null) {
			throw new SException(SExceptionInfoMelsaTix.HapiMessageAlreadyCreated, "you should only use this method before the string buffer is parsed to a hapi message");
		}
		rqMsgStr = inMsg;
	}

	public Message makeACK() throws SException {
		stl.startPart(this.getClass(), "makeACK");
		try {
			if (rqMsg == null)
				throw new Exception("unable to makeACK input Message is NULL");
			Segment msh = (Segment) rqMsg.get("MSH");
			Message msg = DefaultApplication.makeACK(msh);
			Terser terserOUT = new Terser(msg);
			terserOUT.set("/MSA-2", rqMsgID);
			terserOUT.set("/MSH-3", rqRecApp);
			terserOUT.set("/MSH-4", rqRecFac);
			terserOUT.set("/MSH-5", rqSndApp);
			terserOUT.set("/MSH-6", rqSndFac);
			// an OMI_O23 request is answered with ORI_O24, all others with ACK
			if (rqMsgType.equals("OMI_O23")) {
				stl.debug("having OMI_O23 - respond with ORI_O24");
				terserOUT.set("/MSH-9-1", "ORI");
				terserOUT.set("/MSH-9-2", "O24");
				terserOUT.set("/MSH-9-3", "ORI_O24");
			} else {
				terserOUT.set("/MSH-9-2", rqTerser.get("/MSH-9-2"));
				terserOUT.set("/MSH-9-3", "ACK");
			}
			terserOUT.set("/MSH-10", Hl7V2MsgIDGenerator.instance().createNewMsgID());
			String version = rqTerser.get("/MSH-12-1");
			if (version != null && version.startsWith("2.6")) {
				terserOUT.set("/MSH-15", "NE");
				terserOUT.set("/MSH-16", "NE");
				CodeObject cm = handler.server().getCI("MessageTrigger2ProfileIdentifierMapping");
				if (cm != null) {
					String trigger = rqTerser.get("/MSH-9-2");
					CodeObject profileId = cm.getCI(trigger);
					if (profileId != null)
						terserOUT.set("/MSH-21", profileId.getValue());
					else
						stl.warn("Hl7V2NettyMessage makeACK - received version 2.6 but NO MessageTrigger2ProfileIdentifierMapping found for trigger '" + trigger + "'");
				}
				else
					stl.warn("Hl7V2NettyMessage makeACK - received version 2.6 but NO MessageTrigger2ProfileIdentifierMapping codeMap found");
			}
			int charsetCount = msh.getField(18).length;
			if (charsetCount == 0) {
				terserOUT.set("/MSH-18(0)", CharsetMapper.java2hl7(SSysCfgImpl.instance().getEncoding()));
				if (SSysCfgImpl.instance().getHL7AlternateEncoding() != null)
					terserOUT.set("/MSH-18(1)", CharsetMapper.java2hl7(SSysCfgImpl.instance().getHL7AlternateEncoding()));
			}
			else {
				for (int k = 0; k < charsetCount; k++)
					terserOUT.set("/MSH-18(" + k + ")", Terser.get(msh, 18, k, 1, 1));
			}
			terserOUT.set("/MSH-20", Terser.get(msh, 20, 0, 1, 1));
			return msg;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToCreateResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
		finally {
			stl.stopActPart();
		}
	}

	public Message makeUnparsedACK() throws SException {
		String MSH = "MSH|^~\\&||||||||" + rqMsgID + "|P|2.3||||||||";
		try {
			return DefaultApplication.makeACK(parser.getCriticalResponseData(MSH));
		}
		catch (HL7Exception | IOException e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToCreateResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Create a new 'Everything G00D ACK' message and set this message as response.
	 */
	public void setSuccessRsp() throws SException {
		try {
			rspMsg(makeACK());
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToCreateSuccessACK, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
	}

	public void writeRspMsg() throws SException {
		if (rspMsg != null)
			writeRsp(handler.channel(), rspMsg, false);
		else
			throw new SException(SExceptionInfoMelsaTix.ResponseMessageIsNull, handler.server().buildCfgHierarchyInfo());
	}

	/**
	 * Creates new msg id for RQ message, sets it in the MSH.10.1 and returns it
	 */
	public String rqMsgSetNewMessageID() throws SException {
		try {
			String messageID = Hl7V2MsgIDGenerator.instance().createNewMsgID();
			rqMsgTerser().set("/MSH-10-1", messageID);
			return messageID;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToSetNewMsgID, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
	}

	public void writeRsp(Channel c, Message rsp, boolean isError) throws SException {
		stl.startPart(this.getClass(), "writeResponse");
		try {
			if (isError || stl.shouldLog().debugContent()) {
				STLHL7V2Content content = new STLHL7V2ContentResponse(rsp, "ResponseMessage");
				content.setErrorCallBackContent(true);
				if (isError)
					stl.error(content);
				else
					stl.debug(content);
			}
			// Make sure the MSA.2.1 value matches the message ID of the received request
			Segment msa = (Segment) rsp.get("MSA");
			Terser.set(msa, 2, 0, 1, 1, rqMsgID);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TmedLLPWriter writer = (TmedLLPWriter) llp().getWriter(out);
			String str = parser().encode(rsp);
			writer.write(str);
			byte[] outb = out.toByteArray();
			// add an extra three bytes for the message start and termination
			ByteBuf cb = Unpooled.buffer(outb.length + 3);
			cb.writeByte((byte) 0x0b);
			cb.writeBytes(outb);
			cb.writeByte((byte) 0x1c); // end of block
			cb.writeByte((byte) 0x0d); // carriage return
			c.write(cb);
			c.flush();
			stl.debug("wroteRsp HAPI message to NIO ChannelBuffer and Channel");
		}
		catch (Throwable e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToWriteResponse, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
		}
		finally {
			stl.stopActPart();
		}
	}

	/**
	 * Returns the request message in HAPI representation.
	 * If nothing has been parsed or set before, this method will return null.
	 */
	public Message rqMsg() {
		return rqMsg;
	}

	public String rqMsgStr() {
		return rqMsgStr;
	}

	public byte[] rqMsgBytes() {
		return rqMsgStr.getBytes();
	}

	public byte[] rqMsgBytesSerialized() throws IOException, LLPException, HL7Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		llp.getWriter(out).writeMessage(parser.encode(rqMsg));
		return out.toByteArray();
	}

	public GenericParser parser() {
		return parser;
	}

	public String encode(Message msg) throws HL7Exception {
		return parser.encode(msg);
	}

	public TmedLowerLayerProtocol llp() {
		return llp;
	}

	public String rqRemoteAddress() {
		return rqRemoteAddress;
	}

	public String rqMsgType() {
		return rqMsgType;
	}

	public String rqRecApp() {
		return rqRecApp;
	}

	public String rqRecFac() {
		return rqRecFac;
	}

	public String rqSndApp() {
		return rqSndApp;
	}

	public String rqSndFac() {
		return rqSndFac;
	}

	public String rqMsgID() {
		return rqMsgID;
	}

	public Terser rqMsgTerser() {
		return rqTerser;
	}

	public STL stl() {
		return stl;
	}

	public V2NettyBaseHandler nettyBaseHandler() {
		return handler;
	}

	public boolean rqParsed() {
		return rqParsed;
	}

	public ByteArrayOutputStream rqMsgByteStream() {
		return rqMsgByteStream;
	}

	public void rqMsgByteStream(ByteArrayOutputStream stream) {
		this.rqMsgByteStream = stream;
	}

	/**
	 * Set the response message using a string representation of the HL7 message.
	 */
	public void rspMsg(String outMsg) throws SException {
		stl.startPart(this.getClass(), "parseResponse");
		try {
			rspMsg(parser.parse(outMsg));
		}
		catch (HL7Exception e) {
			throw new SException(SExceptionInfoMelsaTix.UnableToParseToHapiMessage, "(RSP) =>" + e.getMessage(), handler.server().buildCfgHierarchyInfo());
		}
		finally {
			stl.stopActPart();
		}
	}

	/**
	 * Set the response message as HAPI Message object.
	 */
	public void rspMsg(Message outMsg) {
		this.rspMsg = outMsg;
	}

	public Message rspMsg() {
		return rspMsg;
	}

	public void handleError(Throwable t, SusiService service) throws SException {
		handler.handleException(t, service);
	}

	public PatIDList rqMsgMRGs() throws SException {
		if (rqMsgMRGs == null) {
			rqMsgMRGs = new PatIDListImpl();
			// retrieve the  message data into easy to use structures
			V2ValueValidatorCache segFinder = new V2ValueValidatorCache(rqMsg());
			Segment seq;
			try {
				seq = segFinder.segment("MRG");
			}
			catch (HL7Exception e) {
				throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			}
			int rep, i;
			try {
				rep = seq.getField(1).length;
			}
			catch (HL7Exception e) {
				throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			}
			for (i = 0; i < rep; i++) {
				try {
					rqMsgMRGs.add(new PatIdImpl(Terser.get(seq, 1, i, 1, 1), Terser.get(seq, 1, i, 4, 2), Terser.get(seq, 1, i, 4, 3), Terser.get(seq, 1, i, 4, 1), Terser.get(seq, 1, i, 5, 1)));
				}
				catch (HL7Exception e) {
					throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
				}
			}
		}
		return rqMsgMRGs;
	}

	public PatIDList rqMsgPIDs() throws SException {
		if (rqMsgPIDs == null) {
			rqMsgPIDs = new PatIDListImpl();
			// retrieve the  message data into easy to use structures
			V2ValueValidatorCache segFinder = new V2ValueValidatorCache(rqMsg());
			Segment seq;
			try {
				seq = segFinder.segment("PID");
			}
			catch (HL7Exception e) {
				throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			}
			int rep, i;
			try {
				rep = seq.getField(3).length;
			}
			catch (HL7Exception e) {
				throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
			}
			for (i = 0; i < rep; i++) {
				try {
					rqMsgPIDs.add(new PatIdImpl(Terser.get(seq, 3, i, 1, 1), Terser.get(seq, 3, i, 4, 2), Terser.get(seq, 3, i, 4, 3), Terser.get(seq, 3, i, 4, 1), Terser.get(seq, 3, i, 5, 1)));
				}
				catch (HL7Exception e) {
					throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo(), e);
				}
			}
		}
		return rqMsgPIDs;
	}

	/**
	 * Check the response message for being an ACK message with status AA.
	 * Unless returnBoolen is true, a missing or failed response throws an exception.
	 * @return true -> ACK is AA, false -> ACK was not AA (only if returnBoolen is true)
	 */
	public boolean checkResponse(boolean returnBoolen) throws SException {
		try {
			stl.startPart(this.getClass(), "checkResponse");
			if (rspMsg() == null) {
				if (returnBoolen) {
					stl.warn("checkResponse - rsp message is null");
					return false;
				}
				else
					throw new SException(SExceptionInfoVeldaVio.RiquiredRspIsNull, handler.server().buildCfgHierarchyInfo() + "/checkResponse");
			}
			AbstractPrimitive m = (AbstractPrimitive) ((AbstractSegment) rspMsg().get("MSA")).getField(1, 0);
			stl.debug(" received ACK-Status: " + m.getValue());
			if (m.getValue().equals("AA")) {
				stl.info("is 'AA' -> success !");
				return true;
			}
			else {
				stl.warn("is NOT 'AA' -> failed !, rsp Value :" + m.getValue());
				Segment seg = (Segment) rspMsg().get("ERR");
				String errMsg = null;
				if (seg != null) {
					errMsg = Terser.get(seg, 8, 0, 1, 1);
				}
				if (errMsg == null) {
					Segment msa = (Segment) rspMsg().get("MSA");
					errMsg = Terser.get(msa, 3, 0, 1, 1);
				}
				stl.warn("checkResponse - no success rsp: " + errMsg);
				if (!returnBoolen)
					throw new SException(SExceptionInfoVeldaVio.ReceivedFailedResponse, m.getValue() + "/" + errMsg, handler.server().buildCfgHierarchyInfo() + "/checkResponse");
				else
					return false;
			}
		}
		catch (SException e) {
			throw e;
		}
		catch (Exception e) {
			throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser, e.getMessage(), handler.server().buildCfgHierarchyInfo() + "/checkResponse", e);
		}
		finally {
			stl.stopActPart();
		}
	}
}
