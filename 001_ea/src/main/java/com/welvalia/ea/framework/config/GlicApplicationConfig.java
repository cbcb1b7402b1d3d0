/*
 * Holds the whole configuration of one application prefix: controller configs, Struts-style action
 * mappings, exception handlers, form beans, forwards and message-resource configs, plus lazily
 * created services and views configs and a properties bundle. Setup fills it through add, set and
 * import calls. doStartup then installs a default GlicException handler, loads the properties
 * bundle and starts the adapter factory. freeze, by way of preFreeze, sets the configured flag, so
 * any later add, remove or guarded set throws IllegalStateException. Service finders look entries
 * up in ServicesConfig by name and type key and turn a miss into a GlicException. setLogger must
 * run before most methods, because they call the logger directly.
 */
package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.adapters.AdapterFactory;
import com.welvalia.ea.framework.adapters.cics.CICSAdapter;
import com.welvalia.ea.framework.adapters.jdbc.JDBCAdapter;
import com.welvalia.ea.framework.controller.EAFrameworkServlet;
import com.welvalia.ea.framework.controller.GlicActionMapping;
import com.welvalia.ea.framework.controller.GlicForward;
import com.welvalia.ea.framework.controller.GlicRequestProcessor;
import com.welvalia.ea.framework.error.GlicError;
import com.welvalia.ea.framework.error.GlicErrors;
import com.welvalia.ea.framework.error.GlicException;
import com.welvalia.ea.framework.resources.ResourceUtility;
import com.welvalia.ea.framework.services.EJBService;
import com.welvalia.ea.framework.services.WebService;
import com.welvalia.ea.framework.services.cics.CICSService;
import com.welvalia.ea.framework.services.domino.DominoService;
import com.welvalia.ea.framework.services.messaging.GlicMessageListener;
import com.welvalia.ea.framework.services.messaging.JMSService;
import org.apache.struts.config.FormBeanConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.logging.Log;

public class GlicApplicationConfig {
    /**
     * Holds live GlicMessageResources objects keyed by resource key plus prefix, as
     * findMessageResources reads them. The messageResources map further down holds config objects
     * instead.
     */
    private HashMap messageResourceMap = new HashMap();
    public final static String LOG_KEY = "com.guardian.ea.framework.LOGGER";

    private GlicMessageResources internalResources;

    private String applicationID;

    /**
     * Tried first when setAppProperties loads the bundle. When it is null, loading goes straight
     * to the thread context class loader.
     */
    private ClassLoader callerClassLoader;
    private String applicationKey;
    /**
     * Name of the properties bundle. When it is null, setAppProperties falls back to a system
     * property and then a fixed default, and records whichever name loaded.
     */
    private String propertyFileName;
    /**
     * Filled by setAppProperties. getAppProperties refuses to return it while it is empty.
     */
    private GlicProperties appProperties = new GlicProperties( );
    private boolean bDefault = false;

    /**
     * The prefix is set only here and later appended to message-resource lookup keys. The servlet
     * reference starts null and nothing in this class assigns it again.
     */
    public GlicApplicationConfig(String prefix) {
        this.prefix = prefix;
        this.servlet = null;
        this.actionMappingClass = "com.welvalia.ea.framework.controller.GlicActionMapping";
    }

    /**
     * Writes are synchronized on the list itself, but findControllerConfig and
     * findControllerConfigs read it without the lock. The same servlet name may appear in more
     * than one entry.
     */
    private ArrayList controllers = new ArrayList();
    /**
     * Used as a servlet name, not a class name: the fallback controller config registers itself
     * under it so that later lookups can find it.
     */
    private static final String DEFAULT_CONTROLLER_CONFIG = "com.welvalia.ea.framework.DEFAULT_CONTROLLER_CONFIG";

    /**
     * Fails once frozen. Sets the config's back-link to this application before appending it.
     * Duplicates are not checked, so if two configs share a servlet name, findControllerConfig
     * returns the one added first.
     */
    public void addControllerConfig(GlicControllerConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug(new StringBuffer("[GlicApplicationConfig]: method :addControllerConfig : Config Name : ").append(config.getName()).toString());
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        config.setApplicationConfig(this);
        synchronized( controllers ) {
            controllers.add(config);
        }
    }

