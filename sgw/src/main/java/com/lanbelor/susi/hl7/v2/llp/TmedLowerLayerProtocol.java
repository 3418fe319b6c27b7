/*
 * Plugs the charset-aware TmedLLPReader and TmedLLPWriter into the HAPI lower layer protocol,
 * giving each one the transaction log passed to the constructor.
 */
package com.lanbelor.susi.hl7.v2.llp;

import ca.uhn.hl7v2.llp.HL7Reader;
import ca.uhn.hl7v2.llp.HL7Writer;
import ca.uhn.hl7v2.llp.LLPException;
import ca.uhn.hl7v2.llp.LowerLayerProtocol;

import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Minimal lower layer protocol (MLLP) giving the charset aware TmedLLPReader/TmedLLPWriter.
 */
public class TmedLowerLayerProtocol extends LowerLayerProtocol {

	private STL stl;

	public TmedLowerLayerProtocol(STL stl) {
		this.stl = stl;
	}

	@Override
	public HL7Reader getReader(InputStream in) throws LLPException {
		try {
			return new TmedLLPReader(in, stl);
		} catch (IOException e) {
			// The IOException from the reader constructor is wrapped in the LLPException that
			// getReader declares, and the cause is kept.
			throw new LLPException("Can't create TmedLLPReader with the given input stream: " + e.getMessage(), e);
		}
	}

	@Override
	public HL7Writer getWriter(OutputStream out) throws LLPException {
		try {
			return new TmedLLPWriter(out, stl);
		} catch (IOException e) {
			throw new LLPException("Can't create TmedLLPWriter with the given output stream: " + e.getMessage(), e);
		}
	}
}
