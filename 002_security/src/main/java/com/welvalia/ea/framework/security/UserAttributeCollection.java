package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

/**
 * PDUserSecurityProfileImpl.getGroups hands back getGroups directly. Single-valued and
 * multi-valued lookups are separate calls, and getUserAttributes returns its values keyed by the
 * requested names.
 */
public interface UserAttributeCollection extends Serializable
{
	/**
             Returns the user attributes based on the passed in list.
             @param requestedAttributeNames a list of unique names of attributes
             @return a map of attribute names and values in hashtable format
     */
	public Hashtable getUserAttributes( Set requestedAttributeNames ) throws SecurityException;
	
	/**
          Returns the user attribute based on the passed in attribute name.
          @param requestedAttributeName a attribute name.
          @return attribute value in String format
	*/
	public String getUserAttribute( String requestedAttributeName ) throws SecurityException;
	
	/**
          Returns the user attribute based on the passed in attribute name. 
          Attribute that has multiple values
          @param requestedAttributeName a attribute name.
          @return attribute values in Set format
	*/
	public Set getUserAttributeMultipleValues( String requestedAttributeName ) throws SecurityException;
	
	/** Returns the LDAP groups the user belongs to
     	@return GroupCollection
     	@throws SecurityException
     	*/
	public GroupCollection getGroups() throws SecurityException;
}