    /**
     * Linear scan that stops at the first config claiming the servlet name. Resetting config to
     * null after each miss makes the method return null, not the last entry, when nothing matches.
     */
    public GlicControllerConfig findControllerConfig(String servletName) {
        if (getLogger().isDebugEnabled()) getLogger().debug(new StringBuffer("[GlicApplicationConfig]: method :findControllerConfig : Servlet Name : ").append(servletName).toString());
        GlicControllerConfig config = null;
        for (int i = 0; i < controllers.size(); i++) {
            config = (GlicControllerConfig)controllers.get(i);
            if (config.hasServletName(servletName))
                break;
            config = null;
        }
        return (config);
    }

    /**
     * Returns a snapshot array in insertion order. Because the array is presized, toArray fills
     * and returns that same array, and later adds do not change it.
     */
    public GlicControllerConfig[] findControllerConfigs() {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :findControllerConfigs");
        GlicControllerConfig results[] = new GlicControllerConfig[controllers.size()];
        return ((GlicControllerConfig[]) controllers.toArray(results));
    }

    /**
     * Creates a new processor on every call from the class named by the controller config for this
     * servlet name, or by the default config when none matches. Any Throwable, including a failed
     * cast, becomes UnavailableException naming the class.
     */
    public GlicRequestProcessor getProcessor(String name)
        throws ServletException {
        GlicRequestProcessor processor = null;
        try {
            processor = (GlicRequestProcessor)ResourceUtility.newInstance(getControllerConfig(name).getProcessorClass());
        } catch (Throwable t) {
            throw new UnavailableException("Cannot initialize RequestProcessor of class " +
                                           getControllerConfig(name).getProcessorClass() + ": " +
                                           t);
        }
        return (processor);

    }

    /**
     * Falls back to the default controller config, so this never returns null. A name with no
     * match is served by the shared default config instead.
     */
    public GlicControllerConfig getControllerConfig(String name) {
        GlicControllerConfig config = null;
        config = findControllerConfig(name);
        if (config == null)
            config = getControllerConfig();
        return (config);
    }

    /**
     * Creates the default controller config on first use and registers it under
     * DEFAULT_CONTROLLER_CONFIG, so later calls find that same object. It does not check the
     * configured flag, which lets preFreeze call it after setting that flag.
     */
    public GlicControllerConfig getControllerConfig() {
        GlicControllerConfig config =
            findControllerConfig(DEFAULT_CONTROLLER_CONFIG);
        if (config == null) {
            synchronized(controllers) {
                if (config == null) {
                    config = new GlicControllerConfig();
                    config.setApplicationConfig(this);
                    config.addServletName(DEFAULT_CONTROLLER_CONFIG);
                    controllers.add(config);
                }
            }
        }
        return (config);
    }

    protected EAFrameworkServlet servlet = null;


    /**
     * Always logs an error and returns null. The log message points callers to
     * WebApplicationConfig for the servlet context.
     */
    public javax.servlet.ServletContext getServletContext() {
        getLogger().error("This method is deprecated. Please use com.welvalia.ea.framework.config.WebApplicationConfig.getServletContext() instead");
        return null;
    }

    /**
     * Transient, so it is not serialized. It stays null until setLogger is called.
     */
    private transient Log log = null;

    public Log getLogger(){
        return log;
    }

    /**
    *  This object will be used when the GLIC Framework initializes itself
    *  So the component should set the object before it uses the framework
   */
    public void setLogger(Log log) {
        this.log = log;
    }

    /**
     * preFreeze runs first, so the configured flag is set before any child is frozen. Every
     * registered controller config, including the default one, is frozen next. Calling the
     * services and views getters creates empty configs when none exist, so both are always frozen.
     */
    public void freeze(){
        this.preFreeze();

        GlicControllerConfig[] cconfigs = this.findControllerConfigs();
        for (int i = 0; i < cconfigs.length; i++){
            cconfigs[i].freeze();
        }

        getServicesConfig().freeze();
        getViewsConfig().freeze();
    }

    /**
     * Created on first access by getServicesConfig, or supplied through setServicesConfig.
     */
    private ServicesConfig servicesConfig;

