package com.lanbelor.susi.core.resource.endpoint;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

/** a web service endpoint with another url than the wrapped one (timeouts and SSL settings of the wrapped one) */
public class WSEWrapped implements WSE {

	private final WSE wse;
	private final String url;

	public WSEWrapped(WSE wse, String url) {
		this.wse = wse;
		this.url = url;
	}

	@Override
	public String url() {
		return url;
	}

	@Override
	public int connecTimeout() {
		return wse.connecTimeout();
	}

	@Override
	public int readTimeout() {
		return wse.readTimeout();
	}

	@Override
	public SSLConfig sslConfig(SSLConfigType type) {
		return wse.sslConfig(type);
	}

	@Override
	public String toString() {
		return url;
	}
}
