/*
 * Holds endpoint settings read from configuration. afterInitCS requires a url and converts both
 * timeout attributes to milliseconds; if either cannot be parsed, configuration loading fails with
 * a CodeSystemException. Accessors return the stored values, and sslConfig picks an SSL child by
 * type.
 */
package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**<pre>
 * a web service endpoint:
 *  url             (mandatory)
 *  connectTimeout  default "10.sec" (see SUtil.toMillis)
 *  readTimeout     default "60.sec"
 *  SSL settings: a child implementing SSLConfig (attribute type = Client/..., default Client)
 * </pre>
 */
public class WSEImpl extends SusiResourceImpl implements WSE {

	private static final long serialVersionUID = 1L;

	private String url;
	/**
	 * These values hold only until afterInitCS runs and replaces both from the attributes or their
	 * defaults.
	 */
	private int connectTimeout = 10000;
	private int readTimeout = 60000;

	public WSEImpl() {
		super();
	}

	public WSEImpl(String url) {
		super();
		setAttribute("url", url);
		// The field is also set directly, so url() works for an object created in code before any
		// afterInitCS.
		this.url = url;
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		url = getAttrValNotNull("url");
		try {
			connectTimeout = (int) SUtil.toMillis(getAttrVal("connectTimeout", "10.sec"));
			readTimeout = (int) SUtil.toMillis(getAttrVal("readTimeout", "60.sec"));
		} catch (Exception e) {
			throw new CodeSystemException("unable to parse connectTimeout/readTimeout of " + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public String url() {
		return url;
	}

	@Override
	public int connecTimeout() {
		return connectTimeout;
	}

	@Override
	public int readTimeout() {
		return readTimeout;
	}

	@Override
	public SSLConfig sslConfig(SSLConfigType type) {
		if (getChilds() == null) return null;
		// A child with no type attribute counts as Client; when several children match, the first
		// in child order is returned.
		for (CodeObject c : getChilds())
			if (c instanceof SSLConfig && type.name().equals(c.getAttrVal("type", SSLConfigType.Client.name())))
				return (SSLConfig) c;
		return null;
	}

	@Override
	public String toString() {
		return url;
	}
}
