/*
 * Builds the DOM document for one audit event. Each attribute pair held by the XmlParser base
 * class becomes an attribute on a namespaced AuditEvent root element. A non-empty list of audit
 * resources becomes nested AuditEventData, Resource and Item elements. The finished document goes
 * back to the base class through setDocument. Any failure while building is rethrown as a single
 * SException.
 */
package com.lanbelor.a2r2.common.parser;

import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditResourceItem;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoA2R2;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.parser.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AuditEventParser extends XmlParser<AuditEvent.Attribute> {


    /**
     * Stays null when the parser is built from an InputStream, which turns off tracing in
     * complete.
     */
    private STL stl = null;

    public AuditEventParser(STL stl) {
		this.stl = stl;
    }

    public AuditEventParser(InputStream in) throws SAXException, IOException, ParserConfigurationException, SException
    {
    	super (in);
    }

    /**
     * Reads the attribute pairs already held by the base parser. A null or empty auditEventData
     * gives a root element that carries only attributes.
     */
    public void complete (List<AuditResource> auditEventData) throws SException
    {
    	try { 
	    	Document doc = XmlCreator.createDocumentWithNS(
	    			AuditEvent.NodeName.toString(), 
	    			AuditEvent.Namespace.toString());
	    	Element auditEvent = doc.getDocumentElement();
	    	
	    	Iterator<Map.Entry<AuditEvent.Attribute, String>> it = getAttributes().iterator();
    		
	    	// Evaluated once before the loop, and false whenever no logger was given.
	    	boolean trace = stl != null && stl.shouldLog().trace();

	    	if (trace)
	    		stl.trace("AuditEventParser.complete:");
	    	while (it.hasNext())
	    	{
	    		Map.Entry<AuditEvent.Attribute, String> attr = it.next();
	    		if (trace)
	    			stl.trace(attr.getKey().toString() + " -> " + attr.getValue());
	    		// For example, msgID mapped to 42 becomes msgID="42" on the root.
	    		auditEvent.setAttribute(attr.getKey().toString(), attr.getValue());
	    	}
	    	
	    	// The AuditEventData wrapper is created only when at least one resource exists.
	    	if (auditEventData != null && auditEventData.size() > 0)
	    	{
			    Element auditEventDataElem = doc.createElementNS(AuditEvent.Namespace.toString(), AuditEvent.AuditEventDataNodeName.toString());
			    doc.getDocumentElement().appendChild(auditEventDataElem);

		    	for (AuditResource resource : auditEventData)
		    	{
		    		// A null resource type, item key or item value aborts the whole build. The
		    		// catch below turns these plain Exceptions into an SException.
		    		if (resource.type() == null) {
		    			throw new Exception ("resource type is not allowed to be null in AuditResource");
		    		}

		    		Element resourceElem = doc.createElementNS(AuditEvent.Namespace.toString(), AuditEvent.Resource.toString());
		    		auditEventDataElem.appendChild(resourceElem);
		    		resourceElem.setAttribute("type", resource.type());
		    		List<AuditResourceItem> items = resource.items();
		    		for (AuditResourceItem item : items)
		    		{
	    				if (item.key() == null) {
	    					throw new Exception ("resourceItem key is not allowed to be null in AuditResourceItem");		    					
	    				}
	    				if (item.value() == null) {
	    					throw new Exception ("resourceItem value is not allowed to be null in AuditResourceItem");		    					
	    				}

	    				Element itemElem = doc.createElementNS(AuditEvent.Namespace.toString(), AuditEvent.Item.toString());
		    			itemElem.setAttribute("key", item.key());
		    			itemElem.setAttribute("value", item.value());
		    			resourceElem.appendChild(itemElem);
		    		}
		    	}
	    	}
	    	setDocument (doc);
    	} catch (Throwable e) {
        	// Because this catches Throwable, DOM errors and the null checks above all surface as
        	// one CN_CREATE_AUDIT_EVENT_XML exception, labelled with this class's simple name plus
        	// ".setAttributesDone".
        	throw SExceptionInfoA2R2.CN_CREATE_AUDIT_EVENT_XML.exception(this.getClass().getSimpleName() + ".setAttributesDone", e);        		
    	}
    }
}
