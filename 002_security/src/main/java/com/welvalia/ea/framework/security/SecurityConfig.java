package com.welvalia.ea.framework.security;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * The security settings, read once from {@link Constants#PROPERTIES_FILE_NAME} on the classpath.
 * A system property of the same name as a key takes the place of the file's value, so a run can
 * point the settings at its own machine.
 */
public class SecurityConfig implements Serializable {

	/**
	 * Built on the first getInstance. Later changes to the file are not read.
	 */
	private static SecurityConfig self = null;

	private Properties properties = new Properties();

	private SecurityConfig() {
		try {
			InputStream in = SecurityConfig.class.getClassLoader().getResourceAsStream(Constants.PROPERTIES_FILE_NAME);
			// A missing or unreadable file leaves no properties, and every key then comes only
			// from system properties.
			if (in != null) {
				properties.load(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized SecurityConfig getInstance() {
		if (self == null) {
			self = new SecurityConfig();
		}
		return self;
	}

	/**
	 * Returns null when the key is set neither as a system property nor in the file.
	 */
	public String getProperty(String key) {
		// System properties are read on every call, so one set at run time takes effect at once.
		String value = System.getProperty(key);
		if (value == null) {
			value = properties.getProperty(key);
		}
		return value;
	}

	public boolean isDebug() {
		// Only "true", in any case, turns debug on. An unset key gives false.
		return Boolean.valueOf(getProperty(Constants.DEBUG)).booleanValue();
	}
}
