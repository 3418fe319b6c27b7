package com.lanbelor.security.soap;

/**
 * This is a simple bean representing what we searched for, namely
 * a wsu:id or an xpath expression
 * 
 */
public class DataRefContainer {
	/**
	 * The wsu id of the element, <b>without</b> the # sign
	 */
	private String id;
	/**
	 * The xpath expression, probably with id()
	 */
	private String xpath;
	/**
	 * The id is stored exactly as given, so a value that still has a leading # sign keeps it.
	 */
	public void setWsuId(String wsuId) {
		this.id = wsuId;
	}
	public void setXpath(String xpath) {
		this.xpath = xpath;
	}
	public String getWsuId() {
		return id;
	}
	public String getXpath() {
		return xpath;
	}
}
