package com.lanbelor.config.interfaces.security;

/** the side an SSL configuration is used for */
public enum SSLConfigType {
	Client;
}
