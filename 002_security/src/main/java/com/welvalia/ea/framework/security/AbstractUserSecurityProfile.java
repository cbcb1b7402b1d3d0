package com.welvalia.ea.framework.security;

import java.io.Serializable;

import javax.security.auth.Subject;

/**
 *  This Class represents the profile of the user and is
 *  responsible for managing security as it affects
 *  the user.
 */
public abstract class AbstractUserSecurityProfile implements UserSecurityProfile,Serializable {
    
    /**
     * Unlike the attribute collections this field is not transient, so serializing this object
     * also tries to serialize the Subject.
     */
    protected Subject theSubject;
    protected AbstractSecurityContext theAbstractSecurityContext;
    protected AbstractUserAttributeCollection theAbstractUserAttributeCollection;
    protected AbstractUserSecurityProfileImpl theAbstractUserSecurityProfileImpl;
    
      
    /**
     *  The userID that is assigned to the object
     */
    public String getUserID() {
        // Every delegating method throws NullPointerException until an implementor is set, through
        // the string constructor, setImplementorClass or setImplementor.
        return theAbstractUserSecurityProfileImpl.getUserID();
    }
    
    /**
     *  Check if the user entered password is correct
     *  @param password entered by the user
     *  @return True if password is valid.
     */
    protected boolean checkPassword(String password)  throws SecurityException {
        return theAbstractUserSecurityProfileImpl.checkPassword(password);
    }
    
    /**
     *  @return the {@link RoleCollection} of roles assigned to the user.
     */
    public RoleCollection getUserRoles() throws SecurityException {
        return theAbstractUserSecurityProfileImpl.getUserRoles();
    }
    
    /**
     *  @return {@link GroupCollection} of groups assigned to the user.
     */
    public GroupCollection getGroups() throws SecurityException {
        return theAbstractUserSecurityProfileImpl.getGroups();
    }
    
    /**
     *  @return true if the user is a member of the specified role.
     */
    public boolean isUserInRole(Role role) throws SecurityException {
        return theAbstractUserSecurityProfileImpl.isUserInRole(role);
    }

    /**
        * Return true if the user is a member of the specified group.
     *  @return true if the user is a member of the specified group.
     */
    protected boolean isMemberOfGroup(Group group)  throws SecurityException {
                return theAbstractUserSecurityProfileImpl.isMemberOfGroup(group);
    }
    
    
    /**
     *  Get the collection of {@link Entitlement}s for the user object.
     *  @return collection of {@link Entitlement}s for the resources and actions
     */
    public Entitlement getUserEntitlements(ResourceCollection resources, ActionCollection actions) throws SecurityException {
        return theAbstractUserSecurityProfileImpl.getUserEntitlements( resources, actions);
    }
    
    /** 
     *  Return the UserSecurityProfile of another user 
     */
    protected UserSecurityProfile impersonateUser(String userid) {
        return theAbstractUserSecurityProfileImpl.impersonateUser(userid);
    }
    
    /**
     *  Change the password for the user
     *  @param newPassword
     *  @return True if the passwored is changed successfully.
     */
    protected boolean changePassword(String newPassword) throws SecurityException {
        return theAbstractUserSecurityProfileImpl.changePassword(newPassword);
    }
    
    /**
     * Check if the user registry contains a valid subject object
     *  @return True if user is found in user registry.
     */
    protected boolean isValidUser() throws SecurityException {
        return theAbstractUserSecurityProfileImpl.isValidUser();
    }
    
    
    /*++++++++++++++++++++++++++++     Java API  +++++++++++++++++++++++++++++*/
    /*++++++++++++++++++++++++++++     Java API  +++++++++++++++++++++++++++++*/
    /**
     *  Returns true if the passed object represents the same user as this object.
     *  @return true if the object passed represents the same {@link UserSecurityProfile} as this object.
     */
    public boolean equals(Object another) {
        // Two profiles are equal only when both user IDs are non-null and match; two profiles with
        // null IDs are never equal.
        if(!(another instanceof AbstractUserSecurityProfile))
            return false;
        AbstractUserSecurityProfile user = (AbstractUserSecurityProfile) another;
        String newUser = user.getUserID();
        String oldUser = this.getUserID();
        
        if (newUser != null && oldUser != null && newUser.equals(oldUser))
        {
            newUser = null;
            oldUser = null;
            return true;            
        }
        newUser = null;
        oldUser = null;     
        return false;
    }
    /**
     *  Returns a string representation of the user 
     * (the userID and the implementation of the class).
     */
    public String toString() {
        return (this.getClass().getName() + ":" + this.getUserID());
    }
    
