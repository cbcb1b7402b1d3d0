package com.welvalia.ea.framework.util;

import java.util.HashMap;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches home interface classes per JNDI name and looks homes up through JNDIFactory.
 */
public class HomeFactory {
	
	// Caches of home interface classes, keyed by JNDI name.
	private final static HashMap homes = new HashMap();
	private final static HashMap localHomes = new HashMap();
	
	/**
	 * Instance of logger corresponding to this class.
	 */
	protected static transient Log log = LogFactory.getLog(HomeFactory.class.getName());
	
	/**
	 * This method is used to return the remote home of an enterprise bean.
	 * @param	jndiName		The name of the bean.
	 * @param	homeClassName	The name of the class representing the bean's Home interface.
	 *
	 * @return  Corresponding home
	 * @throws javax.naming.NamingException
	 * 
	 */
	public static EJBHome getRemoteInstance(String jndiName, String homeClassName)
	throws ClassNotFoundException, NamingException {
		return getRemoteInstance(jndiName, homeClassName, null);
	}
	
	/**
	 * This method is used to return the remote home of an enterprise bean.
	 * @param	jndiName		The name of the bean.
	 * @param	homeClassName	The name of the class representing the bean's Home interface.
	 * @param	props			JNDI environment properties, may be null
	 *
	 * @return  Corresponding home
	 * @throws javax.naming.NamingException
	 *
	 */
	public static EJBHome getRemoteInstance(String jndiName, String homeClassName, Hashtable props)
	throws NamingException, ClassNotFoundException {
		// Only the home class is cached; the JNDI lookup and narrow run on every call, so each
		// caller gets a fresh stub.
		Class homeClass = (Class)homes.get(jndiName);
		if ((null==homeClass) ) {
			// Double-checked lookup: the unlocked read is a fast path, and the second read under
			// the lock ensures one thread loads and stores the class for a name.
			synchronized (homes) {
				homeClass = (Class)homes.get(jndiName);
				if (null==homeClass) {
					try{
						homeClass = Class.forName(homeClassName);				
					}catch(ClassNotFoundException cnfe) {
						// Falls back to the thread context class loader when this class's own
						// loader cannot see the home interface; a second failure propagates to the
						// caller.
						homeClass = Class.forName(homeClassName,true,Thread.currentThread().getContextClassLoader());
					}
					homes.put(jndiName,homeClass);
				}
			}
		}
		Context context = JNDIFactory.getInitialContext(props);
		Object result = context.lookup(jndiName);
		// Remote lookups may return a stub that only becomes castable after narrowing to the
		// loaded home interface class.
		EJBHome home = (EJBHome)PortableRemoteObject.narrow(result,homeClass);
		return (home);
	}
	
	
	/**
	 * This method is used to return the local home of an enterprise bean.
	 * @param	jndiName			The name of the bean.
	 * @param	localHomeClassName	The name of the class representing the bean's LocalHome interface.
	 * @param	props				JNDI environment properties (not used for the lookup)
	 *
	 * @return  Corresponding local home
	 * @throws javax.naming.NamingException
	 *
	 */
	public static EJBLocalHome getLocalInstance(String jndiName, String localHomeClassName, Hashtable props)
	throws NamingException, ClassNotFoundException {
		Class localHomeClass = (Class)localHomes.get(jndiName);
		if ((null==localHomeClass) ) {
			synchronized (localHomes) {
				if(log.isDebugEnabled())
					log.debug("Inside synchronized localHomes");
				localHomeClass = (Class)localHomes.get(jndiName);
				if (null==localHomeClass) {
					try{
						localHomeClass = Class.forName(localHomeClassName);				
					}catch(ClassNotFoundException cnfe) {
						localHomeClass = Class.forName(localHomeClassName,true,Thread.currentThread().getContextClassLoader());
					}
					localHomes.put(jndiName,localHomeClass);
				}
			}
		}
		// Uses a default InitialContext and ignores props; the cached local home class is not used
		// for the lookup or the cast.
		InitialContext context = new javax.naming.InitialContext();
		if(log.isDebugEnabled())
			log.debug("Local Jndi Name "+jndiName);
		EJBLocalHome localHome = (EJBLocalHome)context.lookup(jndiName);
		if(log.isDebugEnabled())
			log.debug(" localHome is "+localHome.getClass().getName());
		return (localHome);
	} 
	
	
	/**
	 * Removes the cached entry for the given jndi name and returns it.
	 *
	 * @param	jndiName	The name of the home to remove.
	 */
	public static EJBHome removeInstance(String jndiName){
		// The map stores home classes, not homes, so there is no home to hand back.
		homes.remove(jndiName);
		return null;
	}
	
	/**
	 * Removes the cached local entry for the given jndi name and returns it.
	 *
	 * @param	jndiName	The name of the home to remove.
	 */
	public static EJBLocalHome removeLocalInstance(String jndiName){
		// Same as removeInstance: only the cached class is dropped.
		localHomes.remove(jndiName);
		return null;
	}
	
	
	/**
	 * Remove all instances from the factory.
	 */
	public static void removeAll(){
		homes.clear();
		localHomes.clear();
	}
}
