/*
 * Stand-in for the WebSphere naming service's initial context factory, which can't be had here:
 * it hands on to Jetty's in-memory JNDI, so a name bound in one InitialContext is found by any
 * other in the same JVM.
 */
package com.ibm.websphere.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class WsnInitialContextFactory implements InitialContextFactory {

	public Context getInitialContext(Hashtable environment) throws NamingException {
		return new org.eclipse.jetty.jndi.InitialContextFactory().getInitialContext(environment);
	}
}
