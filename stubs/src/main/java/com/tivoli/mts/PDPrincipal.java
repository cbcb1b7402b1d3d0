/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here.
 * The principal of an authenticated TAM user. The access control lists live in memory: a run or a
 * test registers users (addUser) and grants them actions on protected object paths (grant).
 * Actions are TAM action strings: letters, optionally after an action group in brackets
 * ("Tr", "[primary]x"); letters without a group belong to the group "primary". A grant on an
 * object also holds for the objects under it. Nothing is granted by default.
 */
package com.tivoli.mts;

import java.io.Serializable;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class PDPrincipal implements Principal, Serializable {

	private static final Map acls = new HashMap();

	private String name;

	public PDPrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public static synchronized void addUser(String user) {
		if (!acls.containsKey(user)) {
			acls.put(user, new TreeMap());
		}
	}

	public static synchronized void grant(String user, String objectPath, String actions) {
		addUser(user);
		Map objects = (Map) acls.get(user);
		Set granted = (Set) objects.get(objectPath);
		if (granted == null) {
			granted = new HashSet();
			objects.put(objectPath, granted);
		}
		granted.addAll(parseActions(actions));
	}

	public static synchronized void clear() {
		acls.clear();
	}

	static synchronized boolean isUser(String user) {
		return user != null && acls.containsKey(user);
	}

	/**
	 * Whether the user holds every action on the object, granted on it or on an object above it.
	 */
	static synchronized boolean isGranted(String user, String objectPath, String actions) {
		Map objects = (Map) acls.get(user);
		if (objects == null || objectPath == null) {
			return false;
		}
		Set wanted = parseActions(actions);
		Set held = new HashSet();
		for (Iterator it = objects.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (isAtOrUnder(objectPath, (String) entry.getKey())) {
				held.addAll((Set) entry.getValue());
			}
		}
		return held.containsAll(wanted);
	}

	/**
	 * Answers the entitlement service "azn_ent_svc_pd_pobj": the objects at or under each requested
	 * path (azn_ent_svc_pd_pobj_path) on which the user holds the requested actions
	 * (azn_ent_svc_pd_pobj_reqd_ops), returned as azn_ent_svc_pd_pobj_matches.
	 */
	public PDAttrs getEntitlements(String service, PDAttrs in) {
		PDAttrs out = new PDAttrs(false);
		if (!"azn_ent_svc_pd_pobj".equals(service)) {
			return out;
		}
		String actions = "";
		PDAttrValues ops = (PDAttrValues) in.getValues("azn_ent_svc_pd_pobj_reqd_ops");
		if (ops != null && !ops.isEmpty()) {
			actions = String.valueOf(((PDAttrValue) ops.get(0)).getValue());
		}
		PDAttrValues paths = (PDAttrValues) in.getValues("azn_ent_svc_pd_pobj_path");
		if (paths == null) {
			return out;
		}
		Set matches = new HashSet();
		synchronized (PDPrincipal.class) {
			Map objects = (Map) acls.get(name);
			if (objects == null) {
				return out;
			}
			for (Iterator p = paths.iterator(); p.hasNext();) {
				String path = String.valueOf(((PDAttrValue) p.next()).getValue());
				for (Iterator o = objects.keySet().iterator(); o.hasNext();) {
					String object = (String) o.next();
					if (isAtOrUnder(object, path) && isGranted(name, object, actions) && matches.add(object)) {
						out.add("azn_ent_svc_pd_pobj_matches", object);
					}
				}
			}
		}
		return out;
	}

	private static boolean isAtOrUnder(String object, String path) {
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return object.equals(path) || object.startsWith(path + "/") || path.length() == 0;
	}

	private static Set parseActions(String actions) {
		Set result = new HashSet();
		String group = "primary";
		for (int i = 0; actions != null && i < actions.length(); i++) {
			char c = actions.charAt(i);
			if (c == '[') {
				int end = actions.indexOf(']', i);
				group = actions.substring(i + 1, end);
				i = end;
			} else {
				result.add(group + ":" + c);
			}
		}
		return result;
	}

	public boolean equals(Object other) {
		return other instanceof PDPrincipal && ((PDPrincipal) other).name.equals(name);
	}

	public int hashCode() {
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
