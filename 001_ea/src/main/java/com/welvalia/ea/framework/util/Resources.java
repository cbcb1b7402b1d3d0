/*
 * Loads property resource bundles by base name, keeps each loaded bundle in a static map under
 * that name, and reads string messages from them.
 */
package com.welvalia.ea.framework.util;

import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class Resources {
	
	private final static String DB_CONFIG_BUNDLE_NAME = "dbQueries";
	
	private final static HashMap resources = new HashMap();

		public static String getMessage(
			PropertyResourceBundle resource,
			String key) {
	
			// getString throws MissingResourceException when the key is absent.
			return resource.getString(key);
		}


		public static String getMessage(
			String resourceName,
			String key) {
				PropertyResourceBundle resource = getResource(resourceName);
		    return getMessage(resource,key);
		}

		/**
		 * Get the named properties bundle, caching it once loaded.
		 */
		public static PropertyResourceBundle getResource(String name)  {
	
			PropertyResourceBundle resource = (PropertyResourceBundle)resources.get(name);
	
			if (null == resource) {
				// getBundle throws MissingResourceException when no bundle exists, and the cast
				// fails if the bundle found is not property-based.
				resource = (PropertyResourceBundle)ResourceBundle.getBundle(name);
				if (null != resource) {
					resources.put(name,resource);
				}
			}
			return resource;
		}

		public static void main(String arg[]){
		}		

}
