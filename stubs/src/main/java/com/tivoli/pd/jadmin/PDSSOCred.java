/*
 * Stand-in for the Tivoli Access Manager administration API (com.tivoli.pd.jadmin), which can't
 * be had here: single sign-on credentials, held in memory by resource, resource type and the TAM
 * user that owns them. A credential needs its resource to exist.
 */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PDSSOCred {

	private static final Map credentials = new LinkedHashMap();

	private CredInfo info;

	public PDSSOCred(PDContext context, String resourceName, String resourceType, String userId, PDMessages messages) throws Exception {
		PDSSOResource.check(context);
		synchronized (credentials) {
			info = (CredInfo) credentials.get(key(resourceName, resourceType, userId));
		}
		if (info == null) {
			throw new Exception("HPDAC0763E The credential does not exist: " + resourceName);
		}
	}

	public String getResourceUser() {
		return info.resourceUser;
	}

	public char[] getResourcePassword() {
		return info.resourcePassword.toCharArray();
	}

	/**
	 * In this stub the messages argument is never filled, and each failure comes back as a plain
	 * Exception carrying only the message text, whereas the administration API returns its
	 * messages in that list.
	 */
	public static void createSSOCred(PDContext context, String resourceName, String resourceType, String userId,
			String resourceUser, char[] resourcePassword, PDMessages messages) throws Exception {
		PDSSOResource.check(context);
		synchronized (PDSSOResource.resources) {
			if (!PDSSOResource.resources.containsKey(resourceName)) {
				throw new Exception("HPDAC0758E The resource does not exist: " + resourceName);
			}
		}
		synchronized (credentials) {
			String key = key(resourceName, resourceType, userId);
			if (credentials.containsKey(key)) {
				throw new Exception("HPDAC0762E The credential already exists: " + resourceName);
			}
			credentials.put(key, new CredInfo(resourceName, resourceType, userId, resourceUser, new String(resourcePassword)));
		}
	}

	public static void setSSOCred(PDContext context, String userId, String resourceName, String resourceType,
			String resourceUser, char[] resourcePassword, PDMessages messages) throws Exception {
		PDSSOResource.check(context);
		synchronized (credentials) {
			CredInfo existing = (CredInfo) credentials.get(key(resourceName, resourceType, userId));
			if (existing == null) {
				throw new Exception("HPDAC0763E The credential does not exist: " + resourceName);
			}
			existing.resourceUser = resourceUser;
			existing.resourcePassword = new String(resourcePassword);
		}
	}

	public static void deleteSSOCred(PDContext context, String resourceName, String resourceType, String userId, PDMessages messages) throws Exception {
		PDSSOResource.check(context);
		synchronized (credentials) {
			if (credentials.remove(key(resourceName, resourceType, userId)) == null) {
				throw new Exception("HPDAC0763E The credential does not exist: " + resourceName);
			}
		}
	}

	/**
	 * The credentials the user owns, or null when there are none.
	 */
	public static ArrayList listAndShowSSOCreds(PDContext context, String userId, PDMessages messages) throws Exception {
		PDSSOResource.check(context);
		ArrayList result = new ArrayList();
		synchronized (credentials) {
			for (Iterator it = credentials.values().iterator(); it.hasNext();) {
				CredInfo info = (CredInfo) it.next();
				if (info.userId.equals(userId)) {
					result.add(info);
				}
			}
		}
		return result.isEmpty() ? null : result;
	}

	private static String key(String resourceName, String resourceType, String userId) {
		return resourceName + "|" + resourceType + "|" + userId;
	}

	public static class CredInfo {
		private String resourceName;
		private String resourceType;
		private String userId;
		private String resourceUser;
		private String resourcePassword;

		CredInfo(String resourceName, String resourceType, String userId, String resourceUser, String resourcePassword) {
			this.resourceName = resourceName;
			this.resourceType = resourceType;
			this.userId = userId;
			this.resourceUser = resourceUser;
			this.resourcePassword = resourcePassword;
		}

		public String getResourceName() {
			return resourceName;
		}
	}
}