    /**
     *  Returns a hash code for the Object.
     */
    public int hashCode() {
        // Throws NullPointerException for a null user ID, even though equals tolerates one.
        return this.getUserID().hashCode();
    }
    
    /*++++++++++++++++++++++++++++     Java API  +++++++++++++++++++++++++++++*/
    /*++++++++++++++++++++++++++++     Java API  +++++++++++++++++++++++++++++*/
    
    
    public UserAttributeCollection getUserAttributeCollection(){
        return theAbstractUserAttributeCollection;
    }

    protected void setUserAttributeCollection(AbstractUserAttributeCollection theAbstractUserAttributeCollection){
        this.theAbstractUserAttributeCollection  = theAbstractUserAttributeCollection;
    }
   
    /**
     * The class is loaded by name and built with its no-arg constructor. Any failure, including a
     * wrong type or a missing class, is rethrown as SecurityException carrying only the message.
     */
    protected void setImplementorClass(String implementorClassName)   throws SecurityException
    {
        try
        {
            theAbstractUserSecurityProfileImpl = (AbstractUserSecurityProfileImpl) (Class.forName(implementorClassName).newInstance());
        }
        catch(Exception e)
        {
            throw new SecurityException(e.getMessage());
        }
    }

        protected void setImplementor(AbstractUserSecurityProfileImpl theAbstractUserSecurityProfileImpl)   throws SecurityException
    {
        this.theAbstractUserSecurityProfileImpl = theAbstractUserSecurityProfileImpl;
    }

    /**
     *  Returns a user security profile that has its implementor set to the specified class.  
     */
    protected AbstractUserSecurityProfile(String implementorClassName)  throws Exception
    {
        setImplementorClass(implementorClassName);
    }

    /**
    * Default constructor.
    */
    protected AbstractUserSecurityProfile(){
    }

    /**
     *  Create and run an abstractSecureOperation in the securityContext structure 
     */
    protected void doPrivileged(AbstractSecurityOperation abstractSecureOperation)
    {
        // The base implementor's doPrivileged and checkPermission do nothing, so subclasses decide
        // what runs and what is denied.
        theAbstractUserSecurityProfileImpl.doPrivileged( abstractSecureOperation);
    }
 
    /**
     * check the given permission for this User
     */
    public void checkPermission(com.welvalia.ea.framework.security.ResourcePermission permission)
    throws SecurityException
    {
        theAbstractUserSecurityProfileImpl.checkPermission(permission);
    }

    /**
        * set the security context
     */
    protected void setSecurityContext(AbstractSecurityContext newAbstractSecurityContext){
        theAbstractSecurityContext = newAbstractSecurityContext;
    }

    /**
     * get the priveleges assigned to this User
     */

    public Entitlement getUserPrivileges() {
        return theAbstractUserSecurityProfileImpl.getUserPrivileges();
    }

    /**
         * return the securityContext associated with this user
         * @return com.welvalia.ea.framework.security.AbstractSecurityContext
     */
    protected AbstractSecurityContext getSecurityContext(){
        return theAbstractSecurityContext;
    }


    /**
        * returns the Name of this user
        * @return java.lang.String
     */
    public String getName() {
        return theAbstractUserSecurityProfileImpl.getName();
    }

    /**
     *  Set the {@link #Subject} object that represents the User object being operated upon by the class
    */
    protected void setSubject(javax.security.auth.Subject newSubject)
    {
        theSubject = newSubject;
    }


    /**
     *  Get the {@link #Subject} object that was set on a SecureOperation.
     */
    protected javax.security.auth.Subject getSubject()
    {
        return theSubject;
    }

    public boolean implies(com.welvalia.ea.framework.security.ResourcePermission permission) {
        return theAbstractUserSecurityProfileImpl.implies( permission);
    }


}
