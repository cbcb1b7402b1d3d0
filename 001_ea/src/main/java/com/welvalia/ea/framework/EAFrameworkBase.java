package com.welvalia.ea.framework;

import com.welvalia.ea.framework.adapters.AdapterRuleSet;
import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.GlicConfigRuleSet;
import com.welvalia.ea.framework.config.GlicDigester;
import com.welvalia.ea.framework.config.GlicMessageResources;
import com.welvalia.ea.framework.config.ServiceConfig;
import com.welvalia.ea.framework.services.GlicServicesRuleSet;
import com.welvalia.ea.framework.services.messaging.GlicListenersRuleSet;
import com.welvalia.ea.framework.services.rules.RuleServicesConfig;
import com.welvalia.ea.framework.user.UserProfileManager;

import java.net.URL;

import javax.servlet.ServletException;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * This class initializes an EA Application.
 * 
 * An extension of this class needs to be used to initialize the application as 
 * a filter, servlet or standalone application.
 * 
 */
public abstract class EAFrameworkBase {

    //Digester class used to parse config files. Instantiate only once
    protected Digester configDigester = null;

    // Debugging detail level for this servlet.
    protected int debug = 0;

    // The debugging detail level for this servlet.
    protected int detail = 0;

    // The message resources for this package.
    protected GlicMessageResources internal = null;

    // Name of the internal ApplicationResources message resources
    protected String internalName = "com.welvalia.ea.framework.config.GlicResources";

    /**
     * Logger named after the concrete subclass, because of getClass().
     */
    protected transient Log log = LogFactory.getLog(getClass());

    // Should XML objects be validated from their own schema
    protected boolean validating = true;

    /**
     * Prefix passed to subclasses when they look up an application config.
     */
    protected String basePrefix = "";

    // Pairs of public identifier and local resource path handled
    private String[] publicEntities = {
        "-//Guardian Life Insurance//XSD EA Controller 1.0//EN",
        "/com/welvalia/ea/framework/config/controller.xsd",
        "http://welvalia.com/2002/EA-FrameworkSchema-1.1",
        "/com/welvalia/ea/framework/config/controller.xsd",
        "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN",
        "/com/welvalia/ea/framework/config/web-app_2_2.dtd",
        "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN",
        "/com/welvalia/ea/framework/config/web-app_2_3.dtd",
        // Schema used by the Rules renderer.
        "http://welvalia.com/2003/EA-RulesFrameworkSchema-1.0",
        "/com/welvalia/ea/rules/util/digester/Ruleset.xsd" };

    /**
     * One profile manager per framework instance, created when the instance is created.
     */
    protected UserProfileManager userProfileManager = new UserProfileManager();

	public EAFrameworkBase () {
		super();
	}
	
    /**
     * Always called after construction, to initialize EA framework
     * @throws Exception
     */
    public abstract void init() throws Exception;
    
    /**
     * Destroy the config digester
     */
    protected void destroyConfigDigester(){
        // The next call to initConfigDigester builds a new digester with all its rule sets.
        configDigester = null;
    }
    
    /**
     * Find specific Application config.
     * @throws Exception
     */
    protected abstract GlicApplicationConfig initGlicApplicationConfig(String applicationName, String prefix) throws Exception;

    /**
     * Prepare application resources and initialize the message resources for this application
     */
    protected abstract void initApplicationMessageResources(GlicApplicationConfig config) throws Exception;

    /**
     * Configure application plugIns; does nothing by default
     */
    protected void initApplicationPlugIns(GlicApplicationConfig config) throws ServletException {
    }

    /**
     * Configure the Digester instance we will use for processing glic
     * configuration files in XML format.
     */
    protected Digester initConfigDigester() {
        // Returns the cached digester, so rule sets and entities are registered only once. Any
        // change to the validating flag after the first call has no effect on this digester.
        if (configDigester != null) {
            if (log.isDebugEnabled()) {
                log.debug("We do have an existing instance of configDigester");
            }
            return (configDigester);
        }
        // Create a new Digester instance
        configDigester = new GlicDigester();
        // Namespace awareness is needed so that schema-based configuration files are matched by
        // their namespace.
        configDigester.setNamespaceAware(true);
        configDigester.setValidating(validating);
        // Loads classes through the thread context class loader, so classes from the web
        // application can be found.
        configDigester.setUseContextClassLoader(true);
        // Add the RuleSet for the EA Framework configuration
        configDigester.addRuleSet(new GlicConfigRuleSet());
        // Add the RuleSet for the EA Framework services configuration
        configDigester.addRuleSet(new GlicServicesRuleSet());
        // Add the RuleSet for the EA Framework adapters configuration
        configDigester.addRuleSet(new AdapterRuleSet());
        // Add the RuleSet for the EA Framework listeners configuration
        configDigester.addRuleSet(new GlicListenersRuleSet());
        // Register all public entities we find
        for (int i = 0; i < publicEntities.length; i = i + 2) {
            // A missing local resource is skipped. That identifier is then resolved the parser's
            // default way, which may mean a network fetch.
            URL url = getClass().getResource(publicEntities[i + 1]);
            if (url != null)
                configDigester.register(publicEntities[i], url.toString());
        }

        // Schema validation is requested only when the parser validates at all. If the parser does
        // not support it, an error is logged and parsing still goes ahead, validating against DTDs
        // only.
        if (configDigester.getParser().isValidating()) {
            try {
                configDigester.getXMLReader().setFeature(
                    "http://apache.org/xml/features/validation/schema",
                true);
            } catch (SAXException se) {
                if (log.isErrorEnabled()) {
                    log.error(
                                    "Schema Validation not supported by Parser",
                        se);
                }
            }
        }
        return configDigester;
    }

    /**
     * Initialize application persistence, visitor and controller instances 
     * 
     * @throws ServletException
     */
    protected abstract void initInternal() throws ServletException;

    /**
     * Returns the internal array itself, not a copy.
     */
    protected String[] getPublicEntities() {
        return this.publicEntities;
    }

    public Log getLogger() {
        return log;
    }
    
    /**
     * Initialize all the Rules renderers services.
     * 
     * @param config
     */
    protected void initRuleServices(GlicApplicationConfig config) {
        // Only services of type "RULE_SERVICES" are started here. Each one must be a
        // RuleServicesConfig or the cast fails.
        ServiceConfig[] services = config.findServiceConfigs();
        for (int i = 0; i < services.length; i++) {
            // getServiceType must not return null, or this line throws an exception.
            if (services[i].getServiceType().equals("RULE_SERVICES")) {
                RuleServicesConfig rConfig = (RuleServicesConfig) services[i];
                rConfig.init(config);
            }
        }
    }
    
}
