package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.GlicUserAttributeCollection;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * Remote attribute view; every call goes to the profile's security service for the profile's user
 * ID.
 */
public class UserAttributesRemoteImpl extends GlicUserAttributeCollection { 

	// Remote implementation of UserAttributeCollection
  	private UserProfileRemoteImpl userProfile = null;
  	protected UserAttributesRemoteImpl() { }

  	/**
   	* Get a Hashtable of the requested user attributes for this user.
    	* @param attributes a Set - a list of user attributes to get.
    	* @return a Hashtable of the requested attributes.
    	*/
  	public Hashtable getUserAttributes (Set attributes) throws SecurityException {
    
    		try {
			return userProfile.getSecurityService().getUserAttributes(userProfile.getUserID(), (HashSet) attributes);
		}
		catch(Exception e) {
			// Only the message survives; the original exception type and stack trace are dropped.
			throw new SecurityException(e.getMessage());
		}
  	}

  	/**
   	* Get the specific user attribute value for this user.
   	* @param attributeName a String - the attribute to get.
   	* @return a String containing the attribute value, or null if not present.
   	*/

  	public String getUserAttribute(String attributeName) throws SecurityException
  	{
    		try {
			return userProfile.getSecurityService().getUserAttribute(userProfile.getUserID(), attributeName);
		}
		catch(Exception e) {
			throw new SecurityException(e.getMessage());
		}
  	}

  	/**
   	* Get the specific user attribute value for this user which has
    	* multiple values.
   	* @param attribute a String - the attribute to get.
   	* @return a set containing the attribute values, or null if none present.
   	*/

  	public Set getUserAttributeMultipleValues(String attribute) throws SecurityException { 
		try {
			return userProfile.getSecurityService().getUserAttributeMultipleValues(userProfile.getUserID(), attribute);
		}
		catch(Exception e) {
			throw new SecurityException(e.getMessage());
		}
  	}

  	protected UserProfileRemoteImpl getUserProfile() {
		return userProfile;
  	}

  	protected void setUserProfile(UserProfileRemoteImpl userProfile) {
		this.userProfile = userProfile;
  	}
}
