package com.lanbelor.config.interfaces;

import java.net.MalformedURLException;
import java.net.URL;

import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.config.interfaces.security.SSLConfigType;

/** a web service endpoint: url, timeouts and SSL settings */
public interface WSE {

	String url();

	default URL URL() throws MalformedURLException {
		return new URL(url());
	}

	/** connect timeout in ms */
	int connecTimeout();

	/** read timeout in ms */
	int readTimeout();

	/** true: https */
	default boolean isSecure() {
		return url() != null && url().toLowerCase().startsWith("https");
	}

	/** the SSL settings of the given side or null */
	SSLConfig sslConfig(SSLConfigType type);
}
