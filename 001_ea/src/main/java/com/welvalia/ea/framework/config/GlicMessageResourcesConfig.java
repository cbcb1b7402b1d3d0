package com.welvalia.ea.framework.config;

import com.welvalia.ea.framework.controller.GlicAction;

import org.apache.struts.config.MessageResourcesConfig;

/**
 * A messageResources element: the resources are made by GlicPropertyResourcesFactory and kept
 * under GlicAction.MESSAGES_KEY unless the element names another factory or key.
 */
public class GlicMessageResourcesConfig extends MessageResourcesConfig {

	public GlicMessageResourcesConfig() {
		super();
		// Set before the element's attributes are applied, so factory and key attributes in the
		// configuration replace these defaults.
		factory = "com.welvalia.ea.framework.config.GlicPropertyResourcesFactory";
		key = GlicAction.MESSAGES_KEY;
	}
}
