/*
 * Puts a SAML 2.0 assertion into a WS-Security header. prepare stores the assertion.
 * prependToHeader marshals it to DOM through the OpenSAML marshaller registry and inserts it as
 * the header's first child. prepare must run first, and build calls the two in that order.
 */
package com.lanbelor.security.soap.wsse11;

import org.apache.wss4j.dom.message.WSSecBase;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.util.WSSecurityUtil;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallerFactory;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WSSecSAML2Token extends WSSecBase {
	
	/**
	 * Set by prepare and read by prependToHeader.
	 */
	private Assertion saml;
	
	
	
	public void prepare(final Assertion assertion ) {
		this.saml = assertion;		
	}
	public void prependToHeader(final WSSecHeader secHeader) {
		Element element = null;
		try {
			final MarshallerFactory mf = XMLObjectProviderRegistrySupport.getMarshallerFactory();
			
			
			if (mf == null) {
				throw new WSSE11SoapException("OpenSAML libraries are not instatiated");
			}
			
			final Marshaller m = mf.getMarshaller(this.saml);
			if (m == null) {
				throw new WSSE11SoapException("Error instantiating the Marhsaller");
			}
	        element = m.marshall(this.saml);
	        // The marshalled element may belong to a different document, so a deep copy is
	        // imported into the header's document before insertion.
	        final Node elemNode = secHeader.getSecurityHeader().getOwnerDocument().importNode(element, true);
	        WSSecurityUtil.prependChildElement(secHeader.getSecurityHeader(), (Element) elemNode);
	    } catch (final Exception ex) {
	        // Every failure, including the two checks above, is rethrown as an unchecked
	        // RuntimeException that wraps the cause.
	        throw new RuntimeException(ex.toString(), ex);
	    }
	}
	/**
	 * Just a wrapper that prepares the assertion and prepends it to the header.
	 * Dont pay attention to the return value, it is the passed document.
	 */
	public Document build(final Document doc,final Assertion assertion,final WSSecHeader secHeader){
		this.prepare(assertion);
		this.prependToHeader(secHeader);
		return doc;
		
	}

}
