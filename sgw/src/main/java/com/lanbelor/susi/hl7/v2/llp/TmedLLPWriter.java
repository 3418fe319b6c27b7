package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class TmedLLPWriter implements HL7Writer {

    private STL stl;
    OutputStream myOutputStream;
    
    public TmedLLPWriter( OutputStream out , STL stl) throws IOException {
        this.stl = stl;
        setOutputStream(out);
    }
    
    public synchronized void setOutputStream(java.io.OutputStream out) throws IOException
    {
    	myOutputStream = out;
    }
    
    /**
     * Writes a message to the HL7 output stream. 
     * Provides handling of protocol elements such as prefix and suffix 
     * (sometimes referred to as start and end block).
     * @param message The message to write out.
     * @throws LLPException An error occurred writing to the output stream.
     */
    public synchronized void writeMessage(String message) throws LLPException
    {
        stl.startPart(this.getClass(), "writeMessage");
        try
        {
            stl.debug("TmedLLPWriter Starting to write the message - isJPExtensionEnabled :" + SSysCfgImpl.instance().isJPExtensionEnabled());

            //take msh headers
            
            String msh = LLPUtil.retrieveMSHFromHL7(message.getBytes() , stl);

            //see if character set handling scheme is set, any encoding should exist at all and if exists just do encoding
            //otherwise if encodingScheme == null go on default from this class using fist encoding (if available or default)
            String encondingScheme = LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH(msh , stl);
	        	
            //fallback: if here we use default java encoding only.
            List<String> charsets = LLPUtil.retrieveJavaChasetFromMSH(msh , stl);
            stl.debug("TmedLLPWrite encoding Message using charsets:" +  Arrays.toString(charsets.toArray()));
            if(charsets.size() != 1 && encondingScheme != null)
            {
                byte [] bytes = EncodingHandler.encode(message,charsets,encondingScheme);

            	if(!SSysCfgImpl.instance().isJPExtensionEnabled())
                {
    	    		/* if JP support is disabled, write minimal lower layer protocol */
                    myOutputStream.write(11);
                }       

                // Use the Prefix, then the message, then the suffix.
                myOutputStream.write(bytes);
                myOutputStream.write(28);
                myOutputStream.write(13);
            
                myOutputStream.flush();
            }
            else
            {
                Charset c = Charset.forName(charsets.get(0));
                BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(myOutputStream,c));
                
            	if(!SSysCfgImpl.instance().isJPExtensionEnabled())
                {
    	    		/* if JP support is disabled, write minimal lower layer protocol */
                    // Add the prefix to the message if needed.
                    myWriter.write(11);
                }        

                // Use the Prefix, then the message, then the suffix.
                myWriter.write(message);
                myWriter.write(28);
                myWriter.write(13);
            
                myWriter.flush();
            }
            stl.debug("TmedLLPWriter Message flushed (with LLP delimiters).");
        }catch(Exception e)
        {
            LLPException eb = new LLPException(e.getMessage(),e);
            eb.setStackTrace(e.getStackTrace());
            throw eb;
        }
        finally
        {
            stl.stopActPart();
        }
    }
    
    public synchronized void write(String message) throws LLPException, IOException {
        stl.startPart(this.getClass(), "write");
        try
        {
            stl.debug("TmedLLPWriter Starting to write the message.");
            
            //first take msh headers
            String msh = LLPUtil.retrieveMSHFromHL7(message.getBytes() , stl);
            String charsetString = LLPUtil.retrieveJavaChasetFromMSH(msh , stl).get(0);
            stl.debug("TmedLLPReader encoding Message using charset:" + charsetString);

            Charset c = Charset.forName(charsetString);
            BufferedWriter myWriter = new BufferedWriter(new OutputStreamWriter(myOutputStream,c));
            
            //don't put any separator or message delimiter
            myWriter.write(message);
            myWriter.flush();
            stl.debug("TmedLLPWriter Message flushed (without LLP delimiters).");
        }catch(Exception e)
        {
            LLPException eb = new LLPException(e.getMessage(),e);
            eb.setStackTrace(e.getStackTrace());
            throw eb;
        }
        finally
        {
            stl.stopActPart();
        }
    }
    
    public synchronized void close() throws IOException {
        if (myOutputStream!=null) {
        	myOutputStream.close();
        }
    } 
}
