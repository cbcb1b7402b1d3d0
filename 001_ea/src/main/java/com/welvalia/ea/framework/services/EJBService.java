package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.util.HomeFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JAVA class  - EJBService handles the EJB lookup and executes EJB method.
 * <p>
 * This is the main class to be used by the Framework for Processing Remote EJB object ( or

 * local EJB Object).
 * <li>
 * Depending on the EJB_TYPE property that exists in the Glic properties file.
 * The default EJB will be Remote (if no EJB_TYPE is set).
 *
 */
public class EJBService extends ServiceConfig {

    private static final String CREATE_METHOD = "create";

    protected static transient Log log =
            LogFactory.getLog(EJBService.class);


    protected String homeClassName = null;

    protected String localHomeClassName = null;

    private Properties properties = new Properties();

    private String jndiName;
    private String localJndiName;

    public EJBService() {
        setServiceType("EJB");
    }

    /**
     * @return false if only a local home is configured, or if both homes are
     * configured and EJB_TYPE in the Glic property file is "local"; true otherwise
     */
    protected boolean isRemoteEJBType() {
        // Decision order: only a local home means local, only a remote home means remote; with
        // both, EJB_TYPE decides, and anything other than "local" (case-insensitive), or no
        // property file, means remote. With neither home set, remote is assumed.
        boolean bRemote = true;
        if (homeClassName == null && localHomeClassName == null) {
            // EJB must be defined as Remote Or Local
            bRemote = true; // Assume default is true
            log.warn("Home class name is not null");
        } else  if (homeClassName == null) {
            // Local Home ( can be only local)
            bRemote = false;
        } else if (localHomeClassName == null) {
            // remote Home ( can be only remote)
            bRemote = true;
        } else { // test if EJB_TYPE property is defined ( either remote or local)
            // this test can be done only if we have both Remote and Local
            //  if no property it is Remote
            String fileName = getServicesConfig().getApplicationConfig().getPropertyFileName();
            // With no property file there is no EJB_TYPE to read, so the remote default applies.
            if (fileName == null) {
                bRemote = true;
            } else {
                String ejbType = getServicesConfig().getApplicationConfig().getAppProperties().getProperty("EJB_TYPE");
                if (ejbType != null && ejbType.equalsIgnoreCase("local")) {
                    bRemote = false;
                } else {
                    bRemote = true;
                }
            }

        }
        return (bRemote);
    }
    /**
     * Get an EJB Object by calling a method on the EJB home
     * @return an EJB Object ( Remote or Local EJB Object) 
     * - so the caller must cast it to the appropriate type
     * @param aProps JNDI Properties to accesss the EJB ( null if configuration should be used)
     *
     * @param methodName name of the EJB home method to be called;
     * if null shall call  the "create" method.
     *
     * @param argList list of argument to be passed to the method
     *
     * @exception GlicException in case of failure.
     */
    public Object getEJB(Hashtable aProps,String methodName, List argList)
    throws GlicException {
        if (getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled()) {
            getServicesConfig().getApplicationConfig().getLogger().debug(
                "[EJBService]: method :getEJB" +
                " : methodName : " + methodName +
                " : number of arguments: " + ((argList!=null) ? argList.size() : 0));
        }
        EJBObject resultEJB = null;
        EJBHome home = null;
        EJBLocalObject resultEJBLocal = null;
        EJBLocalHome localHome = null;
        // The remote/local choice is made once and reused below, so the home looked up, the
        // reflective call and the returned object always agree on the same kind.
        boolean  bRemote = isRemoteEJBType() ;
        if (bRemote){
            if (log.isDebugEnabled())
                log.debug("Calling EJB Home");
            home = getEJBHome(aProps);
        } else {
            if (log.isDebugEnabled())
                log.debug("Calling EJB Local Home");
            localHome = getEJBLocalHome(aProps);
            if (log.isDebugEnabled())
                log.debug("EJB Local Home call completed successfully ");
        }


        /* if method name is null call "create" method
         * otherwize we assume that the caller do knows
         */
        if (methodName == null) {
            // A null method name means the standard no-argument-or-given-argument "create" on the
            // home.
            methodName = CREATE_METHOD;
        }

        int count = 0;
        int length = 0;
        Iterator iter= null;
        if (argList != null){
            length = argList.size();
            iter = argList.iterator();
        }

        // With a null argument list the length is 0, giving empty arrays, which selects a method
        // with no parameters.
        Class[] parameterTypes = new Class[length];
        Object value = null;
        Object[] args = new Object[length];

        /*
         * loop through the argument list and place the arguments in
         * their appropriate types in the parameters array and arguments array.
         */

        while(iter != null && iter.hasNext()){
            value = iter.next();
            // Parameter types come from each argument's runtime class, so getMethod needs an exact
            // match: an Integer argument does not find a method declared with int, and a subclass
            // argument does not find a method declared with its supertype. A null element throws
            // NullPointerException here, before the try block, so it is not wrapped in
            // GlicException.
            parameterTypes[count] = value.getClass();
            args[count++] = value;
        }

        GlicErrors errors = null;
        GlicError error = null;

        try{
            Method instanceMethod = null ;
            if (bRemote){
                instanceMethod = home.getClass().getMethod(methodName,parameterTypes);
                // The cast throws ClassCastException if the home method does not return an
                // EJBObject; that is caught by the generic handler below and reported as
                // EJB_EXCEPTION.
                resultEJB = (EJBObject) instanceMethod.invoke(home,args);
                if (log.isDebugEnabled()) log.debug("Invoked remote EJB Object");
            } else {
                if (log.isDebugEnabled()) log.debug("before Invoked Local EJB Object");
                instanceMethod = localHome.getClass().getMethod(methodName,parameterTypes);
                // Same rule for the local path: the method must return an EJBLocalObject.
                resultEJBLocal = (EJBLocalObject) instanceMethod.invoke(localHome,args);
                if (log.isDebugEnabled()) log.debug("After Invoked Local EJB Object");
            }

        } catch (NoSuchMethodException nsme){

            getServicesConfig().getApplicationConfig().getLogger().error(
                "Method "+methodName+" does not exist for this Class "+(bRemote?homeClassName:localHomeClassName),nsme);
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_METHOD_NOT_FOUND",
                                  methodName,
                                  homeClassName);
            errors.add(null,error);
            throw new GlicException(errors);


        } catch (SecurityException se){

            getServicesConfig().getApplicationConfig().getLogger().error(
                " CheckPackageAccess or  CheckMemberAccess exception occured in security manager for this method " + methodName,se);
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_SECURITY_EXCEPTION",methodName);
            errors.add(null,error);
            throw new GlicException(errors);

        } catch (IllegalAccessException iae){

            getServicesConfig().getApplicationConfig().getLogger().error(iae.getMessage());
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_ILLEGAL_ACCESS_EXCEPTION",methodName);
            errors.add(null,error);
            throw new GlicException(errors);


        } catch (IllegalArgumentException iae){

            getServicesConfig().getApplicationConfig().getLogger().error(iae.getMessage());
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_ILLEGAL_ARGUMENT_EXCEPTION",methodName);
            errors.add(null,error);
            throw new GlicException(errors);

        } catch (InvocationTargetException ite){

            // The target's own exception stays only as the cause of ite; only its message is
            // logged and the GlicException carries just the method name.
            getServicesConfig().getApplicationConfig().getLogger().error(ite.getMessage());
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_INVOCATION_TARGET_EXCEPTION",methodName);
            errors.add(null,error);
            throw new GlicException(errors);
        } catch (Exception e) {
        	// A GlicException raised inside the call is passed on unchanged instead of being
        	// wrapped as a generic EJB error.
        	if(e instanceof GlicException){
		        throw (GlicException)e;
        }
        errors = new GlicErrors();
        error = new GlicError(Internals.getInternalResources(),
                              "EJB_EXCEPTION");
        errors.add(null, error);
        throw new GlicException(errors);
    }
        // Exactly one of the two results is set, matching the branch taken above.
        if (bRemote)
            return resultEJB;
        else
            return resultEJBLocal;

    }
    /** internal implementation of get Home
     * @param aProps JNDI properties ( can be null) merged with the configured ones
     * @param forRemoteHome true to look up the remote home, false for the local home
     * @return the remote or local home object
     * @throws GlicException
     */
    public Object getEJBHomeOrLocalInternal(Hashtable aProps, boolean forRemoteHome)throws GlicException {
        EJBHome home = null;
        EJBLocalHome localHome = null;
        GlicErrors errors = null;
        GlicError error = null;

        // With aProps null and no provider URL (or a remote lookup), the configured Properties
        // object itself is handed to HomeFactory, and the merge loop below is skipped because the
        // identity check sees the same object.
        Hashtable mergedProperties = aProps;
        if (aProps == null) {
        	if (!forRemoteHome) {
        		/* with a provider url configured, a local lookup works on
        		 * a copy of the configured properties
        		 */ 
        		if(properties.get("java.naming.provider.url") != null){
		        	mergedProperties = new Hashtable();
	        	} else {
	        		mergedProperties = properties;
	        	}
        	} else {
        		mergedProperties = properties;
        	}
        }
        // When the caller passed properties, configured entries fill only keys the caller left
        // unset, so caller values win; note this writes into the caller's own Hashtable. With a
        // provider URL configured, a local lookup starts from a new empty table, so it receives a
        // copy of every configured property.
        if ((mergedProperties != properties)) {
            Object key = null;
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                key = enumeration.nextElement();
		if (mergedProperties.get(key) == null){
                    mergedProperties.put(key, properties.get(key));
                }
            }
        }
        try {
            if (forRemoteHome) {
                home = HomeFactory.getRemoteInstance(getJndiName(),
                                                               homeClassName,
                                                               mergedProperties);
            } else {
                // The local lookup uses the local JNDI name and local home class; both must be set
                // for this branch to find anything.
                localHome = HomeFactory.getLocalInstance(getLocalJndiName(),localHomeClassName,mergedProperties);
            }
        } catch (NamingException ne) {
            ne.printStackTrace();
            getServicesConfig().getApplicationConfig().getLogger().error(
                    "Cannot find Initial Context " +
                    " Check context Factory " +
                    getContextFactory() +
                    " and providerURL " +
                    getProviderURL(), ne);
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_NAMING_EXCEPTION",
                                  getContextFactory(),
                                  getProviderURL());
            errors.add(null, error);
            throw new GlicException(errors);

        } catch (ClassNotFoundException cnfe){
            cnfe.printStackTrace();
            getServicesConfig().getApplicationConfig().getLogger().error(
                        "Cannot create Home object with  " +
                        " JNDI Name "+ getJndiName(),
                        cnfe);

            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_CLASS_NOT_FOUND_EXCEPTION",
                                  getJndiName());
            errors.add(null, error);
            throw new GlicException(errors);
        } catch (Exception e) {
            e.printStackTrace();

			// GlicException is rethrown as is so its errors are not replaced by the generic
			// EJB_GETHOME_EXCEPTION.
			if (e instanceof GlicException) {
				throw (GlicException) e;
			}
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(),
                                  "EJB_GETHOME_EXCEPTION");
            errors.add(null, error);
            throw new GlicException(errors);
        }
        if (forRemoteHome) {
            return home;
        } else  {
            // Logged at error level whenever error logging is on, so each successful local lookup
            // shows up in error logs.
            if (log.isErrorEnabled()) log.error("Local Home Class found " + localHome.getClass().getName());
            return localHome;
        }
    }


    /** Looks up the remote home.
     * @return the home object
     * @param aProps JNDI properties ( can be null) to set ( in this case config shall be used)
     * @exception GlicException
     *
     */
    public EJBHome getEJBHome(Hashtable aProps)  throws GlicException {
        if (getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled()) {
            getServicesConfig().getApplicationConfig().getLogger().debug(
                "[EJBService]: method :getEJBHome ");
        }
        // The result is always the remote home, since forRemoteHome is true.
        EJBHome home = (EJBHome) getEJBHomeOrLocalInternal(aProps,true);
        return (home);
    }

    /** Looks up the local home.
    * @return the  local home object
    * @param aProps JNDI properties ( can be null) to set ( in this case config shall be used)
    * @exception GlicException
    *
    */
   public EJBLocalHome getEJBLocalHome(Hashtable aProps)  throws GlicException {
       if (getServicesConfig().getApplicationConfig().getLogger().isDebugEnabled()) {
           getServicesConfig().getApplicationConfig().getLogger().debug(
               "[EJBService]: method :getEJBLocalHome ");
       }
       EJBLocalHome home = null;
       try {
           // The exception is printed and rethrown unchanged, so callers see the same
           // GlicException.
           home = (EJBLocalHome) getEJBHomeOrLocalInternal(aProps,false);
       } catch (GlicException e) {
           e.printStackTrace();
           throw (e);
       }

       return (home);
   }




    /**

     * @return the JNDI name of the remote Home

     */
    public String getJndiName() {
        return jndiName;
    }

    /**
     * @param s the JNDI name of the EJB DEployed
     */
    public void setJndiName(String s) {

        // Setters refuse changes once the service is configured, so the lookup settings stay fixed
        // for every later call.
        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        jndiName = s;
    }
    /**
     * Get the local JNDI name  if it exist
     * @return the local JNDI name
     */
    public String getLocalJndiName() {
        return localJndiName;
    }

    /**
     * @param s local JNDI name of the EJB (can exist only for Local EJB)
     */
    public void setLocalJndiName(String s) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        this.localJndiName = s;
    }

    /**
     * @return the Remote Home class name
     */
    public String getHome() {
        return homeClassName;
    }

    /**
     * @param home set the class name for the remote EJB home object
     */
    public void setHome(String home) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        homeClassName = home;
    }

    /** Get Local Home if if exist for this EJB
     * @return the class name for the local Home(if exist)
     */
    public String getLocalHome() {
        return localHomeClassName;
    }

    /**
     * @param localHome set the class name for the local EJB home object (if exist for this EJB)
     */
    public void setLocalHome(String localHome) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }
        localHomeClassName = localHome;
    }


    /**
     * @return JNDI InitialContextFactory
     */
    public String getContextFactory() {
        // JNDI settings live in the shared properties table, so these accessors and
        // setContextProperty/setProperty read and write the same entries.
        return properties.getProperty(Context.INITIAL_CONTEXT_FACTORY);
    }

    /**
     * @param contextFactory set JNDI InitialContextFactory
     */
    public void setContextFactory(String contextFactory) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        properties.setProperty(Context.INITIAL_CONTEXT_FACTORY,
                               contextFactory);
    }

    /**
     * @return get provider URL.
     */
    public String getProviderURL() {
        return properties.getProperty(Context.PROVIDER_URL);
    }

    /**
     * @param providerURL set provider URL.
     */
    public void setProviderURL(String providerURL) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        properties.setProperty(Context.PROVIDER_URL ,
                               providerURL);
    }

    /**
     * @return JNDI context property.
     */
    public String getContextProperty(String name) {
        return properties.getProperty(name);
    }

    /**
     * set JNDI context property.
     */
    public void setContextProperty(String name, String value) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        // Properties.setProperty rejects a null value with NullPointerException, which holds for
        // every setter that stores into properties.
        properties.setProperty(name,value);
    }

    /**
     *
     * @return JNDI context property
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    /**
     * set JNDI context property.
     */
    public void setProperty(String key, String value) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        properties.setProperty(key, value);
    }

    /**
     * @return the Security Principal for secured access to the JNDI
     */
    public String getSecurityPrincipal() {
        return properties.getProperty(Context.SECURITY_PRINCIPAL);
    }

    /**
     * @param securityPrincipal the secuirity principal
     * that must have access to the JNDI
     */
    public void setSecurityPrincipal(String securityPrincipal) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        properties.setProperty(Context.SECURITY_PRINCIPAL, securityPrincipal);
    }

    /**
     * @return JNDI credentials
     */
    public String getSecurityCredentials() {
        return properties.getProperty(Context.SECURITY_CREDENTIALS);
    }

    /**
     * @param securityCredentials JNDI credetials
     */
    public void setSecurityCredentials(String securityCredentials) {

        if (configured) {
            throw new IllegalStateException("Configuration is frozen");
        }

        properties.setProperty(Context.SECURITY_CREDENTIALS, securityCredentials);
    }

}
