/*
 * Produces the one-line text form of an audit. It takes the DOM built by the inherited
 * serialize2Xml, runs it through an identity Transformer with no declaration or indentation, and
 * encodes the resulting string with the audit's buffer encoding.
 */
package com.lanbelor.atna.client.serializer;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.translog.log.msg.STL;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * The text form of an audit (IHE_TXT / DCM_TXT): the same AuditMessage as {@link AuditSerializerXml}, written
 * as one line without XML declaration and indentation.
 */
class AuditSerializerString extends AuditSerializerXml {

	@Override
	public byte[] serialize2ByteA(Audit audit, STL stl) throws SException {
		// Buffers the output of serialize2Stream in memory, so both entry points produce the same
		// bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serialize2Stream(audit, stl, out);
		return out.toByteArray();
	}

	@Override
	public void serialize2Stream(Audit audit, STL stl, OutputStream out) throws SException {
		try {
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			xformer.setOutputProperty(OutputKeys.INDENT, "no");
			StringWriter w = new StringWriter();
			xformer.transform(new DOMSource(serialize2Xml(audit, stl)), new StreamResult(w));
			// Falls back to UTF-8 when the audit's encoding is null or empty. The transformer
			// wrote characters into the StringWriter, so this charset alone decides the bytes.
			String encoding = audit.bufferEncoding() != null && audit.bufferEncoding().length() > 0 ? audit.bufferEncoding() : "UTF-8";
			out.write(w.toString().getBytes(encoding));
		} catch (SException e) {
			// Passed on unchanged, so a failure inside serialize2Xml keeps its own error info
			// instead of being wrapped.
			throw e;
		} catch (Exception e) {
			throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToByteArray, e.getMessage(), stl.getActIdent().toString(), e);
		}
	}
}
