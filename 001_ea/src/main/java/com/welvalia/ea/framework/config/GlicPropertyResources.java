/*
 * Message resources read from properties files; each constructor hands the factory, config name
 * and returnNull flag straight to GlicMessageResources.
 */
package com.welvalia.ea.framework.config;

import org.apache.struts.util.MessageResourcesFactory;

/**
 * The message resources that GlicPropertyResourcesFactory creates.
 */
public class GlicPropertyResources extends GlicMessageResources {

	public GlicPropertyResources(MessageResourcesFactory factory, String config, boolean returnNull) {
		super(factory, config, returnNull);
	}
}
