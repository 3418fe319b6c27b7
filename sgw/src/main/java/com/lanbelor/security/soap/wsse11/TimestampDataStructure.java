/*
 * Mutable holder for a timestamp's DOM element, any custom child elements, and its created and
 * expiry dates, each set and read independently.
 */
package com.lanbelor.security.soap.wsse11;

import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Data structure controlling 
 * the timestamps DOM objects 
 * produced.
 *
 */
public class TimestampDataStructure {

	private List<Element> customElements;
	private Element element;
	/**
	 * No check ties created to expires, so expires may precede created or either may stay null.
	 */
	private Date created;
	private Date expires;

	public void setCustomElements(List<Element> customElements) {
		this.customElements = customElements;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setExpires(Date expires) {
		this.expires = expires;
	}

	public List<Element> getCustomElements() {
		return customElements;
	}

	public Element getElement() {
		return element;
	}

	public Date getCreated() {
		return created;
	}

	public Date getExpires() {
		return expires;
	}

	

}
