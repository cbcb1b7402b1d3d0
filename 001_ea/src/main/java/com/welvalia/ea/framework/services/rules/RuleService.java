/*
 * Loads a rule configuration once per JVM and serves rulesets from it. init parses an XML source
 * into a RuleManager that is held statically, using a Digester built from digester rules on the
 * classpath. getRuleset then looks rulesets up by application ID and name. The class is a
 * singleton reached through getRuleService, and init must succeed before any getRuleset call.
 */
package com.welvalia.ea.framework.services.rules;

import com.welvalia.ea.rules.config.RuleManager;
import com.welvalia.ea.rules.config.Ruleset;
import com.welvalia.ea.rules.exception.RulesetExecutionException;
import com.welvalia.ea.rules.util.common.RuleResources;

import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

public class RuleService {

    private static RuleService instance = new RuleService();
    /**
     * Static, so it is shared by every caller; it is set to true right after parsing, before the
     * parsed result is checked.
     */
    private static boolean initialized = false;
   
    private static RuleManager rmanager = null;

    protected static transient Log log = LogFactory.getLog(RuleService.class);

    public static boolean isInitialized() { return initialized;	}
    

    /**
     * Every failure lands in the catch below, including the already-initialized and null-result
     * cases thrown inside the try; that catch logs the failure and rethrows a new
     * RulesetExecutionException that carries only the original message.
     */
    public void init(InputSource iSrc) throws RulesetExecutionException {
        
        try {
            if (isInitialized()) {
	        log.error(RuleResources.getResource("029"));
		throw new RulesetExecutionException(RuleResources.getResource("029"));
	    } else {
	        if(log.isDebugEnabled()) log.debug("Initialization of Rules started ........");
                Digester digester = DigesterLoader.createDigester(getDigesterResource());

                // The document is parsed without validation, while element matching sees namespace
                // URIs.
                digester.setValidating(false);
                digester.setNamespaceAware(true);

                rmanager = (RuleManager) digester.parse(iSrc);

                initialized = true;

                if(rmanager == null) {
		    log.error(RuleResources.getResource("030"));
		    throw new RulesetExecutionException(RuleResources.getResource("030"));
		}
	        if(log.isDebugEnabled()) log.debug(rmanager.printConfiguration());
                if(log.isDebugEnabled()) log.debug("Initialization of Rule Services Finished");
            }
        } catch (Exception e) {

	    log.error(RuleResources.getResource("009") + e.getMessage());
	    throw new RulesetExecutionException (e.getMessage());
	}
    }




    static {
    	// Replaces the logger set at declaration with one looked up by the class name.
    	log = LogFactory.getLog(RuleService.class.getName());
    }
    
    private RuleService() {
	}

	public static RuleService getRuleService() {
	    return instance;
	}
	
	/**
	 * Returns whatever the RuleManager finds for the pair; a call before init, or any lookup
	 * failure, is rethrown with the resource prefix and the cause's message.
	 */
	public Ruleset getRuleset(String appID, String ruleName) throws RulesetExecutionException {
	
	    Ruleset ruleset = null;
	
	    try {
		// Are RuleService Initialized
		if (!isInitialized()) { 
		    log.error(RuleResources.getResource("112"));
		    throw new RulesetExecutionException(RuleResources.getResource("112"));
		}     	      
		// Load the Ruleset
		ruleset = rmanager.getRulesetByAppIDName(appID, ruleName);
	    } catch (Exception e) {
		log.error(RuleResources.getResource("100") + " : " + e.getMessage());
		throw new RulesetExecutionException(RuleResources.getResource("100") + " : " + e.getMessage());

	    }
	    return ruleset;
	}

    	private URL getDigesterResource() { 
        	// The leading slash makes the path absolute on the classpath rather than relative to
        	// this class's package.
        	URL url = getClass().getResource("/com/welvalia/ea/rules/util/digester/RulesetDigesterRules.xml");
        	return (url);
	}
	
	private String publicEntities[] = { 
		"http://rules.example/2003/EA-RulesFrameworkSchema-1.0", 
		"/com/welvalia/ea/rules/util/digester/Ruleset.xsd", 
	};

}
