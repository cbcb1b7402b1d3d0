package com.welvalia.ea.framework.config;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;
import org.apache.struts.util.PropertyMessageResources;

/**
 * Message resources of the framework and its applications, read from properties files.
 */
public class GlicMessageResources extends PropertyMessageResources {

	public GlicMessageResources(MessageResourcesFactory factory, String config) {
		super(factory, config);
	}

	/**
	 * With returnNull a missing key gives null instead of a marker string.
	 */
	public GlicMessageResources(MessageResourcesFactory factory, String config, boolean returnNull) {
		super(factory, config, returnNull);
	}

	/**
	 * Builds the resources named by config through GlicPropertyResourcesFactory.
	 */
	public static MessageResources getMessageResources(String config) {
		// A new factory is made on each call, so each call builds its own resources.
		return new GlicPropertyResourcesFactory().createResources(config);
	}
}
