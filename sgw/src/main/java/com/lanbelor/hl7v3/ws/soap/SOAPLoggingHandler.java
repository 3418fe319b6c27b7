/*
 * A JAX-WS SOAP handler that, once given an output stream, writes each message it sees to that
 * stream as pretty-printed XML. Each entry is prefixed with the time and a label for outgoing,
 * incoming or fault. With no stream set, it does nothing. Both handleMessage and handleFault
 * always return true, so a logging failure never stops the message; the error is only printed.
 * Call setOutputStream before traffic starts for messages to be recorded.
 */
package com.lanbelor.hl7v3.ws.soap;

import com.lanbelor.hl7v3.util.CommandUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public final class SOAPLoggingHandler implements SOAPHandler<SOAPMessageContext> 
{
    /**
     * Destination shared by both handle methods; null, the default, turns logging off. The handler
     * writes to it but never flushes or closes it.
     */
    private OutputStream os;
    
    public SOAPLoggingHandler()
    {
        super();
    }
    
    public void setOutputStream(OutputStream os)
    {
        this.os = os;
    }
    
    public OutputStream getOutputStream()
    {
        return os;
    }

    /**
     * Returning null declares no SOAP header blocks that this handler processes.
     */
    public Set<QName> getHeaders() 
    {
        return null;
    }

    public boolean handleMessage(SOAPMessageContext smc)
    {
        try 
        {
            if(os != null)
            {
                // JAX-WS sets this to true for a message being sent and false for one received,
                // which picks the label below.
                Boolean outboundProperty = (Boolean) smc.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);
                StringBuffer buffer = new StringBuffer();
             
                if (outboundProperty) 
                    buffer.append(CommandUtils.currentTime() + " Outgoing Message:");
                else 
                    buffer.append(CommandUtils.currentTime() + " Incoming Message:");
                
                buffer.append(CommandUtils.currentTime() + serialize(smc));
                // Encoded as UTF-8, the same charset serialize uses to decode the serializer's
                // bytes.
                os.write(buffer.toString().getBytes("UTF-8"));
            }
        } 
        catch (Exception e) 
        {
            // Any failure here, including an I/O error on os, is printed and swallowed so the
            // message still goes through.
            e.printStackTrace();
        }
        
        // true tells the runtime to go on to the next handler in the chain.
        return true;
    }
    
    public boolean handleFault(SOAPMessageContext smc)
    {
        try 
        {
            if(os != null)
            {
                StringBuffer buffer = new StringBuffer();
                buffer.append(CommandUtils.currentTime() + " Fault Handling:");
                buffer.append(CommandUtils.currentTime() + serialize(smc));
                os.write(buffer.toString().getBytes("UTF-8"));
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        // Returning true lets fault processing go on along the chain.
        return true;
    }

    public void close(MessageContext messageContext) {
    }

    /**
     * Gets a DOM Load-and-Save implementation from the registry and writes the document that owns
     * the SOAP body into memory as UTF-8. It returns null when smc is null, and string
     * concatenation then appends the text "null".
     */
    private String serialize(SOAPMessageContext smc) throws Exception
    {
        String ret = null;
        
        if(smc != null)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DOMImplementationRegistry reg = DOMImplementationRegistry.newInstance();
            DOMImplementationLS impl  =   (DOMImplementationLS)reg.getDOMImplementation("LS");
            LSSerializer lsSerializer = impl.createLSSerializer();
            LSOutput output = impl.createLSOutput();
            output.setByteStream(baos);
            output.setEncoding("UTF-8");
            // Adds line breaks and indentation so the logged XML is readable.
            lsSerializer.getDomConfig().setParameter("format-pretty-print", Boolean.TRUE);
            lsSerializer.write(smc.getMessage().getSOAPBody().getOwnerDocument(), output);
            ret = new String(baos.toByteArray(), "UTF-8");
        }
        
        return ret;
    }
}
