/*
 * Builds JNDI naming contexts from a property table, falling back to a static default table that
 * names the WebSphere initial context factory. Every lookup helper goes through getInitialContext,
 * then resolves the name on the context it returns.
 */
package com.welvalia.ea.framework.util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class creates JNDI contexts, defaulting to the WebSphere
 * initial context factory.
 */
public class JNDIFactory {
	private final static HashMap contexts  = new HashMap();  
	private final static Properties defaultProperties = new Properties();
	
	/**
	 * Marker used only inside the context key when no provider URL is given; it is never passed to
	 * the naming service.
	 */
	private final static String SS_PROVIDER_URL="ss_PROVIDER_URL";
	static{
	    defaultProperties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
			"com.ibm.websphere.naming.WsnInitialContextFactory");
	}
	
	public final static String javaEnv = "java:comp/env/";
	
	public static Context getInitialContext() throws NamingException {
		return JNDIFactory.getInitialContext(null);
	}
	
	public static Context getInitialContext(Hashtable props) throws NamingException {
		String initialContextFactory = null;
		String providerURL = null;
		if (props == null){
			props = defaultProperties;
		}
		initialContextFactory = (String)props.get(Context.INITIAL_CONTEXT_FACTORY);
		providerURL = (String)props.get(Context.PROVIDER_URL);
		if (initialContextFactory == null){
			initialContextFactory = defaultProperties.getProperty(Context.INITIAL_CONTEXT_FACTORY);
			// Writing the default back into props lets the InitialContext built below use it; when
			// the caller passed its own table, that table is changed.
			props.put(Context.INITIAL_CONTEXT_FACTORY,initialContextFactory);
		}
		if (providerURL==null){
			providerURL=SS_PROVIDER_URL;
		}
		// The key joins factory and URL, so tables that differ only in other properties give the
		// same key.
		Context context = (Context)contexts.get(initialContextFactory+providerURL);
		if ((null==context) ) {
			synchronized (contexts) {
				// Checked again under the lock, since another thread may have acted between the
				// first check and taking it.
				context = (Context)contexts.get(initialContextFactory+providerURL);
				if (null==context) {
					context = new InitialContext(props);
				}
			}
		}
		return context;
	}
	
	public static Object lookup(String lookupName) throws NamingException {
		return JNDIFactory.lookup(lookupName, null);
	}
	
	public static Object lookup(String lookupName, Hashtable props) throws NamingException {
		Context context = JNDIFactory.getInitialContext(props);
		return context.lookup(lookupName);
	}
	
	/**
	 * Prefixes the name, so "jdbc/ds" becomes "java:comp/env/jdbc/ds", resolved with the default
	 * properties.
	 */
	public static Object lookupJavaEnv(String lookupName) throws NamingException {
		return JNDIFactory.lookup(javaEnv + lookupName, null);
	}
}
