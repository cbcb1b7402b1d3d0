/*
 * A serializable holder for one service account: the TAM key it is stored under, its application
 * and resource IDs, and its user ID and password. It has only getters and setters, with no checks,
 * so any field may be null.
 */
package com.welvalia.ea.framework.security.service.account;

import java.io.Serializable;

/**
 * A service account's credentials as stored under its TAM key.
 */
public class ServiceAccountValueBean implements Serializable {

	/**
	 * In ServiceAccountTest, the account found for "OSR" and "CMS" carries the key CMS_OSR_ID.
	 */
	private String tamKey;
	private String appID;
	private String resourceID;
	private String userID;
	private String password;

	public String getTamKey() {
		return tamKey;
	}

	public void setTamKey(String tamKey) {
		this.tamKey = tamKey;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getResourceID() {
		return resourceID;
	}

	public void setResourceID(String resourceID) {
		this.resourceID = resourceID;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
