/*
 * Stand-in for the Tivoli Access Manager administration API (com.tivoli.pd.jutil), which can't be
 * had here. An administration session: only an administrator that a run or a test registered with
 * addAdministrator, with the same password, gets one.
 */
package com.tivoli.pd.jutil;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PDContext {

	private static final Map administrators = new HashMap();

	/**
	 * Unlike the real context, this one ignores configURL and contacts no server.
	 */
	public PDContext(String userId, char[] password, URL configURL) throws Exception {
		String known;
		synchronized (administrators) {
			known = (String) administrators.get(userId);
		}
		if (known == null || password == null || !known.equals(new String(password))) {
			throw new Exception("HPDIA0200W Authentication failed for " + userId);
		}
	}

	public static void addAdministrator(String userId, String password) {
		synchronized (administrators) {
			administrators.put(userId, password);
		}
	}
}
