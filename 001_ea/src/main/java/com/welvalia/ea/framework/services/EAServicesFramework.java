package com.welvalia.ea.framework.services;

import com.welvalia.ea.framework.EAFrameworkBase;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.Internals;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.user.UserProfile;
import com.welvalia.ea.framework.user.UserProfileImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javax.ejb.EJBContext;
import javax.servlet.ServletException;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to encapsulate business services. Application
 * behavior of Application Framework can be switched by setting EAF config files
 * found in the class path of the calling application
 * 
 */
public class EAServicesFramework extends EAFrameworkBase {
    
    /**
     * The idle limit and the cleanup period both default to 30 minutes.
     */
    private static long UNUSED_TIME = 30 * 60 * 1000L;
    private static long TIMER_SCHEDULE_PERIOD = 30 * 60 * 1000L;
    
    /**
     * Cached configs are keyed by getConfigKey. The plain HashMap has no synchronization of its
     * own.
     */
    private static final HashMap appConfigs = new HashMap();
    
    private static final String APPCONFIG_FILEPATH = "com.welvalia.ea.framework.appConfig";
    private static final String APPCONFIG_GLIC_CONFIG = "glicConfig.xml";
    /**
     * Maps a caller principal name to its UserProfile. UserProfileCleanUpTask expects every value
     * to be a UserProfileImpl.
     */
    private static final HashMap userProfiles = new HashMap();
    private static Timer cleanUpTimer = new Timer(true);
    private static UserProfileCleanUpTask cleanUpTask;
    private static GlicApplicationConfig defaultAppConfig;
    
    private static GlicMessageResources glicMessageResource = null;
    
    private static EAServicesFramework serviceFramework;
    private static ResourceBundle eafConfigs = null;
	private static String glicPath = null;
    
    
    protected static transient Log log;
    
	static {
		log = LogFactory.getLog(EAServicesFramework.class.getName());
	}
    