    /**
     * Fails once frozen. If a ServicesConfig already exists, its entries are imported into the
     * incoming one before the swap, so services registered earlier are kept.
     */
    public void setServicesConfig(ServicesConfig services) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        if(servicesConfig!=null)services.importServicesConfigs(servicesConfig);
        servicesConfig = services;
        servicesConfig.setApplicationConfig(this);
    }

    public ServicesConfig getServicesConfig() {
        if (servicesConfig == null) {
            servicesConfig = new ServicesConfig();
            servicesConfig.setApplicationConfig(this);
        }
        return servicesConfig;
    }

    /**
     * Lookup is by both name and type key, so one name can map to different services under
     * different types.
     */
    public ServiceConfig findServiceConfig(String name, String serviceType) {
        if (getLogger().isDebugEnabled()) getLogger().debug(new StringBuffer("[GlicApplicationConfig]: method :findServiceConfig : Service Name : ").append(name).append(" Service Type : ").append(serviceType).toString());
        return getServicesConfig().findServiceConfig(name, serviceType);
    }

    public ServiceConfig[] findServiceConfigs() {
        return getServicesConfig().findServiceConfigs();
    }

    /**
     * The order matters. The views config is created first. The default handler is added before
     * freeze, because addExceptionConfig throws once the configuration is configured. Properties
     * are loaded next, and the adapter factory is started last with the passed config, which need
     * not be this one.
     */
    public void doStartup(GlicApplicationConfig config) throws Exception {
//      Require default View Servlet Support !!
        this.getViewsConfig();

        // A handler already configured for GlicException is kept. Only when none exists is a
        // default added that routes to the view servlet.
        GlicExceptionConfig exceptionConfig = this.findExceptionConfig("com.welvalia.ea.framework.error.GlicException");

        if (exceptionConfig==null) {
            exceptionConfig = new GlicExceptionConfig();
            exceptionConfig.setType("com.welvalia.ea.framework.error.GlicException");
            exceptionConfig.setHandler("com.welvalia.ea.framework.controller.GlicExceptionHandler");
            exceptionConfig.setForward(new GlicForward("/servlet/ViewServlet"));
            this.addExceptionConfig(exceptionConfig);
        }

        // May throw MissingResourceException, which stops startup before the adapter factory
        // starts, but only when a property file name was set explicitly.
        setAppProperties();

        if (adapterFactory != null )
            adapterFactory.doStartup(config);
    }

    private ViewsConfig viewsConfig;

    /**
     * Same rules as setServicesConfig: fails once frozen, and entries of any earlier views config
     * are merged into the incoming one before it replaces it.
     */
    public void setViewsConfig(ViewsConfig views) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        if(viewsConfig!=null)views.importViewsConfigs(viewsConfig);
        viewsConfig = views;
        viewsConfig.setApplicationConfig(this);
    }

    public ViewsConfig getViewsConfig() {
        if (viewsConfig == null) {
            viewsConfig = new ViewsConfig();
            viewsConfig.setApplicationConfig(this);
        }
        return viewsConfig;
    }

    public String findViewServletName(String extension) {
        if (getLogger().isDebugEnabled()) getLogger().debug(new StringBuffer("[GlicApplicationConfig]: method :findViewServletName : extension : ").append(extension).toString());
        return getViewsConfig().findViewServletName(extension);
    }

    /**
     * Builds a path from the root path chosen by the file extension, then the relative path chosen
     * by the user agent, then the file name, keeping exactly one slash at each join. Example:
     * "home.jsp" with root "jsp" and relative "/ie/" gives "/jsp", then "/jsp/ie/", then
     * "/jsp/ie/home.jsp".
     */
    public String buildAbsolutePath(String userAgent, String fileName) {
        String extension = "";

        // A null or empty file name is returned as it is, without touching the views config.
        if ( (fileName==null) || (fileName.length()<=0)) return fileName;

        StringBuffer sb = new StringBuffer();

        if (viewsConfig != null) {

            // With no dot the extension stays "", and that empty string is what findRootPath
            // receives.
            int index = fileName.lastIndexOf(".");
            if (index >= 0) {
                extension = fileName.substring(index + 1);
            }

            String temp = viewsConfig.findRootPath(extension );
            if (temp != null) {
                if (!temp.startsWith("/")) {
                    sb.append("/");
                }
                sb.append(temp);
            }
            // Makes sure the buffer is not empty, so the charAt(length - 1) check below cannot go
            // out of range when no root path was found.
            if (sb.length() <= 0){
                sb.append("/");
            }
            temp = viewsConfig.findRelativePath( userAgent);
            if (temp != null) {
                // Three cases: both sides carry a slash, so one is dropped; neither does, so one
                // is added; exactly one does, so the text is appended unchanged.
                if (temp.startsWith("/") && sb.charAt(sb.length() - 1) == '/') {
                    sb.append(temp.substring(1));
                } else if (!temp.startsWith("/") && sb.charAt(sb.length() - 1) != '/') {
                    sb.append('/').append(temp);
                } else
                    sb.append(temp);

            }
        }

        // Reached with an empty buffer only when there is no views config. In that case "a.jsp"
        // becomes "/a.jsp" and "/a.jsp" stays "/a.jsp".
        if (sb.length() <= 0)
            sb.append("/");
        String temp = fileName;
        if (temp.startsWith("/") && sb.charAt(sb.length() - 1) == '/') {
            sb.append(temp.substring(1));
        } else if (!temp.startsWith("/") && sb.charAt(sb.length() - 1) != '/') {
            sb.append('/').append(temp);
        } else
            sb.append(temp);

        return sb.toString();
    }

    /**
     * Merges every category from another config into this one. A null argument is ignored. The
     * very objects are added, not copies, and their back-links are moved to this application. In
     * map-backed categories an incoming entry replaces one with the same key, except message
     * resources, where existing keys are kept.
     */
    public void addImportConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :addImportConfig");
        if (config == null ) return;
        importServicesConfig(config);
        importViewsConfig(config);
        importControllerConfig(config);
        importActionConfig(config);
        importFormbeanConfig(config);
        importMessageResourcesConfig(config);
        importExceptionConfig(config);
        importForwardConfig(config);
    }

    /**
     * With no services config of its own, this adopts the other application's ServicesConfig
     * object itself and relinks it to this one. Otherwise only its entries are imported.
     */
    public void importServicesConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importServicesConfig");
        if (servicesConfig == null)
            setServicesConfig(config.getServicesConfig());
        else
            servicesConfig.importServicesConfigs(config.getServicesConfig());
    }

    /**
     * Each mapping keeps its path as key, so an imported mapping replaces a local one with the
     * same path and becomes linked to this application.
     */
    public void importActionConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importActionConfig");
        GlicActionMapping [] actionConfigs = config.findActionConfigs();
        if (actionConfigs != null) {
            for (int i = 0; i < actionConfigs.length; i++) {
                addActionConfig(actionConfigs[i]);
            }
        } else return;
    }

    public void importFormbeanConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importFormbeanConfig");
        FormBeanConfig [] formBeanConfigs = config.findFormBeanConfigs();
        if (formBeanConfigs != null) {
            for (int i = 0; i < formBeanConfigs.length; i++) {
                addFormBeanConfig(formBeanConfigs[i]);
            }
        } else return;
    }

    /**
     * Keys already present are skipped, so this application's own message-resource configs win
     * over imported ones, unlike the other map-backed imports.
     */
    public void importMessageResourcesConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importMessageResourcesConfig");
        GlicMessageResourcesConfig [] messageResourcesConfigs = config.findMessageResourcesConfigs();
        if (messageResourcesConfigs != null) {
            for (int i = 0; i < messageResourcesConfigs.length; i++) {
                if ( !messageResources.containsKey(messageResourcesConfigs[i].getKey() ) )
                    addMessageResourcesConfig(messageResourcesConfigs[i]);
            }

        } else return;
    }

    public void importForwardConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importForwardConfig");
        GlicForward [] forwardConfigs = config.findForwardConfigs();
        if (forwardConfigs != null) {
            for (int i = 0; i < forwardConfigs.length; i++) {
                addForwardConfig(forwardConfigs[i]);
            }
        } else return;
    }

    public void importExceptionConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importExceptionConfig");
        GlicExceptionConfig [] exceptionConfigs = config.findExceptionConfigs();
        if (exceptionConfigs != null) {
            for (int i = 0; i < exceptionConfigs.length; i++) {
                addExceptionConfig(exceptionConfigs[i]);
            }
        } else return;
    }

    /**
     * Imported controller configs are appended after the local ones. When a servlet name is
     * claimed twice, findControllerConfig therefore still returns the local config.
     */
    public void importControllerConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importControllerConfig");
        GlicControllerConfig [] controllerConfigs = config.findControllerConfigs();
        if (controllerConfigs != null) {
            for (int i = 0; i < controllerConfigs.length; i++) {
                addControllerConfig(controllerConfigs[i]);
            }
        } else return;
    }

    /**
     * Works like importServicesConfig: adopt the other's ViewsConfig object when none exists,
     * otherwise merge its entries.
     */
    public void importViewsConfig(GlicApplicationConfig config) {
        if (getLogger().isDebugEnabled()) getLogger().debug("[GlicApplicationConfig]: method :importViewsConfig");
        if (viewsConfig == null)
            setViewsConfig(config.getViewsConfig());
        else
            viewsConfig.importViewsConfigs(config.getViewsConfig());
    }

    public GlicMessageResources getInternalResources() {
        return internalResources;
    }

    public void setInternalResources(GlicMessageResources internalResources) {
        this.internalResources = internalResources;
    }

    public boolean isDefault() {
        return bDefault;
    }

    public void setDefault(boolean defaultValue) {
        bDefault = defaultValue;
    }

    public String getApplicationID() {
        return this.applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * Stores the key exactly as given, with no freeze check and no prefix. Callers must include
     * the prefix for findMessageResources to find the entry.
     */
    public void addMessageResources(String resourceKey, GlicMessageResources mrcs) {
        this.messageResourceMap.put(resourceKey, mrcs);
    }

    /**
     * The lookup key is the resource key with this config's prefix appended. For example, prefix
     * "/admin" with a null key looks up "com.welvalia.ea.framework.action.MESSAGE/admin".
     * addMessageResources stores keys exactly as given, so callers must append the prefix
     * themselves.
     */
    public GlicMessageResources findMessageResources(String resourceKey  ) {
        if (resourceKey == null)
            resourceKey = "com.welvalia.ea.framework.action.MESSAGE";
        return (GlicMessageResources) messageResourceMap.get(resourceKey + this.getPrefix());
    }

    /**
     * Looks up the "LOCAL" type and hands back a fresh copy, so each caller gets its own instance.
     * Returns null when no such service exists.
     */
    public ServiceConfig findLocalService(String name) throws GlicException {
        ServiceConfig config = this.findServiceConfig(name, "LOCAL");
        return createLocalService(config);
    }

    /**
     * Creates a new instance of the config's runtime class, which needs an accessible no-argument
     * constructor, passes it to config.clone and returns that result. Instantiation and access
     * failures become GlicException with internal-resource keys. A null config returns null.
     */
    public ServiceConfig createLocalService(ServiceConfig config) throws GlicException {

        if (config != null) {
            ServiceConfig newConfig = null;
            GlicErrors errors = null;
            GlicError error = null;
            try {
                newConfig = (ServiceConfig) config.getClass().newInstance();
            }catch (InstantiationException ie) {
                errors = new GlicErrors( );
                error = new GlicError(Internals.getInternalResources(), "CONFIG_INSTATIATION_EXCEPTION");
                errors.add(null, error );
                throw new GlicException(errors);
            }catch (IllegalAccessException iae) {
                errors = new GlicErrors( );
                error = new GlicError(Internals.getInternalResources(), "CONFIG_ILLEGAL_ACCESS_EXCEPTION");
                errors.add(null, error );
                throw new GlicException(errors);
            }
            return config.clone(newConfig);
        }
        return null;

    }

    public WebService findWebService(String name) throws GlicException {
        GlicErrors errors = null;
        GlicError error = null;
        // The cast assumes that whatever is registered under "WEB" is a WebService. Any other type
        // fails here with ClassCastException.
        WebService service = (WebService) this.findServiceConfig(name, "WEB");
        if (service == null) {
            getLogger().error(new StringBuffer("Cannot find WEB Service with the following name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(), "WS_NAME_NOT_FOUND", name);
            errors.add( null, error );
            throw new GlicException( errors );
        }
        // init runs on each successful lookup. The other finders in this class return the service
        // without initializing it.
        service.init();
        return service;
    }

    /**
     * The three findEJB overloads all end in the four-argument form, which passes null in place of
     * the properties, and in the two-argument form also the method name.
     */
    public Object findEJB(String name, String methodName, List argList) throws GlicException {
        return this.findEJB(name, null, methodName, argList);
    }

    public Object findEJB(String name, Hashtable aProperties, String methodName, List argList) throws GlicException {
        GlicErrors errors = null;
        GlicError error = null;
        EJBService service  = (EJBService) this.findServiceConfig( name, "EJB" );
        if ( service == null ) {
            getLogger().error(new StringBuffer("Cannot find EJB Service with the following JNDI Name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError( Internals.getInternalResources(), "EJB_JNDINAME_NOT_FOUND",name );
            errors.add( null, error );
            throw new GlicException( errors );
        }
        // How properties, method name and arguments are used is left entirely to
        // EJBService.getEJB. This method only resolves the service by name.
        return service.getEJB( aProperties, methodName, argList);
    }

    public Object findEJB(String name, List argList) throws GlicException {
        return this.findEJB(name, null, null, argList);
    }

    /**
     * Same pattern as the other finders: look up under the "CONTENT" type key, then log and throw
     * GlicException when nothing is registered.
     */
    public com.welvalia.ea.framework.services.cms.ContentService findContentService(String name) throws GlicException {
        GlicErrors errors = null;
        GlicError error = null;
        com.welvalia.ea.framework.services.cms.ContentService service = (com.welvalia.ea.framework.services.cms.ContentService) this.findServiceConfig(name, "CONTENT");
        if (service == null) {
            getLogger().error(new StringBuffer("Cannot find Content Service with the following name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(), "CMS_NAME_NOT_FOUND", name);
            errors.add( null, error );
            throw new GlicException( errors );
        }
        return service;
    }

    public JMSService findJMSService(String name) throws GlicException {
        GlicErrors errors = null;
        GlicError error = null;
        // Looked up under the "JMS" type key. A miss is logged and raised as GlicException
        // carrying the name.
        JMSService service = (JMSService) this.findServiceConfig(name, "JMS");
        if (service == null) {
            getLogger().error(new StringBuffer("Cannot find JMS Service with the following name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(), "CMS_NAME_NOT_FOUND", name);
            errors.add( null, error );
            throw new GlicException( errors );
        }
        return service;
    }

    public DominoService findDominoService(String name) throws GlicException {
        GlicErrors errors = null;
        GlicError error = null;
        // Looked up under the "DOMINO_SERVICE" type key, with the same not-found handling.
        DominoService service = (DominoService) this.findServiceConfig(name, "DOMINO_SERVICE");
        if (service == null) {
            getLogger().error(new StringBuffer("Cannot find Domino Service with the following name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(), "CONFIG_INSTATIATION_EXCEPTION", name);
            errors.add( null, error );
            throw new GlicException( errors );
        }
        return service;

    }

    public CICSService findCICSService(String name)throws GlicException{
        GlicErrors errors = null;
        GlicError error = null;
        // Looked up under the "CICS_SERVICE" type key, with the same not-found handling.
        CICSService service = (CICSService) this.findServiceConfig(name, "CICS_SERVICE");
        if (service == null) {
            getLogger().error(new StringBuffer("Cannot find CICS Service with the following name ").append(name).toString() );
            errors = new GlicErrors();
            error = new GlicError(Internals.getInternalResources(), "CICS_NOT_FOUND", name);
            errors.add( null, error );
            throw new GlicException( errors );
        }
        return service;

    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public void setApplicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
    }

    /**
     * Listeners keyed by listener name. Writes synchronize on the map, but lookups do not.
     */
    private HashMap jmsListeners = new HashMap();

    /**
     * The first listener registered under a name wins. A later listener with the same name is
     * dropped without notice.
     */
    public void addJMSListener(GlicMessageListener listener) {
        if (this.findJMSListner(listener.getName()) == null) {
            synchronized (jmsListeners) {
                jmsListeners.put(listener.getName(), listener);
            }
        }
    }

    public GlicMessageListener findJMSListner(String name) {
        return (GlicMessageListener)this.jmsListeners.get(name);
    }

    /**
     * Snapshot of the registered listeners. The order follows the HashMap, not registration order.
     */
    public GlicMessageListener[] findJMSListeners() {
        if (getLogger().isDebugEnabled()) getLogger().debug("[ AppConfig]: method :findJMSListeners");
        GlicMessageListener results[] = new GlicMessageListener[jmsListeners.size()];
        return ((GlicMessageListener[])jmsListeners.values().toArray(results));
    }

    /**
     * Null until setAdapterFactory is called. The two adapter finders below dereference it
     * directly, so they need a factory set first. doStartup simply skips a null factory.
     */
    private AdapterFactory adapterFactory = null;
    public JDBCAdapter findJDBCAdapter(String name) {
        return this.adapterFactory.getJDBCAdapter(name);
    }

    public CICSAdapter findCICSAdapter(String name) {
        return this.adapterFactory.getCICSAdapter(name);
    }

    public AdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

    /**
     * The argument must be non-null, because the factory is immediately linked back to this
     * config.
     */
    public void setAdapterFactory(AdapterFactory adapterFactory) {
        this.adapterFactory = adapterFactory;
        this.adapterFactory.setGlicApplicationConfig(this);
    }

    /**
     * Set to true in preFreeze and never reset in this class. Every add, remove and guarded set
     * checks it.
     */
    protected boolean configured = false;
    public boolean getConfigured() {
        return configured;
    }

    /**
     * Default Controller Configuration for this Application.
     */
    protected GlicControllerConfig controllerConfig = null;

    public void setControllerConfig(GlicControllerConfig cc) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        this.controllerConfig = cc;
    }

    protected String prefix = null;
    public String getPrefix(){
        return this.prefix;
    }

    protected GlicRequestProcessor processor = null;
    /**
     * The servlet associated with this Application.
     */
    public  HttpServlet getServlet(){
        return servlet;
    }

    protected String actionMappingClass = "com.welvalia.ea.framework.controller.GlicActionMapping";
    /**
     * The fully qualified classname of the <code>ActionMapping</code>
     * object to be used to store mapping information for this Application.
     */
    public String getActionMappingClass(){
       return actionMappingClass;
    }

    public void setActionMappingClass(String actionMappingClass) {
        this.actionMappingClass = actionMappingClass;
    }

    /**
     * Each map holds one entry per key: actions by path, exceptions by type name, form beans and
     * forwards by name, message resources by key. Adding with an existing key replaces the earlier
     * entry.
     */
    protected HashMap actionConfigs = new HashMap();

    protected HashMap exceptions = new HashMap();

    protected HashMap formBeans = new HashMap();

    protected HashMap forwards = new HashMap();

    protected HashMap messageResources = new HashMap();

    /**
     * Fails once frozen. Links the mapping to this application before storing it under its path.
     */
    public void addActionConfig(GlicActionMapping config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        config.setApplicationConfig(this);
        actionConfigs.put(config.getPath(), config);
    }

    public void addExceptionConfig(GlicExceptionConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        exceptions.put(config.getType(), config);
    }

    public void addFormBeanConfig(FormBeanConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        formBeans.put(config.getName(),config);
    }

    public void addForwardConfig(GlicForward config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        forwards.put(config.getName(), config);
    }

    public void addMessageResourcesConfig(GlicMessageResourcesConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        messageResources.put(config.getKey(),config);
    }

    public GlicActionMapping findActionConfig(String path) {
        return (GlicActionMapping)actionConfigs.get(path);
    }

    public GlicActionMapping[] findActionConfigs() {
        GlicActionMapping results[] = new GlicActionMapping[actionConfigs.size()];
        return ((GlicActionMapping[]) actionConfigs.values().toArray(results));
    }

    public GlicExceptionConfig findExceptionConfig(String type) {
        return (GlicExceptionConfig)exceptions.get(type);
    }

    public GlicExceptionConfig[] findExceptionConfigs() {
        GlicExceptionConfig results[] = new GlicExceptionConfig[exceptions.size()];
        return ((GlicExceptionConfig[]) exceptions.values().toArray(results));
    }

    public FormBeanConfig findFormBeanConfig(String name) {
        return (FormBeanConfig)formBeans.get(name);
    }

    public FormBeanConfig[] findFormBeanConfigs() {

        FormBeanConfig results[] = new FormBeanConfig[formBeans.size()];
        return ((FormBeanConfig[]) formBeans.values().toArray(results));

    }

    public GlicForward findForwardConfig(String name) {
        return (GlicForward)forwards.get(name);
    }

    public GlicForward[] findForwardConfigs() {
        GlicForward results[] = new GlicForward[forwards.size()];
        return ((GlicForward[]) forwards.values().toArray(results));
    }

    public GlicMessageResourcesConfig findMessageResourcesConfig(String key) {
        return (GlicMessageResourcesConfig)messageResources.get(key);
    }

    public GlicMessageResourcesConfig[] findMessageResourcesConfigs() {
        GlicMessageResourcesConfig results[] = new GlicMessageResourcesConfig[messageResources.size()];
        return ((GlicMessageResourcesConfig[]) messageResources.values().toArray(results));
    }

    /**
     * Sets configured before freezing anything, so adds attempted during or after freezing fail.
     * It calls getControllerConfig, which creates the default controller config when none exists.
     * Services, views and non-default controller configs are left for freeze.
     */
    public void preFreeze(){
        configured = true;

        GlicActionMapping[] aconfigs = this.findActionConfigs();
        for (int i = 0; i < aconfigs.length; i++){
            aconfigs[i].freeze();
        }

        GlicControllerConfig cconfig = this.getControllerConfig();
        cconfig.freeze();

        GlicExceptionConfig[] econfigs = this.findExceptionConfigs();
        for (int i = 0; i < econfigs.length; i++){
            econfigs[i].freeze();
        }

        FormBeanConfig[] fbconfigs = this.findFormBeanConfigs();
        for (int i = 0; i < fbconfigs.length; i++){
            fbconfigs[i].freeze();
        }

        GlicForward[] fconfigs = this.findForwardConfigs();
        for (int i = 0; i < fconfigs.length; i++){
            fconfigs[i].freeze();
        }

        GlicMessageResourcesConfig[] mrconfigs = this.findMessageResourcesConfigs();
        for (int i = 0; i < mrconfigs.length; i++){
            mrconfigs[i].freeze();
        }
    }

    /**
     * Clears the mapping's back-link before removing it by path. Like every remove here, it fails
     * once frozen.
     */
    public void removeActionConfig(GlicActionMapping config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        config.setApplicationConfig(null);
        actionConfigs.remove(config.getPath());
    }

    public void removeExceptionConfig(GlicExceptionConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        exceptions.remove(config.getType());
    }

    public void removeFormBeanConfig(FormBeanConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        formBeans.remove(config.getName());
    }

    public void removeForwardConfig(GlicForward config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        forwards.remove(config.getName());
    }

    public void removeMessageResourcesConfig(GlicMessageResourcesConfig config) {
        if (configured)
            throw new java.lang.IllegalStateException("Configuration is frozen");
        messageResources.remove(config.getKey());
    }

    public ClassLoader getCallerClassLoader() {
        return callerClassLoader;
    }

    public void setCallerClassLoader(ClassLoader loader) {
        this.callerClassLoader = loader;
    }

    public String getPropertyFileName() {
        return propertyFileName;
    }

    public void setPropertyFileName(String aPropertyFileName) {
        this.propertyFileName = aPropertyFileName;
    }

    /**
     * Throws IllegalArgumentException when no name was ever recorded, for example when the
     * fallback load in setAppProperties failed. Throws MissingResourceException when the bundle
     * loaded no properties.
     */
    public GlicProperties getAppProperties() {
        if ( propertyFileName == null ){
            throw new IllegalArgumentException("Property File Name not set in the config file ");
        }else if (appProperties.isEmpty()){
            throw new MissingResourceException("Resource Bundle not found for property file " , propertyFileName, propertyFileName);
        }

        return appProperties;
    }

    /**
     * Fills properties from a bundle the caller supplies, with no freeze check. It does not set
     * propertyFileName, so getAppProperties still throws while that name is null.
     */
    public void setAppProperties( ResourceBundle bundle){
        this.appProperties.setProperties(bundle);
    }

    /**
     * Loads the application properties bundle. The name comes from propertyFileName, then the
     * system property "com.welvalia.ea.framework.appConfigs", then "eaframework". Class loaders are
     * tried in order: the caller's, then the thread context loader, then this class's loader.
     */
    private void setAppProperties(){

        String aPropertyFile=propertyFileName;

        // Name resolution, for example: with no configured name and the system property unset, the
        // bundle name used is "eaframework".
        if ( propertyFileName == null ){
            aPropertyFile = System.getProperty("com.welvalia.ea.framework.appConfigs");
            if (aPropertyFile == null){
                aPropertyFile = "eaframework";
            }
        }

        try {

            try {
                // get the resource bundle file from the caller's class loader first.
                if (callerClassLoader == null ){
                    // force entry into the following catch block, in order to use the generic implementation
                    throw new MissingResourceException("Caller Class loader is NULL", "Ignore", "Ignore");
                }
                appProperties.setProperties(ResourceBundle.getBundle(aPropertyFile, Locale.getDefault(), callerClassLoader));
            }catch (MissingResourceException mre) {
                // try the thread's class loader

                try {
                    // Second attempt, made when the caller's loader is null or cannot find the
                    // bundle. A miss here falls through to this class's own loader.
                    appProperties.setProperties(ResourceBundle.getBundle(aPropertyFile, Locale.getDefault(), Thread.currentThread().getContextClassLoader()));
                }catch ( MissingResourceException mre2) {
                    // try this class's class loader
                    appProperties.setProperties(ResourceBundle.getBundle(aPropertyFile, Locale.getDefault(), this.getClass().getClassLoader()));
                }
            }
            // Reached only after one of the three loaders succeeded. Recording the name lets
            // getAppProperties pass its null check even when the name came from a fallback.
            propertyFileName = aPropertyFile;
        }catch ( MissingResourceException mre) {
            // if no property file name was configured, ignore!
            if (propertyFileName == null)
                return;
            // A name configured explicitly must resolve, so its failure is rethrown to doStartup,
            // while a fallback name that fails is silently ignored.
            throw  mre;
        }
    }
}
