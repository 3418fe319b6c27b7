/*
 * Carries the parts of a WS-Security username token (name, created time as text, nonce bytes and
 * password) together with the complete UsernameToken object. The fields are set independently, so
 * the parts only match the token when the caller fills them from it. setCompleteToken pairs with
 * getUsernameToken.
 */
package com.lanbelor.security.soap;

import org.apache.wss4j.dom.message.token.UsernameToken;

/**
 * Basic class used for returning usernameToken data, easily extendible.
 * 
 */
public class UsernameTokenResult {
	private String name;
	private String createdTime;
	/**
	 * The nonce array reference is stored and returned as is.
	 */
	private byte[] nonce;
	private String password;
	private UsernameToken usernameToken;
	public void setName(String name) {
		this.name = name;
	}
	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
	public void setNonce(byte[] nonce) {
		this.nonce = nonce;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getName() {
		return name;
	}
	public String getCreatedTime() {
		return createdTime;
	}
	public byte[] getNonce() {
		return nonce;
	}
	public String getPassword() {
		return password;
	}
	public void setCompleteToken(UsernameToken tok) {
		this.usernameToken = tok;
	}
	public UsernameToken getUsernameToken() {
		return usernameToken;
	};
	
	
}
