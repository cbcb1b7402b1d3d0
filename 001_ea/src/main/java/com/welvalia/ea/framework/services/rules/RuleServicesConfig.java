/*
 * Registers the rule services under the RULE_SERVICES type and, on init, hands the first
 * configured file to RuleService. addConfigFile collects ConfigFile entries, and init reads only
 * index 0, choosing how to open its name from its type.
 */
package com.welvalia.ea.framework.services.rules;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.ServiceConfig;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

public class RuleServicesConfig extends ServiceConfig  {
    protected static transient Log log = LogFactory.getLog(RuleServicesConfig.class);
    List configFiles; 
    ServletContext ctx = null;
 
    static {
	log = LogFactory.getLog (RuleServicesConfig.class.getName());
    }

    public void addConfigFile (ConfigFile c) {
	this.configFiles.add(c);
    }	

    public RuleServicesConfig () { 
        configFiles = new ArrayList();
	setServiceType ("RULE_SERVICES");	
    } 

    /**
     * The parameter ctx, not the field, supplies the servlet context. Exceptions are printed, not
     * thrown, so startup continues after a failed load; this includes RuleService refusing a
     * second init.
     */
    public void init (GlicApplicationConfig ctx) { 

	try {

	 if (configFiles.size() > 0)  {
 	   ConfigFile configFile = (ConfigFile) configFiles.get(0);
	   if (configFile.isLocal()) {
	     InputSource iSrc =  new InputSource (new FileInputStream(configFile.getName())); 
	     RuleService rservice = RuleService.getRuleService ();
	     rservice.init (iSrc);		
	   } 
	   if (configFile.isRelative()) {
   	     ServletContext scontext = ctx.getServletContext ();
      	     // A relative name such as "/WEB-INF/rules.xml" is resolved inside the web
      	     // application, and the resulting URL string becomes the system ID the parser opens.
      	     URL configURL = scontext.getResource (configFile.getName());
      	     if(log.isDebugEnabled()) log.debug (configURL.toString());
	     InputSource iSrc =  new InputSource (configURL.toString ()); 
	     RuleService rservice = RuleService.getRuleService ();
	     rservice.init (iSrc);		
    	   }
    	   
    	   if (configFile.isURL()) {
      	    InputSource iSrc =  new InputSource (configFile.getName()); 
	    RuleService rservice = RuleService.getRuleService ();
	    rservice.init (iSrc);		
	   } 
	 }
	}catch (Exception e) {
		e.printStackTrace();
	}
    } 
}
