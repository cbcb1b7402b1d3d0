package com.welvalia.ea.rules.util.common;

import java.util.ResourceBundle;

/**
 * The messages of the rule services, by number, from RuleResources.properties.
 */
public class RuleResources {

	/**
	 * The bundle is loaded once, for the default locale, when the class is loaded.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("com.welvalia.ea.rules.util.common.RuleResources");

	public static String getResource(String key) {
		// An unknown key makes getString throw MissingResourceException.
		return bundle.getString(key);
	}
}
