/*
 * Writes each SOAP message that a V3 client sends or receives, faults included, as UTF-8 text to
 * the transaction log at debug level. The JAX-WS runtime calls handleMessage or handleFault for
 * each message, and both delegate to log.
 */
package com.lanbelor.susi.hl7.client;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import com.lanbelor.translog.log.msg.STL;

/**
 * SOAP handler of a V3 client that logs the SOAP messages sent and received to the transaction
 * log (debug).
 */
public class QuareTecMessageContextLogCallBack implements SOAPHandler<SOAPMessageContext>
{
	private final STL stl;

	public QuareTecMessageContextLogCallBack(STL stl)
	{
		this.stl = stl;
	}

	@Override
	public boolean handleMessage(SOAPMessageContext context)
	{
		log(context);
		// Returning true lets the message continue through the handler chain.
		return true;
	}

	@Override
	public boolean handleFault(SOAPMessageContext context)
	{
		log(context);
		return true;
	}

	private void log(SOAPMessageContext context)
	{
		// Skips serialising the message when debug is off, so writeTo only runs when its output is
		// logged.
		if (!stl.shouldLog().debug())
			return;
		// A missing direction property counts as inbound.
		boolean outbound = Boolean.TRUE.equals(context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY));
		try
		{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			context.getMessage().writeTo(os);
			stl.debug((outbound ? "SOAP message sent: " : "SOAP message received: ") + os.toString("UTF-8"));
		} catch (Exception e)
		{
			// A serialisation failure only warns, and the message is still passed on.
			stl.warn("unable to log the SOAP message: " + e.getMessage());
		}
	}

	@Override
	public void close(MessageContext context)
	{
	}

	@Override
	public Set<QName> getHeaders()
	{
		return Collections.emptySet();
	}
}
