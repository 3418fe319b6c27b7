package com.lanbelor.security.soap;

import com.lanbelor.xml.writer.XmlSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.apache.wss4j.dom.message.WSSecBase;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.parse.XMLParserException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Build a SAML 2 token for a WS-Security message.
 */
public class WSSecSAML2Token_SPIRIT extends WSSecBase {

	private Assertion saml;
	private final static Logger log = Logger
			.getLogger(WSSecSAML2Token_SPIRIT.class);

	public void prepare(Assertion assertion) {
		this.saml = assertion;
	}

	/**
	 * Needs prepare to have been called with an assertion that already has a DOM. The marshalled
	 * assertion is placed as the first child of the security header.
	 */
	public void prependToHeader(WSSecHeader secHeader) {
		Element element = null;
		try {
			// Diagnostic logging only. A parser pool failure here is printed, and processing
			// continues.
			log.debug("Lorin in WSSecSAML2TOken, parser pool" + org.opensaml.xml.Configuration.getParserPool().getBuilder().getDOMImplementation());
			if (saml.getDOM() != null) {
				log.debug("Lorin in WSSecSAML2TOken1 saml.getDOM()" + saml.getDOM().getClass());
				log.debug("Lorin in WSSecSAML2TOken2" + saml.getDOM().getOwnerDocument().getImplementation().getClass());
			}
		} catch (XMLParserException e) {
			e.printStackTrace();
		}

		try {
			// The timing below covers only the marshalling, including any serialize and reparse
			// step, not the insertion into the header.
			long start = System.currentTimeMillis();

			// This is the implementation that should be wrapped into the provided DOM
			DOMImplementation domImplOpenSAML = org.opensaml.xml.Configuration
					.getParserPool().getBuilder().getDOMImplementation();
			// This is the implementation obtained from the saml assertion OWNING the doc, which is the doc that's going to be encapsulated
			DOMImplementation domImplXMLObject = this.saml.getDOM()
					.getOwnerDocument().getImplementation();
			log
					.debug("DOMImplemntation coming from the parser pool is: "
							+ domImplOpenSAML.getClass().getName());
			log.debug("DOMImplemntation coming from the XMLObject is: "
					+ domImplXMLObject.getClass().getName());

			// If it's the same dom implementation marshall directly
			// Otherwise if there are differences rebuild the dom with the parser pool's builder first
			if (domImplOpenSAML.getClass().equals(domImplXMLObject.getClass())) {
				log.debug("The implementations are the same, thus we marshall");
				element = marshall();
			} else {
				log.debug("The DOM implementation differs.");
				log.debug("Creating a new DOM with the parser pool's DOM: "
						+ domImplOpenSAML.getClass().getName());
				// get the saml DOM
				Element samlDom = this.saml.getDOM();
				// get a document builder: for now we use the org.opensaml one since it's the same type as the DOM implementation
				// we need to build, the point is to get that specific one (not the default one) to parse the document
				DocumentBuilder db = org.opensaml.xml.Configuration.getParserPool()
						.getBuilder();
				// TODO following code could be reworked in order to forget the servloop
				// 1. Outputstream from the document
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// create an output format to set indentation to 0
				OutputFormat format = new OutputFormat();
				
				// With zero indentation, no whitespace text nodes are added when the serialized
				// assertion is parsed again.
				format.setIndent(0);
				// The lock is static, so only one assertion is serialized at a time across all
				// instances.
				synchronized(LOCK_1) {
					new XmlSerializer().serialize(samlDom, baos, format);
				}
				
				// 3. Create an input stream arount this string and wrap it into the newly builded document
				ByteArrayInputStream is = new ByteArrayInputStream(baos
						.toByteArray());
				// Reparsing with the pool's builder gives a tree from the same DOM implementation
				// as the parser pool.
				Document samlDomInOpenSAMLdbf = db.parse(is);
				log.debug("The new dom is of: "
						+ samlDomInOpenSAMLdbf.getImplementation().getClass()
								.getName());
				log.debug("Everything should be fine now");
				// The assertion now holds the reparsed element, so marshall works on the tree
				// built by the pool's implementation.
				this.saml.setDOM(samlDomInOpenSAMLdbf.getDocumentElement());
				element = marshall();
				log.debug("Marshalled correctly");

			}

			long end = System.currentTimeMillis();
			long total = end - start;
			log.debug("Total time executed to marshall: " + total);
			
			// Import into the security header's document in order to avoid a "WRONG_DOCUMENT" error
			Node elemNode = ((Document)secHeader.getSecurityHeader().getOwnerDocument()).importNode(element, true);
			// Prepending puts the assertion ahead of anything already in the security header.
			WSSecurityUtil.prependChildElement(secHeader.getSecurityHeader(),
					(Element)elemNode);
		} catch (Exception ex) {
			// Every failure, checked or not, leaves as an unchecked RuntimeException with the
			// original kept as its cause.
			throw new RuntimeException(ex.toString(), ex);
			
		}
	}

	private Element marshall() throws MarshallingException,
			SoapSecurityException {
		Element element;
		MarshallerFactory mf = org.opensaml.xml.Configuration
				.getMarshallerFactory();

		// A null factory is reported as OpenSAML not being initialised.
		if (mf == null) {
			throw new SoapSecurityException(
					"OpenSAML libraries are not instatiated");
		}

		Marshaller m = mf.getMarshaller(this.saml);
		if (m == null) {
			throw new SoapSecurityException(
					"Error instantiating the Marhsaller");
		}

		element = m.marshall(this.saml);
		return element;
	}
	
	private static final Object LOCK_1 = new  Object() { };

	/**
	 * Returns the same document reference it was given; the assertion is added to the document
	 * that owns the security header.
	 */
	public Document build(Document doc, Assertion assertion, WSSecHeader secHeader) {
		prepare(assertion);
		prependToHeader(secHeader);
		return doc;
	}

}