    private EAServicesFramework() {
    }
	/**
	 * Initializes the application configuration from the path given by the
	 * com.welvalia.ea.framework.appConfig system property
	 * 
	 */
	public void init() throws Exception {
		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append("call init ...").toString());
		init(null, null);
	}
	/**
	 * Initializes the application configuration from the path given by the
	 * com.welvalia.ea.framework.appConfig system property
	 * 
	 */
	public void init(ClassLoader callerClassLoader) throws Exception {

		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append("call init(loader) ...")
					.toString());
		init(null, callerClassLoader);
	}
    /**
     * Initialize this service with the given application configuration file.
     * 
     * @param appConfigPath
     *            is the name of the configuration file; null if the path is
     *            defined as system property
     * 
     * @exception Exception
     *                if the configuration file cannot be loaded
     */
	private GlicApplicationConfig init(String appConfigPath, ClassLoader callerClassLoader) 
	throws Exception {
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer().append("call init(").append(
					appConfigPath).append(", loader)").toString());
		}
		String appConfigKey = null;
		if (appConfigPath == null) {
			appConfigPath = System
					.getProperty("com.welvalia.ea.framework.appConfig");
			if (log.isDebugEnabled())
				log.debug(new StringBuffer().append("configXMLPath: ").append(
						appConfigPath).toString());
		}
		if (appConfigPath != null) {
			if (log.isDebugEnabled())
				log.debug("call initGlicApplicationConfig ...");
			// basePrefix is passed as the module prefix. It also becomes part of the
			// per-application logger name.
			GlicApplicationConfig appConfig = initGlicApplicationConfig(basePrefix,
					appConfigPath, callerClassLoader);
			// Every configuration loaded through init is marked as the default.
			appConfig.setDefault(true);
			if (appConfig.getApplicationID() == null)
				throw new NullPointerException(
						"ApplicationID attribute has not been set");
			// This key must be built the same way as in getAppConfig(String, String, ClassLoader).
			// If it is not, the cached entry is never found and the config is parsed again on
			// every lookup.
			appConfigKey = getConfigKey(appConfig.getApplicationID(),
					appConfig.getApplicationKey(), callerClassLoader);
			if (log.isDebugEnabled())
				log.debug(new StringBuffer().append("appConfigs.put: ")
						.append(appConfigKey).toString());
			// A later config with the same key replaces the earlier one in the map.
			appConfigs.put(appConfigKey, appConfig);
			// These run after the config is cached, so a failure in message resources, plug-ins or
			// rule services still leaves the config in appConfigs.
			initApplicationMessageResources(appConfig);
			initApplicationPlugIns(appConfig);
			initRuleServices(appConfig);
			if (log.isDebugEnabled())
				log.debug("End of service init");
			// The shared digester is released only after a successful parse and setup. On an
			// exception thrown above, this line is skipped.
			destroyConfigDigester();
			return appConfig;
		} else {
			throw new NullPointerException(
					"Please specify the path to the configuration file");
		}
	}
    /**
     * Initialize and return the GlicApplicationConfig of a given prefix.
     * 
     * @param prefix
     *            prefix of the module
     * @param appConfigXMLPath
     *            xml file name of the appConfig
     * 
     * @exception Exception
     *                if initialization fails
     */

	protected GlicApplicationConfig initGlicApplicationConfig(
			String prefix, String appConfigXMLPath)
			throws Exception {
		return initGlicApplicationConfig(prefix, appConfigXMLPath, null);
	}
    
	protected GlicApplicationConfig initGlicApplicationConfig(
			String prefix, String appConfigXMLPath, ClassLoader callerClassLoader)
			throws Exception {
		if (log.isDebugEnabled())
			log.debug(new StringBuffer().append(
					"Initializing application path '").append(prefix).append(
					"' configuration from '").append(appConfigXMLPath).append(
					"'").toString());
		GlicApplicationConfig builtGlicApplicationConfig = null;
		String stage = null;
		try {
			builtGlicApplicationConfig = new GlicApplicationConfig(prefix);
			builtGlicApplicationConfig.setLogger(LogFactory
					.getLog(new StringBuffer().append("com.guardian.ea.framework.LOGGER").append(
							prefix).toString()));
			builtGlicApplicationConfig.setCallerClassLoader(callerClassLoader);
			Digester digester = initConfigDigester();
			digester.push(builtGlicApplicationConfig);
			InputStream xmlsource = findResourceStream(appConfigXMLPath, callerClassLoader);
			digester.parse(xmlsource);

		} catch (Throwable throwable) {
			if (log.isErrorEnabled())
				log.error(Internals.getInternalResources().getMessage(
						"CONFIGPARSE", appConfigXMLPath,
						throwable.getMessage()), throwable);
			GlicErrors glicErrors = new GlicErrors();
			GlicError glicError = new GlicError(Internals
					.getInternalResources(), "CONFIGPARSE",
					appConfigXMLPath, throwable.getMessage());
			glicErrors.add(null, glicError);
			throw new GlicException(glicErrors);
		}
		// The config is frozen only after a complete parse. A failed parse throws before this
		// line, so no partly built config is returned.
		builtGlicApplicationConfig.freeze();
		return builtGlicApplicationConfig;
	}

    /**
     * Configure <code>GlicMessageResources</code> for the specified application. Subclasses
     * override this method to load the resources they use on initialization
     * 
     * @param appConfig
     *            GlicApplicationConfig instance
     * @exception Exception
     *                thrown if initialization of resources fail
     */
    protected void initApplicationMessageResources(GlicApplicationConfig appConfig)
    throws Exception{}
    
	/**
	 * Return GlicApplicationconfig object for a specific applicationID and key
	 * 
	 */
	public static GlicApplicationConfig getAppConfig(String applicationID,
			String key)
			throws Exception {
		return getAppConfig(applicationID, key, null);
	}
    
    /**
     * Initializes the default application configuration. The configuration is set
     * using the createAppConfig method call
     * 
     * @return the default GlicApplicationConfig object
     * @exception Exception
     *                if the configuration parameters have not been set.
     */
    public static synchronized GlicApplicationConfig getAppConfig() throws Exception {
        // The configuration named by the system property is parsed once and then kept.
        if (defaultAppConfig == null) {
            defaultAppConfig = createAppConfig(null, null);
        }
        return defaultAppConfig;
    }
    
	/**
	 * Returns the applicationConfig singleton object.
	 * 
	 */
	public static GlicApplicationConfig getAppConfig(String appID)
			throws Exception {
		return getAppConfig(appID, null, null);
	}
	
    /**
     * Returns the applicationConfig singleton object of a given applicationID.
     * 
     * @param appID
     *            is the applicationID
     * @return GlicApplicationConfig object
     * @exception Exception
     *                if initialization fails
     */
	public static GlicApplicationConfig getAppConfig(String appID, ClassLoader callerClassLoader)
			throws Exception {
		return getAppConfig(appID, null, callerClassLoader);
	}
    
    /**
     * Create the default application configuration.
     * 
     * @param appConfigXMLPath
     *            is path to the application xml
     * @return GlicApplicationConfig object
     * @exception Exception
     */
    public static GlicApplicationConfig createAppConfig(String appConfigXMLPath)
    throws Exception {
        return createAppConfig(appConfigXMLPath, null);
    }
    
    public static synchronized GlicApplicationConfig createAppConfig(String appConfigXMLPath, ClassLoader callerClassLoader)
    throws Exception {
        
        EAServicesFramework sfw = null;
        GlicApplicationConfig appConfig = null;
        sfw = getInstance();
        appConfig = sfw.init(appConfigXMLPath, callerClassLoader);
        return appConfig;
    }
    
    /**
     * Returns the singleton instance
     * 
     */
    private static synchronized EAServicesFramework getInstance() {
        // This check and the creation happen under the class lock, so at most one instance is ever
        // built.
        if (serviceFramework == null) {
            serviceFramework = new EAServicesFramework();
            scheduleCleanUp();
        }
        return serviceFramework;
    }
    
    /**
     * Creates and returns the userProfile.
     * 
     * @param ctx
     *            EJB context of the caller the user profile is created for
     * @return UserProfile object
     */
    public static UserProfile getUserProfile(String applicationID,
            EJBContext ctx) throws Exception{
        
        EAServicesFramework sfw = null;
        UserProfile up = null;
        
        // getCallerPrincipal's result is used directly here, and the user ID returned is the key
        // into userProfiles.
        String userId = ctx.getCallerPrincipal().getName();     	
        if (userId != null &&
            (!userId.equalsIgnoreCase("unauthenticated"))) {
            // A profile is created only once per user ID. It is shared across application IDs, so
            // a second applicationID for the same user gets the first profile.
            synchronized (userProfiles) {
            if (userProfiles.containsKey(userId) == false) {
                try {
                    sfw = getInstance();
                    
                    up = sfw.userProfileManager.getFactory()
                    .createInstance(applicationID, ctx);
                    
                    userProfiles.put(userId, up);
                    
                } catch (Exception ex) {
                    if (log.isErrorEnabled())
                        log.error("Could not create UserProfile");
                    if (log.isErrorEnabled())
                        log.error(ex.getMessage());
                }
            }
            
            // This may return null when creation failed above.
            return (UserProfile) userProfiles.get(userId);
            }
        } else {
            throw new NullPointerException("Missing User ID. Please establish security context");
        }
    }
    
    /**
     * Clean up the UserProfile Map.
     * 
     */
    static class UserProfileCleanUpTask extends TimerTask {
        long lastModifiedTime;
        long currentTime;
        String userId;
        final EAServicesFramework owner;
        UserProfileCleanUpTask(EAServicesFramework sfw) {
            owner = sfw;
            userId = null;
        }
        
        public void run() {
            currentTime = System.currentTimeMillis();
            // Removal goes through the iterator, so entries can be dropped while the loop runs
            // without a ConcurrentModificationException from this loop itself.
            synchronized (userProfiles) {
            for (Iterator iter = userProfiles.keySet().iterator(); iter
                    .hasNext();) {
                userId = (String) iter.next();
                // Every value in the map must be a UserProfileImpl, or this cast throws.
                lastModifiedTime = ((UserProfileImpl) userProfiles.get(userId))
                .getLastAccessedTime();
                // A profile is removed once its idle time is at least UNUSED_TIME. For example,
                // 1800000 ms idle against the default 30 minutes (1800000 ms) is removed.
                if ((currentTime - lastModifiedTime) >= UNUSED_TIME) {
                    iter.remove();
                }
            }
            }
        }
    }
    
    /**
     * Configures the idle time after which an unused user profile is
     * removed.
     * 
     * @param time
     *            in milliseconds
     */
    public static void setUnusedTime(long time) {
        // Each cleanup run reads this static value, so a change takes effect on the next run.
        UNUSED_TIME = time;
    }
    
    /**
     * Configures the timer schedule period for cleaning up the unused user
     * profiles.
     * 
     * @param time
     *            in milliseconds
     */
    public static void setTimerSchedulePeriod(long time) {
        TIMER_SCHEDULE_PERIOD = time;
        scheduleCleanUp();
    }

    /**
     * (Re)starts the removal of unused profiles, every TIMER_SCHEDULE_PERIOD milliseconds.
     */
    private static synchronized void scheduleCleanUp() {
        if (cleanUpTask != null) {
            cleanUpTask.cancel();
        }
        cleanUpTask = new UserProfileCleanUpTask(serviceFramework);
        cleanUpTimer.schedule(cleanUpTask, TIMER_SCHEDULE_PERIOD, TIMER_SCHEDULE_PERIOD);
    }
    
    /**
     * Key used to lookup the application configuration. This key is
     * <p>
     * <code>applicationID##applicationKey##classloader</code> hash code
     * 
     * @param applicationID
     *            Identifies the application
     * @param applicationKey
     *            Identifies the configuration on the application level
     * @return the lookup key
     */
    private static String getConfigKey(String applicationID,
    		String applicationKey,
    		ClassLoader loader) {
		if (applicationID == null)
			throw new NullPointerException("ApplicationID is null");
		// The order of the key parts is fixed: ID, then the optional key, then the optional loader
		// hash, each joined by "##". For example, "app", "k" and a loader hash of 42 give
		// "app##k##42".
		StringBuffer key = new StringBuffer(applicationID);
		if (applicationKey != null)
			key.append("##").append(applicationKey);
		if (loader != null)
			key.append("##").append(String.valueOf(loader.hashCode()));
		return key.toString();
	}
    
    /**
     * Return the application configuration
     * 
     * @param applicationID
     *            Application ID
     * @param applicationKey
     *            User-defined key for multiple configuration of an application
     * 
     * @return Application configuration
     * 
     * @exception Exception
     *                if the application configuration cannot be initialized
     */
    public static synchronized GlicApplicationConfig getAppConfig(String applicationID,
    												   String applicationKey,
    												   ClassLoader loader)
    throws Exception{
    
		String appConfigKey = getConfigKey(applicationID, applicationKey,
                                           loader);
        if (log.isDebugEnabled()){  
           log.debug(new StringBuffer()
                          .append("Look up for hashKey  = ")
                          .append(appConfigKey)
                          .toString());
        }                  
        if (appConfigs.containsKey(appConfigKey) == false) {
	        if (log.isDebugEnabled()){  
	           log.debug("Create a new appConfig ..."); 
	        }                
            createAppConfig(applicationID, applicationKey, loader);
        } else {
	        if (log.isDebugEnabled()){  
	           log.debug("Return cached appConfig");
	        }                  
        }
        
        return (GlicApplicationConfig) appConfigs.get(appConfigKey);
    }
	/**
	 * Create the application configuration, using the EAF configurations
	 * bundle if found, otherwise glicConfig.xml from the current context
	 * 
	 */
	private static void createAppConfig(String applicationID,
			String applicationKey,
			ClassLoader callerClassLoader)
		throws Exception {
		EAServicesFramework sfw = null;
		String applicationKey1 = null;
		// The bundle is searched for only once. After it is found it is reused for every later
		// application and class loader. While it is not found, the search runs again on each call.
		if (eafConfigs == null)
			eafConfigs = findEAFConfigs(callerClassLoader);
		if (eafConfigs != null) {
			// Entries in the EAF bundle are looked up without the loader hash, so one bundle entry
			// serves every class loader. The loaded config is still cached under a key that does
			// include the loader.
			applicationKey1 = getConfigKey(applicationID, applicationKey, null);
			if (log.isDebugEnabled())
				log.debug(new StringBuffer().append(" Glic Config File ")
						.append(eafConfigs.getString(applicationKey1))
						.toString());
			GlicApplicationConfig appConfig = null;
			sfw = getInstance();
			sfw.init(eafConfigs.getString(applicationKey1), callerClassLoader);
			
		} else {
			if (log.isDebugEnabled())
				log.debug("Will try to load glicConfig.xml from current context");
			
			String configPath = findGlicConfig();
			if (configPath != null) {
				if (log.isDebugEnabled())
					log.debug(new StringBuffer().append("Go the path to glicConfig.xml: ")
							.append(configPath)
							.toString());
				sfw = getInstance();
				sfw.init(configPath, callerClassLoader);
				
			} else {
				// When neither the bundle nor glicConfig.xml is found, nothing is cached, and the
				// caller's getAppConfig returns null.
				if (log.isDebugEnabled())
					log.debug("Unable to find the path to glicConfig.xml");
			}
		}
	}
    private static String findGlicConfig() {
        URL appConfigURL= null;
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) {
                return null;
            }
            appConfigURL= loader.getResource(APPCONFIG_GLIC_CONFIG);
    
            if (appConfigURL== null) {
                return null;
            }
            if (log.isDebugEnabled())
                log.debug(new StringBuffer().append(
                        "URL for glicConfig.xml: ").append(appConfigURL.getPath()).toString());
        } catch (Throwable t) {
            if (log.isDebugEnabled() && log.isErrorEnabled())
                log.error(new StringBuffer().append(
                        "Error while loading properties file glicConfig.xml: ").append(t
                                .getMessage()).toString());
        }
        // The resource name is handed on, so it is found through the same class loaders.
        return (appConfigURL == null) ? null : APPCONFIG_GLIC_CONFIG;
    } 
    /**
	 * Try to find the EAF configurations bundle. By default a ".properties"
	 * file under resource, but the name can be overwritten by setting a special
	 * system property. If not found then returns null.
	 * 
	 * @return A bundle; if not found then null
	 */
	private static ResourceBundle findEAFConfigs(ClassLoader callerClassLoader) {
		ResourceBundle appConfigs = null;
		String appFilePath = System.getProperty("com.welvalia.ea.framework.appConfigs");
		// Without the system property, the bundle base name "eaframework" is used.
		if (appFilePath == null)
			appFilePath = "eaframework";
		try {
			if (log.isDebugEnabled())
				log.debug(new StringBuffer()
						.append(" Config file Name is ").append(appFilePath)
						.toString());

			/* 
			 * We should try to get resources from the clients classloader first,
			 * otherwise if the application tries to specify a different bundle with 
			 * the same name as EAF's bunle will not take precedence of the client application
			 */
			if (callerClassLoader == null)
				throw new MissingResourceException("Caller Class loader is NULL", "Ignore", "Ignore");
			
			appConfigs = ResourceBundle.getBundle(appFilePath, Locale
					.getDefault(), callerClassLoader);

		} catch (MissingResourceException ex) {

			/*
			 * Fall back to the thread context classloader, then to the
			 * classloader of this class
			 */
			try {
				appConfigs = ResourceBundle.getBundle(appFilePath, Locale.getDefault(),
                                                      Thread.currentThread().
                                                        getContextClassLoader());
			} catch (MissingResourceException ex1) {
				try {
					appConfigs = ResourceBundle.getBundle(appFilePath,
                                                          Locale.getDefault(),
							                              getInstance().getClass().
                                                            getClassLoader());
				} catch (MissingResourceException ex2) {
					// return null
				}

			}
		}
		return appConfigs;
	}
    /**
     * Loads resource from the classloader tree
     * 
     * @param glicResourcePath
     *            Persisted resource name path
     * 
     * @return InputStream from the resource file
     * 
     * @exception FileNotFoundException
     *                if the resource cannot be loaded
     */
    
    private static InputStream findResourceStream(String glicResourcePath,
                                                  ClassLoader callerClassLoader)
        throws FileNotFoundException {
        InputStream input = null;
        // Both null and the empty string are rejected here, before any lookup, and both cause a
        // NullPointerException rather than a FileNotFoundException.
        if ((glicResourcePath == null) || (glicResourcePath.length() < 1))
        	throw new NullPointerException(
                      new StringBuffer().append(" The Glic Config Path ")
                      .append(glicResourcePath).append(" is NULL ").toString());

        // The path is rewritten first, so every class loader below is asked for the same
        // slash-separated name. For example, "a.b.glicConfig.xml" becomes "a/b/glicConfig.xml",
        // and "a.b.glicConfig" becomes "a.b.glicConfig.xml".
        glicResourcePath = getCanonicalPath(glicResourcePath);
        //If callerClassLoader is not null first try to read from  
        //callerClassLoader otherwise try to read from contextClassLoader
        
        if(callerClassLoader != null) {
        	input = callerClassLoader.getResourceAsStream(glicResourcePath);
        }
        if (input == null)
          input = Thread.currentThread().getContextClassLoader()
                                      .getResourceAsStream(glicResourcePath);
        if (input == null) {
          input = getInstance().getClass().getClassLoader().getResourceAsStream(glicResourcePath);
        }
        // This is the last resort, when no class loader had the resource. The path is then read as
        // a file relative to the working directory, and a missing file raises
        // FileNotFoundException rather than returning null.
        if (input == null) {
         File configFile = new File(glicResourcePath);
         input = new FileInputStream(configFile);
        }
       
        // After the FileInputStream fallback, input is never null at this point, so this branch
        // does not run.
        if (input == null)
           log.debug("glicConfig.xml not found.");
        return input;
    }
    /**
     * Method helps in converting the glic XMLpath 
     * xxx.yyy.zz.glicConfig.xml to xxx/yyy/zz/glicConfig.xml.
     * 
     * @param resourcePath
     *            Persisted resource name path
     * 
     * @return String with .xml exetension 
     *
     */
    private static String getCanonicalPath(String resourcePath) {
       // Only the last dot counts. Dots turn into slashes only when the extension is "xml",
       // ignoring case, and the name is not already a path; otherwise the whole name is kept and
       // ".xml" is appended.
       int dotNdx = resourcePath.lastIndexOf('.');
       String result = resourcePath;
       if (dotNdx >= 0)
    	    {
    	      String ext = resourcePath.substring(dotNdx + 1);
    	      if ("xml".equalsIgnoreCase(ext))
    	      {
    	         result = resourcePath.substring(0,dotNdx);
    	         if (result.indexOf('/') < 0 && result.indexOf(File.separatorChar) < 0)
    	             result = result.replace('.', '/');
    	      }
    	    }
       // The ".xml" suffix is always appended, which puts back the extension removed above. For
       // example, "x.y.z.xml" becomes "x/y/z" and then "x/y/z.xml".
       result = new StringBuffer().append(result).append(".xml").toString();
       if (log.isDebugEnabled())
             log.debug(new StringBuffer().append("Glic Config File Path: ")
                       .append(result).toString());
       return result;
       
    }
	
	protected void initInternal() throws ServletException {
        
    }   
 
}
