package com.lanbelor.susi.hl7.v2.srv;

import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**<pre>
 * the netty handler of one connection to a V2Server:
 * the received buffers are collected into a V2TransactionData (one per message) until the message is
 * complete, then it is parsed, the server selects and runs its transaction and the response is written
 * back on the same connection (a success ACK if no handler set a response).
 * Every error is answered with a NAK (handleException).
 * </pre>
 */
public class V2NettyBaseHandler extends ChannelInboundHandlerAdapter {

	private final V2Server server;
	private Channel channel;
	/** the message being received/processed on this connection */
	private V2TransactionData data;

	public V2NettyBaseHandler(V2Server server) {
		this.server = server;
	}

	public V2Service server() {
		return server;
	}

	public Channel channel() {
		return channel;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) throws Exception {
		channel = ctx.channel();
		server.increaseActualOpenChannels();
		super.channelActive(ctx);
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		server.decreaseActualOpenChannels();
		super.channelInactive(ctx);
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		ByteBuf buf = (ByteBuf) msg;
		try {
			if (data == null)
				data = new V2TransactionData(server.logFac().create(), ctx.channel(), this);
			boolean complete;
			try {
				complete = data.addRqMsgBuffer(buf);
			} catch (SException e) {
				// the stream is out of step with the framing: answer and close the connection
				data.handleError(e, server);
				data.stl().commit();
				data = null;
				ctx.close();
				return;
			}
			if (complete) {
				V2TransactionData message = data;
				try {
					process(message);
				} finally {
					data = null;
				}
			}
		} finally {
			buf.release();
		}
	}

	private void process(V2TransactionData message) throws SException {
		STL stl = message.stl();
		try {
			message.parse();
			server.process(message, stl);
			if (message.rspMsg() == null)
				message.setSuccessRsp();
			message.writeRspMsg();
		} catch (Throwable t) {
			message.handleError(t, server);
		} finally {
			stl.commit();
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		STL stl = data != null ? data.stl() : server.logFac().create();
		stl.error("connection " + ctx.channel().remoteAddress() + " to " + server.buildCfgHierarchyInfo() + " failed - close it", cause);
		stl.commit();
		data = null;
		ctx.close();
	}

	/**<pre>
	 * answers the actual message with a NAK: MSA-1 AR if the message could not be read or no transaction
	 * is configured for it, else AE; MSA-3 the error. Exceptions whose info may not be returned to an
	 * external caller are answered with the service's default externalable exception.
	 * </pre>
	 */
	public void handleException(Throwable t, SusiService service) throws SException {
		STL stl = data.stl();
		SException e = t instanceof SException ? (SException) t : new SException(SExceptionInfo.UnexpectedError, t.toString(), server.buildCfgHierarchyInfo(), t);
		SExceptionInfo info = e.getInfo();
		if (e != t)
			stl.error("unexpected error", t);
		stl.log(info == null ? null : info.getLevel(), "answer with NAK :" + e.getMessage());
		String text;
		if (info != null && info.getExternReturnable() == SExceptionInfo.ExternReturnable.YES)
			text = info.getCode() + " - " + info.getText() + (e.getText() == null ? "" : " : " + e.getText());
		else {
			SExceptionInfo external = service.getDefaultExternalableException();
			text = external.getCode() + " - " + external.getText();
		}
		boolean reject = !data.rqParsed() || info == SExceptionInfo.NoTransactionFound;
		Message nak = data.rqParsed() ? data.makeACK() : data.makeUnparsedACK();
		try {
			Segment msa = (Segment) nak.get("MSA");
			Terser.set(msa, 1, 0, 1, 1, reject ? "AR" : "AE");
			Terser.set(msa, 3, 0, 1, 1, text);
		} catch (Exception ex) {
			throw new SException(SExceptionInfo.UnexpectedError, "unable to create NAK :" + ex.getMessage(), server.buildCfgHierarchyInfo(), ex);
		}
		data.writeRsp(channel, nak, true);
	}
}
