/*
 * Stand-in for the Tivoli Access Manager administration API (com.tivoli.pd.jadmin), which can't
 * be had here: the single sign-on resources, held in memory.
 */
package com.tivoli.pd.jadmin;

import com.tivoli.pd.jutil.PDContext;
import com.tivoli.pd.jutil.PDMessages;

import java.util.HashMap;
import java.util.Map;

public class PDSSOResource {

	static final Map resources = new HashMap();

	/**
	 * The messages argument stays empty in this stub, unlike the administration API, which returns
	 * the call's messages there.
	 */
	public static void createSSOResource(PDContext context, String name, String description, PDMessages messages) throws Exception {
		check(context);
		synchronized (resources) {
			if (resources.containsKey(name)) {
				throw new Exception("HPDAC0757E The resource already exists: " + name);
			}
			resources.put(name, description);
		}
	}

	public static void deleteSSOResource(PDContext context, String name, PDMessages messages) throws Exception {
		check(context);
		synchronized (resources) {
			if (resources.remove(name) == null) {
				throw new Exception("HPDAC0758E The resource does not exist: " + name);
			}
		}
	}

	static void check(PDContext context) throws Exception {
		if (context == null) {
			throw new Exception("HPDIA0200W No administration context");
		}
	}
}
