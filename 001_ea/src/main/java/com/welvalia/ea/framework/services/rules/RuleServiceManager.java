/*
 * Static entry point for clients: getRuleset logs a debug line and forwards to the RuleService
 * singleton, so it fails with the same exceptions until that service is initialized.
 */
package com.welvalia.ea.framework.services.rules;

import com.welvalia.ea.rules.config.Ruleset;
import com.welvalia.ea.rules.exception.RulesetExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleServiceManager {

    protected static transient Log log = LogFactory.getLog(RuleServiceManager.class);
	
    static {
	log = LogFactory.getLog(RuleServiceManager.class.getName());
    }

    public static Ruleset getRuleset( String appID, String ruleName ) throws RulesetExecutionException {
        
        if(log.isDebugEnabled()) log.debug("Client Call to retirve/exceute a Ruleset");
	return RuleService.getRuleService().getRuleset (appID, ruleName); 	
    }
}
