/*
 * Loads the eaframework resource bundle once, at class initialization, and returns its entries as
 * strings by key.
 */
package com.welvalia.ea.framework.config;

import java.util.ResourceBundle;

public class EAFrameworkProperties {
	public static final String fileName = "eaframework";

	public static ResourceBundle frameworkProps = null;

	static {
		frameworkProps = ResourceBundle.getBundle(fileName);
	}

	public static String getObject(String key) {

		return (String) frameworkProps.getObject(key);
	}
	
}
