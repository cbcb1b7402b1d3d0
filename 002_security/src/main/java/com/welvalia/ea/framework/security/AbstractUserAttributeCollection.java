package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Set;

/**
 * A facade that hands every attribute query to a pluggable implementor. One of the constructors or
 * setImplementor must supply that implementor before any query runs.
 */
public abstract class AbstractUserAttributeCollection implements Serializable, UserAttributeCollection
{
    
    /**
     * Transient, so a deserialized instance has a null subject until setSubject is called again.
     */
    protected transient javax.security.auth.Subject theSubject;
    protected AbstractUserAttributeCollectionImpl theAbstractUserAttributeCollectionImpl;
    
    /**
     *  The default constructor is protected because this class is abstract.
     */
    protected AbstractUserAttributeCollection()
    {
    }
    
    /**
     *  setImplementor method should be used if the default constructor
     *  is used to construct the {@link AbstractUserAttributeCollection}
     */
    protected void setImplementor(AbstractUserAttributeCollectionImpl theAbstractUserAttributeCollectionImpl)
    {
        this.theAbstractUserAttributeCollectionImpl = theAbstractUserAttributeCollectionImpl;
    }
    
    /**
     *  This constructor accepts a pluggable implementation of the {@link AbstractUserAttributeCollectionImpl} object
     */
    public AbstractUserAttributeCollection(AbstractUserAttributeCollectionImpl theAbstractUserAttributeCollectionImpl)
    {
        this.theAbstractUserAttributeCollectionImpl = theAbstractUserAttributeCollectionImpl;
    }
    
    /**
     *  Get the values of the user attributes.
     *  @param set of user attribute names
     *  @return hashtable of attribute name and the corresponding value(s)
     */
    public Hashtable getUserAttributes(Set attributes) throws SecurityException
    {
        // Throws NullPointerException if no implementor was set; the same holds for each
        // delegating method below.
        return theAbstractUserAttributeCollectionImpl.getUserAttributes(attributes);
    }
    
    /**
     *  @return the value of the specified attributeName
     */
    public String getUserAttribute(String attributeName) throws SecurityException
    {
        return theAbstractUserAttributeCollectionImpl.getUserAttribute(attributeName);
    }
    
    /**
     *  Set the {@link #Subject} object that represents the User object being operated upon by the class
     */
    protected void setSubject(javax.security.auth.Subject newSubject)
    {
        theSubject = newSubject;
    }
    
    /**
     *  @return the values of the specified attribute
     */
    public Set getUserAttributeMultipleValues(String attributeName) throws SecurityException
    {
        return theAbstractUserAttributeCollectionImpl.getUserAttributeMultipleValues(attributeName);
    }
    
    /**
     * Delegates to the implementor, whose default refreshAttributes does nothing.
     */
    protected void refreshAttributes()
    {
        theAbstractUserAttributeCollectionImpl.refreshAttributes();
    }
    
    /**
     *  Get the Subject that was set on a SecureOperation.
     *  @return Subject object
     */
    protected javax.security.auth.Subject getSubject()
    {
        return theSubject;
    }
    
    /**
     *  Get the list of Groups for which the User is a member.
     *  @return a list of the groups objects
     */
    public GroupCollection getGroups() throws SecurityException
    {
        return theAbstractUserAttributeCollectionImpl.getGroups();
    }
    
}
