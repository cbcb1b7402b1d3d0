/*
 * Hands out a single manager object whose getTAMQueries builds a new TAMQueries implementation on
 * every call. It picks the remote or local class from a JVM system property that it reads at the
 * moment of each call, so a change to the property affects later calls.
 */
package com.welvalia.ea.framework.security.extensions.business;

public class TAMQueriesManager {
	//Create only if create by getInstance
	private static TAMQueriesManager self = null;

	private static final String SECURITY_TYPE = "com.welvalia.ea.framework.security";

	private TAMQueriesManager() {
	}

	public static TAMQueriesManager getInstance() {
		// ??? Hmm this is not thread safe
		if (self == null) {
			self = new TAMQueriesManager();
		}
		return self;
	}
	public TAMQueries getTAMQueries() {
		TAMQueries tamQueries = null;
		// A value of remote, in any letter case, selects RemoteTAMQueries; any other value, or an
		// unset property, selects LocalTAMQueries.
		if ("remote".equalsIgnoreCase(getSecurityType())) {
			tamQueries = new com.welvalia.ea.framework.security.extensions.business.RemoteTAMQueries();
		} else {
			tamQueries = new com.welvalia.ea.framework.security.extensions.business.LocalTAMQueries();
		}
		return tamQueries;
	}
	private String getSecurityType() {
		String securityType = null;
		if (securityType == null) {
			securityType = System.getProperty(SECURITY_TYPE);
		}
		return securityType;
	}
}
