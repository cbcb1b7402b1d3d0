package com.welvalia.ea.framework.controller;

import com.welvalia.ea.framework.config.GlicApplicationConfig;
import com.welvalia.ea.framework.config.ServiceConfig;

import java.util.HashMap;

import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.config.ForwardConfig;

/**
 * An action mapping of a glicApplication: forwards and exceptions that the action doesn't hold
 * itself are looked up in its application configuration.
 */
public class GlicActionMapping extends ActionMapping {

	private GlicApplicationConfig applicationConfig;
	/**
	 * Service configurations by name; a second one with the same name replaces the first.
	 */
	private HashMap services = new HashMap();

	public void setApplicationConfig(GlicApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}

	public GlicApplicationConfig getGlicApplicationConfig() {
		return applicationConfig;
	}

	public void addServiceConfig(ServiceConfig config) {
		// Services can be added only while the configuration is read, not after freeze.
		if (configured) {
			throw new IllegalStateException("Configuration is frozen");
		}
		services.put(config.getName(), config);
	}

	public ServiceConfig findServiceConfig(String name) {
		return (ServiceConfig) services.get(name);
	}

	public GlicForward findForward(String name) {
		ForwardConfig config = findForwardConfig(name);
		if (config == null && applicationConfig != null) {
			config = applicationConfig.findForwardConfig(name);
		}
		// The cast requires the forwards of the action and of the application to be GlicForward;
		// null when neither holds the name.
		return (GlicForward) config;
	}

	/**
	 * The first forward of the given type, of this action or else of the application.
	 */
	public GlicForward findForwardType(String type) {
		GlicForward forward = findForwardType(findForwardConfigs(), type);
		if (forward == null && applicationConfig != null) {
			forward = findForwardType(applicationConfig.findForwardConfigs(), type);
		}
		return forward;
	}

	private static GlicForward findForwardType(ForwardConfig[] forwards, String type) {
		for (int i = 0; i < forwards.length; i++) {
			// Forwards of other classes are skipped; type is compared exactly and must not be
			// null.
			if (forwards[i] instanceof GlicForward && type.equals(((GlicForward) forwards[i]).getType())) {
				return (GlicForward) forwards[i];
			}
		}
		return null;
	}

	/**
	 * The exception configuration for the type or its nearest superclass, of this action or else
	 * of the application.
	 */
	public ExceptionConfig findException(Class type) {
		// For each class up to Object, the action is asked first and then the application. So for
		// a FileNotFoundException, an application entry for FileNotFoundException wins over an
		// action entry for IOException.
		while (type != null) {
			ExceptionConfig config = findExceptionConfig(type.getName());
			if (config == null && applicationConfig != null) {
				config = applicationConfig.findExceptionConfig(type.getName());
			}
			if (config != null) {
				return config;
			}
			type = type.getSuperclass();
		}
		return null;
	}
}
