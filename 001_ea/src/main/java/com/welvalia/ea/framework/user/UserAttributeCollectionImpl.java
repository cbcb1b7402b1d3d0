package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.GlicUserAttributeCollection;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Server-side attribute view; it answers from the preloaded map and falls back to the delegated
 * profile for keys that are missing.
 */
public class UserAttributeCollectionImpl extends GlicUserAttributeCollection
{
  /**
   * ServerSide implementation of UserAttributeCollection
   **/

  private Map userAttributes;
  private GroupCollection groups;
  private UserProfileImpl userProfile = null;
  private UserAttributeCollection allUserAttributes = null;
  protected UserAttributeCollectionImpl() {}

  protected void setUserAttributes(Map userAttributes)
  {
    this.userAttributes = userAttributes;
  }

  protected void setGroups(GroupCollection groups) { this.groups = groups; }

  /**
   * The groups taken from the request headers.
   **/
  public GroupCollection getGroups() throws SecurityException { return groups; }

  // Implementation of UserAttributeCollection

  /**
   * Get a Hashtable of the requested user attributes for this user.
   * @param attributes a Set - a list of user attributes to get.
   * @return a Hashtable of the requested attributes.
   **/
  public Hashtable getUserAttributes (Set attributes) throws SecurityException
  {
    Set keySet = null;
    String key = null;
    Iterator iterator = null;
    Hashtable result = new Hashtable();
	// A null request returns a copy of every preloaded attribute.
	if(attributes == null)  
	{
		keySet = userAttributes.keySet();
    	iterator = keySet.iterator();
		while (iterator.hasNext()) {
				key = (String)iterator.next();
            	result.put(key, userAttributes.get(key));
		}
		return result;
	}

    iterator = attributes.iterator();

    while (iterator.hasNext())
    {
      key = (String)iterator.next();
      // Found keys are collected, but the first missing key discards the partial result.
      if (userAttributes.containsKey(key))
      {
        result.put(key, userAttributes.get(key));
      } else
      {
        // get the entire set if not fetched
		try
		{
			// The delegated collection is fetched lazily and cached for later calls.
			if( allUserAttributes == null )
			{
        		allUserAttributes = userProfile.getDelegatedUserProfile().getUserAttributeCollection();
			}
		}
		catch(Exception e)
		{
			throw new SecurityException(e.getMessage());
		}
		// Answers the whole request from the delegated collection, including keys that were
		// already found locally.
		return allUserAttributes.getUserAttributes(attributes);

      } // if
    } // while

    return result;
  }

  /**
    This api again make the call to get all user attributes and return the requested attribute.

   * Get the specific user attribute value for this user.
   * @param attributeName a String - the attribute to get.
   * @return a String containing the attribute value, or null if not present.
   **/
  public String getUserAttribute(String attributeName) throws SecurityException
  {
    // Goes through the set-based lookup, so a missing key can trigger a delegated fetch.
    String value = null;
    Hashtable results = null;
    Set attributes = new HashSet();
    attributes.add(attributeName);
    results = getUserAttributes(attributes);
    if (results != null) value = (String)results.get(attributeName);
    return value;
  }

  /**
   * Get the specific user attribute value for this user
   * which has multiple values.
   * @param attribute a String - the attribute to get.
   * @return a set containing the attribute values, or null if none present.
   **/
  public Set getUserAttributeMultipleValues(String attribute) throws SecurityException {
// Always returns null; multi-valued attributes are not available from this implementation.
return null;	
  }

    protected UserProfileImpl getUserProfile() {
		return userProfile;
	}

	protected void setUserProfile(UserProfileImpl userProfile) {
		this.userProfile = userProfile;
	}

}
