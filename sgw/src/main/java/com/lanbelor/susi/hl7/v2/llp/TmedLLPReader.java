package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.LowerLayerProtocol;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Arrays;
import java.util.List;

public class TmedLLPReader implements HL7Reader {
    private BufferedInputStream inputstream;
    private STL stl;
	
	public TmedLLPReader( InputStream in , STL stl) throws IOException {
	    this.stl = stl;
        setInputStream(in);
	}

	public synchronized void setInputStream(InputStream in) throws IOException {
	    inputstream = new BufferedInputStream(in);
	}

	/**
     * Reads and returns an HL7 message from the HL7 input stream.
     * Provides handling of protocol elements to return a simple
	 * string.  This operation blocks until data is available on
     * the input stream.
     *
     * @throws LLPException Thrown if this message terminated without
     *	a proper terminator.
     * @return The String version of the HL7 message from the
	 *	input stream, or null if the stream was closed.
     */

    public synchronized String getMessage() throws LLPException 
	{
	    byte c;
		String result;
		stl.startPart(this.getClass(), "readMessage");
		try
		{
			try
			{
				String msh = null;
	            ByteVector byteVector  = new ByteVector(2048);
			    String encondingScheme = null;
			    
	            boolean end_of_message = false;
	            // kept as int so that a 0xFF data byte is not taken for end of stream
	            int b = 0;
	            try {
	                    b = inputstream.read();
	            }
	            catch (SocketException e) {
	                // Socket appears to have been closed... no need to crash or
	                // (worse) generate an ACK.
	            	stl.trace("TmedLLPReader SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
	                return null;
	            }
	            catch (IOException e) {
	                // Socket appears to have been closed... no need to crash or
	                // (worse) generate an ACK.
	            	stl.trace("TmedLLPReader SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
	                return null;
	            }
	
	            stl.trace("TmedLLPReader Starting to read the byte stream.");
	
	            // end of input stream mark.
	            if (b == -1) {
	            	stl.trace("TmedLLPReader End of input stream reached.");
	                return null;
	            }
	            c = (byte) b;
	
	            LowerLayerProtocol.logCharacterReceived(c);
	
	            // if message does not start with correct character, throw exception.
	            if (c != 11){
	      	    	if(!SSysCfgImpl.instance().isJPExtensionEnabled())
	      	    	{
	      	    		/* enforce minimal lower layer protocol */
						String error = 
							"Message violates the minimal lower layer protocol: no start of message indicator " +
							"(\\u000b) " +
							"received. Byte received:" + Integer.toString((int)c & 0xFF, 16).toUpperCase(); 
						LLPException ex = new LLPException(error);
						throw ex;
	      	    	}
	      	    	else
	      	    	{
	      	    		/* if JP support is enabled, don't enforce minimal lower layer protocol */
	      	    		byteVector.addElement(c);
	      	    	}
	            }

	            // append each byte in the message onto the string.
	            while (false == end_of_message) {
	            	b = inputstream.read();
	
	                if (b == -1) {
						String error = 
							"Message violates the minimal lower protocol: message terminated without a " +
							"terminating character ((\\u001c)).";
						LLPException ex = new LLPException(error);
						throw ex;
	                }
	                c = (byte) b;
	                LowerLayerProtocol.logCharacterReceived(c);
	                if (c == 28) {
                        //hope that this is first 28: and then expect next 13
                        c = (byte) inputstream.read();
                        if(c >= 0)
                        	LowerLayerProtocol.logCharacterReceived(c);
                            
                        if (c != 13) {
                            //there is no end of message, throw exception!
    						String error = 
    							"Message violates the minimal lower protocol: message terminator not followed by " +
    							"a return character.";
    						LLPException ex = new LLPException(error);
    						throw ex;
                        }
                        //found two last characters of message, now get out of loop...
	                    end_of_message = true;
	                    stl.trace("TmedLLPReader End of stream.");
	                } else {
		                byteVector.addElement(c);
	                }                  
	            }
	            
	            //msh segment is always on the beginning
	        	msh = LLPUtil.retrieveMSHFromHL7(byteVector.getarray() , stl);

		        //see if character set handling scheme is set, any encoding should exist at all and if exists just do encoding
	        	//otherwise if encodingScheme == null go on default from this class using fist encoding (if available or default)
				encondingScheme = LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH(msh , stl);
	        	
	        	//fallback: if here we use default java encoding only.
	        	List<String> charsets = LLPUtil.retrieveJavaChasetFromMSH(msh , stl);
	        	stl.trace("TmedLLPReader decoding Message using charset:" +  Arrays.toString(charsets.toArray()));
	        	
	        	String ret = null;
	        	if(charsets.size() != 1 && encondingScheme != null)
	        	{
	            	ret = EncodingHandler.decode(byteVector.getarray(),charsets,(byte)msh.charAt(6),encondingScheme);
	        	}
	        	else
	        	{
	        		Charset charset = Charset.forName(charsets.get(0));
	        		ByteBuffer res = ByteBuffer.wrap(byteVector.getarray());
	        		
	        		CharsetDecoder decoder = charset.newDecoder();		
	        		CharBuffer cbuf = decoder.decode(res);
	        		ret = cbuf.toString();
	        	}
				stl.trace("TmedLLPReader Message decoded. length:" + ret.length());
				result = ret;
			}
			catch(Exception e)
			{
				LLPException eb = new LLPException(e.getMessage(),e);
				eb.setStackTrace(e.getStackTrace());
				throw eb;
			}
		}
		finally
		{
			stl.stopActPart();
		}
		
		return result;
	} 

	/**       
     * Reads all bytes up to the end of the input stream and returns them
     * decoded as an HL7 message. The lower layer protocol is not handled.
     * This operation blocks until data is available on the input stream.
     *
     * @throws LLPException Thrown if the data could not be read or decoded.
     * @return the string version of the HL7 message from the
	 *	input stream, or null if the stream was closed.
     */
    public synchronized String read() throws LLPException 
	{
		stl.startPart(this.getClass(), "read");
		try
		{
			return readInternal();
		}
		catch(LLPException e)
		{
			throw e;
		}
        catch(IOException e)
        {
            //better throw llp exception since there is general catch of llpexception in this reader
			LLPException eb = new LLPException(e.getMessage(),e);
			eb.setStackTrace(e.getStackTrace());
			throw eb;
        }
		finally
		{
			stl.stopActPart();
		}
	}
	
	private synchronized String readInternal() throws LLPException, IOException {
        ByteVector byteVector  = new ByteVector(2048);
        // kept as int so that a 0xFF data byte is not taken for end of stream
        int b = 0;
        
        try{
                b = inputstream.read();
        }catch(SocketException e)
        {
            // Message appears not to be here, no need to crash or
            // (worse) generate an ACK.
            stl.trace("TmedLLPReader.read(): SocketException on read() attempt.  Socket appears to have been closed: " + e.getMessage());
            return null;
        }
    
        stl.trace("TmedLLPReader.read(): Starting to read the byte stream.");
        
        // end of input stream mark.
        if (b == -1) {
                stl.trace("TmedLLPReader.read(): End of input stream reached.");
                return null;
        }
    
        // append each byte in the message onto the string.
        while (-1 != b)  {
                LowerLayerProtocol.logCharacterReceived ((byte) b);
                byteVector.addElement((byte) b);
                b = inputstream.read();
        }
         
        stl.trace("TmedLLPReader.read(): End of stream.");

		//msh segment is always on the beginning
		String msh = LLPUtil.retrieveMSHFromHL7(byteVector.getarray() , stl);

		//see if character set handling scheme is set, any encoding should exist at all and if exists just do encoding
		//otherwise if encodingScheme == null go on default from this class using fist encoding (if available or default)
		String encondingScheme = LLPUtil.retrieveAlternateCharacterSetHandlingSchemeFromMSH(msh , stl);
		
		//fallback: if here we use default java encoding only.
		List<String> charsets = LLPUtil.retrieveJavaChasetFromMSH(msh , stl);
		stl.trace("TmedLLPReader.read():decoding Message using charset:" +  Arrays.toString(charsets.toArray()));

		String ret = null;
		if(charsets.size() != 1 && encondingScheme != null)
    	{
        	ret = EncodingHandler.decode(byteVector.getarray(),charsets,(byte)msh.charAt(6),encondingScheme);
    	}
		else
		{
			Charset charset = Charset.forName(charsets.get(0));
			ByteBuffer res = ByteBuffer.wrap(byteVector.getarray());
			
			CharsetDecoder decoder = charset.newDecoder();		
			CharBuffer cbuf = decoder.decode(res);
			ret = cbuf.toString();
		}
		stl.trace("TmedLLPReader Message decoded. length:" + ret.length());

		return ret;
	} 

	/**
	 * Closes the HL7Reader.  This closes the underlying stream.
	 * @throws IOException If an error occurs closing the stream.
	 */
	public synchronized void close() throws IOException {
		if (inputstream!=null) {
			inputstream.close();
		}
	} 
	    
}
