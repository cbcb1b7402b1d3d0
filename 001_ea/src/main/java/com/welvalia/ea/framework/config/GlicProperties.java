package com.welvalia.ea.framework.config;

import java.util.ResourceBundle;

public class GlicProperties {
	
	private ResourceBundle properties;
	
	
	/** EJB Type 
	 * 
	 */
	public static final String EJB_TYPE = "EJB_TYPE";
	
	
	/** Security Type
	 */
	public static final String SECURITY_TYPE = "SECURITY_TYPE";
	
	public static final String GLIC_CONFIG_FILE = "GLIC_CONFIG_FILE";
	
	public static final String LDAP_URL = "LDAP_URL";
	
	public static final String EMAIL_ENVTYPE = "EMAIL_ENVTYPE";
	
	public GlicProperties(){
		
	}
	/**
	 * 
	 * @return boolean
	 */
	public boolean isEmpty(){
		
		// A bundle that is set but has no keys still counts as non-empty.
		if(properties == null)
			return true;
		else
			return false;
	}
	
	/** Get the Resource Bundle from which all properties are associated with the Application
	 * @return ResourceBundle
	 */
	public ResourceBundle getProperties() {
		return properties;
	}
	
	/** Get a property value from the resource bundle 
	 * @param name
	 * @return String 
	 */
	public String getProperty(String name){
		// This returns null only when no bundle is set. For a key the bundle lacks, the bundle
		// throws MissingResourceException.
		if(properties != null)
			return properties.getString(name);
		else
			return null;
	}
	
	/** Set the Resource Bundle.
	 * @param properties
	 */
	public void setProperties(ResourceBundle properties) {
		this.properties = properties;
	}
	
}
