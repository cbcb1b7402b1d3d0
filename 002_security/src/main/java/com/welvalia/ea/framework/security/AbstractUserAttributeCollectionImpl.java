package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

/**
 * Base for the registry-specific lookups behind AbstractUserAttributeCollection. Subclasses supply
 * the three abstract getters.
 */
public abstract class AbstractUserAttributeCollectionImpl implements UserAttributeCollection,Serializable
{
    /**
     * Transient, so the subject is lost on serialization and must be set again afterwards.
     */
    protected transient javax.security.auth.Subject theSubject;
    protected GroupCollection groupCollection;
    protected String userID;

        /**
         * Loaded once when the class initialises and shared by every instance and subclass.
         */
        protected static SecurityConfig config = SecurityConfig.getInstance();


        /**
     *  Set the {@link #Subject} object that represents the User object being operated upon by the class
     */
    protected void setSubject(javax.security.auth.Subject newSubject)
    {
        theSubject = newSubject;
    }
    
    protected void refreshAttributes() { }
    
    /**
     *  Get the {@link #Subject} object that was set on a SecureOperation.
     */
    protected javax.security.auth.Subject getSubject()
    {
        return theSubject;
    }
    
    /**
     *  Get the list of Groups for which the User is a member.
     *  @return a list of the groups objects
     */
    public GroupCollection getGroups()
    {
        // Returns null until a subclass assigns groupCollection.
        return groupCollection;
    }
    
        /**
        *  set userID  
        */
        protected void setUserID(String newUserID)
        {
                userID = newUserID;
        }
    
    /**
     *  Get the values of the user attributes.
     *  Override this implementation to get the user attributes from your user registry.
     */
    public abstract Hashtable getUserAttributes(Set attributes) throws SecurityException ;
    
    /**
     *  overrider this implemntation to get the value of the given attributeName
     */
    public abstract String getUserAttribute(String attributeName) throws SecurityException ;
    
    /**
     *  overrider this implemntation to get the value of specified attribute.
     */
    public abstract Set getUserAttributeMultipleValues(String attributeName) throws SecurityException;
    
}
