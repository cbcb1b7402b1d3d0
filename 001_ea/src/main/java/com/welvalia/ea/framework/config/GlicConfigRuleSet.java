/*
 * Registers the Digester rules that turn a glicApplication document into the config object graph.
 * For each section element an object is created, either through ActionMappingFactory for actions
 * or from the class named by a className attribute, falling back to a default. Its attributes are
 * copied onto bean properties, nested setProperty elements are applied, and the object is handed
 * to an add or set method on the object beneath it. Nested objects therefore attach to their
 * enclosing element's object, and top-level sections attach to the application config, which must
 * already be on the stack. At the end of the root element doStartup is called on the digester
 * root.
 */
package com.welvalia.ea.framework.config;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

/** This rule set contains rules for parsing the glicApplication configuration
 */
public class GlicConfigRuleSet extends RuleSetBase {

	/**
	 * For one pattern, Digester fires begin in registration order and end in reverse, so each
	 * create rule pushes before setProperties runs and setNext runs before the created object is
	 * popped.
	 */
	public void addRuleInstances(Digester digester){
		
		// configure the root element 
		digester.addSetProperties("glicApplication");
		
		// configure action Mappings
		digester.addFactoryCreate("glicApplication/actionMappings/action", 
				new ActionMappingFactory());
		// Attributes are copied onto the mapping only after the factory has created it.
		digester.addSetProperties("glicApplication/actionMappings/action");
		// setNext acts at element end, so forwards, exceptions and services nested in the action
		// have been added to the mapping before the mapping is added to the application config.
		digester.addSetNext("glicApplication/actionMappings/action", "addActionConfig", 
				"com.welvalia.ea.framework.controller.GlicActionMapping");
		// A nested setProperty element with property and value attributes sets that property on
		// the object currently on top of the stack.
		digester.addSetProperty("glicApplication/actionMappings/action/setProperty", "property", 
				"value");
		
		// When the element has a className attribute, that class is instantiated instead of
		// GlicExceptionConfig.
		digester.addObjectCreate("glicApplication/actionMappings/action/exception", 
				"com.welvalia.ea.framework.config.GlicExceptionConfig",
				"className");
		digester.addSetProperties("glicApplication/actionMappings/action/exception");
		digester.addSetNext("glicApplication/actionMappings/action/exception", "addExceptionConfig", 
				"com.welvalia.ea.framework.config.GlicExceptionConfig");
		digester.addSetProperty("glicApplication/actionMappings/action/exception/setProperty", 
				"property", 
				"value");
		
		// A forward inside an exception goes to setForward on that exception, which is called once
		// per such element.
		digester.addObjectCreate("glicApplication/actionMappings/action/exception/forward", 
				"com.welvalia.ea.framework.controller.GlicForward", 
				"className");
		digester.addSetProperties("glicApplication/actionMappings/action/exception/forward");
		digester.addSetNext("glicApplication/actionMappings/action/exception/forward", "setForward", 
				"com.welvalia.ea.framework.controller.GlicForward");
		digester.addSetProperty("glicApplication/actionMappings/action/exception/forward/setProperty", 
				"property", 
				"value");
		
		// Forwards directly under an action match only this pattern, not the exception forward
		// one, and go to addForwardConfig on the mapping.
		digester.addObjectCreate("glicApplication/actionMappings/action/forward", 
				"com.welvalia.ea.framework.controller.GlicForward", 
				"className");
		digester.addSetProperties("glicApplication/actionMappings/action/forward");
		digester.addSetNext("glicApplication/actionMappings/action/forward", "addForwardConfig", 
				"com.welvalia.ea.framework.controller.GlicForward");
		digester.addSetProperty("glicApplication/actionMappings/action/forward/setProperty", 
				"property", 
				"value");
		
		// Each service element becomes a ServiceConfig added to the enclosing action mapping.
		digester.addObjectCreate("glicApplication/actionMappings/action/service", 
				"com.welvalia.ea.framework.config.ServiceConfig", 
				"className");
		digester.addSetProperties("glicApplication/actionMappings/action/service");
		digester.addSetNext("glicApplication/actionMappings/action/service", "addServiceConfig", 
				"com.welvalia.ea.framework.config.ServiceConfig");
		digester.addSetProperty("glicApplication/actionMappings/action/service/setProperty", 
				"property", 
				"value");
		
		// configure controllers
		digester.addObjectCreate("glicApplication/controllers/controller", "com.welvalia.ea.framework.config.GlicControllerConfig","className");
		digester.addSetProperties("glicApplication/controllers/controller");
		digester.addSetNext("glicApplication/controllers/controller","addControllerConfig", "com.welvalia.ea.framework.config.GlicControllerConfig");
		// With zero parameters, addServletName receives the element's body text, so each
		// servletName element adds one name.
		digester.addCallMethod("glicApplication/controllers/controller/servletName", "addServletName",0);
		digester.addSetProperty("glicApplication/controllers/controller/setProperty", "property", "value");
		
		// configure form beans
		digester.addObjectCreate("glicApplication/formBeans/formBean", "org.apache.struts.action.ActionFormBean","className");
		// Form beans use Struts ActionFormBean by default and are added to the application config
		// as FormBeanConfig.
		digester.addSetProperties("glicApplication/formBeans/formBean");
		digester.addSetNext("glicApplication/formBeans/formBean","addFormBeanConfig", "org.apache.struts.config.FormBeanConfig");
		
		// Each formProperty is added to the form bean created for the enclosing formBean element.
		digester.addObjectCreate("glicApplication/formBeans/formBean/formProperty", "org.apache.struts.config.FormPropertyConfig","className");
		digester.addSetProperties("glicApplication/formBeans/formBean/formProperty");
		digester.addSetNext("glicApplication/formBeans/formBean/formProperty","addFormPropertyConfig", "org.apache.struts.config.FormPropertyConfig");
		digester.addSetProperty("glicApplication/formBeans/formBean/formProperty/setProperty", "property", "value");
		
		// Matches only setProperty elements placed directly under formBean, so it sets properties
		// on the form bean rather than on a form property.
		digester.addSetProperty("glicApplication/formBeans/formBean/setProperty", "property", "value");
		
		// configure globalExceptions
		digester.addObjectCreate("glicApplication/globalExceptions/exception", "com.welvalia.ea.framework.config.GlicExceptionConfig","className");
		// Global exceptions use the same addExceptionConfig name as action exceptions, but here
		// the target beneath them is the application config, not a mapping.
		digester.addSetProperties("glicApplication/globalExceptions/exception");
		digester.addSetNext("glicApplication/globalExceptions/exception","addExceptionConfig", "com.welvalia.ea.framework.config.GlicExceptionConfig");
		digester.addSetProperty("glicApplication/globalExceptions/exception/setProperty", "property", "value");
		
		digester.addObjectCreate("glicApplication/globalExceptions/exception/forward", "com.welvalia.ea.framework.controller.GlicForward","className");
		digester.addSetProperties("glicApplication/globalExceptions/exception/forward");
		digester.addSetNext("glicApplication/globalExceptions/exception/forward","setForward", "com.welvalia.ea.framework.controller.GlicForward");
		digester.addSetProperty("glicApplication/globalExceptions/exception/forward/setProperty", "property", "value");
		
		
		// configure globalForwards
		digester.addObjectCreate("glicApplication/globalForwards/forward", "com.welvalia.ea.framework.controller.GlicForward","className");
		digester.addSetProperties("glicApplication/globalForwards/forward");
		digester.addSetNext("glicApplication/globalForwards/forward","addForwardConfig", "com.welvalia.ea.framework.controller.GlicForward");
		digester.addSetProperty("glicApplication/globalForwards/forward/setProperty", "property", "value");
		
		// configure messageResources
		digester.addObjectCreate("glicApplication/messageResources", "com.welvalia.ea.framework.config.GlicMessageResourcesConfig","className");
		// A single messageResources element becomes a GlicMessageResourcesConfig added to the
		// application config.
		digester.addSetProperties("glicApplication/messageResources");
		digester.addSetNext("glicApplication/messageResources","addMessageResourcesConfig", "com.welvalia.ea.framework.config.GlicMessageResourcesConfig");
		digester.addSetProperty("glicApplication/messageResources/setProperty", "property", "value");
		
		// configure views 
		digester.addObjectCreate("glicApplication/views", "com.welvalia.ea.framework.config.ViewsConfig","className");
		// The views object is set on the application config; viewType, view and serializer
		// elements nested in it attach to this ViewsConfig.
		digester.addSetProperties("glicApplication/views");
		digester.addSetNext("glicApplication/views","setViewsConfig", "com.welvalia.ea.framework.config.ViewsConfig");
		
		digester.addObjectCreate("glicApplication/views/viewType", "com.welvalia.ea.framework.config.ViewTypeConfig",
				"className");
		digester.addSetProperties("glicApplication/views/viewType");
		digester.addSetNext("glicApplication/views/viewType", "addViewTypeConfig",
						"com.welvalia.ea.framework.config.ViewTypeConfig");
		digester.addObjectCreate("glicApplication/views/view", "com.welvalia.ea.framework.config.ViewConfig","className");
		digester.addSetProperties("glicApplication/views/view");
		digester.addSetNext("glicApplication/views/view","addViewConfig",
						"com.welvalia.ea.framework.config.ViewConfig");
		digester.addSetProperty("glicApplication/views/view/setProperty", "property",
				"value");
		// Each compatibleUserAgent body text is passed to addCompatibleUserAgent on the enclosing
		// view.
		digester.addCallMethod("glicApplication/views/view/compatibleUserAgent", 
				"addCompatibleUserAgent", 0);
		
		digester.addObjectCreate("glicApplication/views/serializer", "com.welvalia.ea.framework.config.SerializerConfig","className");
		digester.addSetProperties("glicApplication/views/serializer");
		digester.addSetNext("glicApplication/views/serializer","addSerializerConfig",
						"com.welvalia.ea.framework.config.SerializerConfig");
		
		
		// imported configuration files
		digester.addRule("glicApplication/import", new AddImportConfigRule(digester));
		// Registered after AddImportConfigRule, so at element end it fires before that rule's pop
		// and passes the imported config to addImportConfig on the config beneath it.
		digester.addSetNext("glicApplication/import", "addImportConfig",
				"com.welvalia.ea.framework.config.GlicApplicationConfig");
		// finally set the root object
		
		digester.addSetRoot("glicApplication", "doStartup",
				"com.welvalia.ea.framework.config.GlicApplicationConfig");

	}
}
