package com.welvalia.ea.framework.security;

import java.io.Serializable;

/**
 *  This Class represents the profile of the user and is responsible for managing
 *  security as it affects the user.
 */
public abstract class AbstractUserSecurityProfileImpl implements UserSecurityProfile, Serializable {

	/**
	 * Loaded once when the class initialises and shared across all instances.
	 */
	protected static SecurityConfig config = SecurityConfig.getInstance();
    protected RoleCollection roles;
    protected GroupCollection groups;
    protected Entitlement privileges;
    protected AbstractSecurityContext theAbstractSecurityContext;
    protected AbstractUserAttributeCollection theAbstractUserAttributeCollection;
    protected String userID;
    protected javax.security.auth.Subject theSubject;

    /**
     * The default constructor should be protected because this class is abstract. 
     */
    protected AbstractUserSecurityProfileImpl() {
    }

    /**
     * setRoles  
     */
    protected void setRoles(RoleCollection newRoles) {
        this.roles = newRoles;
    }

    /**
     * setGroups  
     */
    protected void setGroups(GroupCollection newGroups) {
        this.groups = newGroups;
    }

    /**
     * The userID that is assigned to the object 
     */
    public String getUserID() {
        return userID;
    }

    /**
     * set userID  
     */
    protected void setUserID(String aUserID) {
        this.userID = aUserID;
    }

    /**
     * Check if the user entered password is correct 
     * @param password entered by the user 
     * @return True if password is valid. 
     */
    protected boolean checkPassword(String password) throws SecurityException {
		// The default accepts no password; a subclass overrides this with its own check.
		return false;
    }

    /**
     * Get the collection of {@link Entitlement}s for the user object. 
     * @return collection of {@link Entitlement}s for the resources and actions 
     */
    public Entitlement getUserEntitlements(ResourceCollection resources, ActionCollection actions) throws SecurityException {

		return null;
    }

    /** 
     * Return the UserSecurityProfile of another user 
     */
    protected UserSecurityProfile impersonateUser(String userid) {
		return null;
    }

    /**
     * Change the password for the user 
     * @param newPassword
     * @return True if the passwored is changed successfully. 
     */
    protected boolean changePassword(String newPassword) throws SecurityException {
        return false;
    }

    /**
     * Returns true if the passed object represents the same user as this object. 
     * @return true if the object passed represents the same
     * {@link UserSecurityProfile} as this object. 
     */
    public boolean equals(Object another) {
        if (!(another instanceof AbstractUserSecurityProfileImpl)) {
            return false;
        }

        AbstractUserSecurityProfileImpl user = (AbstractUserSecurityProfileImpl) another;
        // Throws NullPointerException when the other object's user ID is null.
        return user.getUserID().equals(this.getUserID());
    }

    /**
     * Returns a string representation of the user (the userID and the
     * implementation of the class). 
     */
    public String toString() {
        return (this.getClass().getName() + ":" + this.getUserID());
    }

    /**
     * Returns a hash code for the Object. 
     */
    public int hashCode() {
        // Throws NullPointerException if userID was never set.
        return this.getUserID().hashCode();
    }

    /**
     * get name of secure object. 
     */
    public String getName() {
        return null;
    }

    /**
     * set the security context
     * @param com.welvalia.ea.framework.security.AbstractSecurityContext  
     */
    protected void setSecurityContext(AbstractSecurityContext newAbstractSecurityContext) {
        theAbstractSecurityContext = newAbstractSecurityContext;
    }

    /**
     * Create and run an abstractSecureOperation in the securityContext structure
     */
    protected void doPrivileged(AbstractSecurityOperation abstractSecureOperation) {
    }

    /**
     * check the given permission for this User
     */
    public void checkPermission(com.welvalia.ea.framework.security.ResourcePermission permission) throws SecurityException {
        // The default grants nothing; a subclass overrides this with its own check.
        throw new SecurityException("UnAuthorized User");
    }

    /**
     * Check if the user registry contains a valid subject object
     * @return True if user is found in user registry. 
     */
    protected boolean isValidUser() throws SecurityException {
        // Defaults to false, so no user is treated as valid until a subclass overrides this.
        return false;
    }

    /**
     *  Set the {@link #Subject} object that represents the User object being operated upon by the class 
     */
    protected void setSubject(javax.security.auth.Subject newSubject) {
        theSubject = newSubject;
    }

    /**
     *  Get the {@link #Subject} object that was set on a SecureOperation. 
     */
    protected javax.security.auth.Subject getSubject() {
        return theSubject;
    }

    public UserAttributeCollection getUserAttributeCollection() {
        return theAbstractUserAttributeCollection;
    }

    protected void setUserAttributeCollection(AbstractUserAttributeCollection theAbstractUserAttributeCollection) {
        this.theAbstractUserAttributeCollection = theAbstractUserAttributeCollection;
    }

    /**
     * @return the {@link RoleCollection} of roles assigned to the user. 
     */
    public RoleCollection getUserRoles() throws SecurityException {
        return this.roles;
    }

    /**
     * @return {@link GroupCollection} of groups assigned to the user. 
     */
    protected GroupCollection getGroups() throws SecurityException {
        return this.groups;
    }

    /**
     * @return true if the user is a member of the specified role.
     */
    public boolean isUserInRole(Role role) throws SecurityException {

        // Lets overriding implementations load the roles before they are checked
        this.getUserRoles();

        // The getUserRoles call above lets a subclass fill roles lazily, and this check reads the
        // field after that call returns.
        if (roles == null) {
            return false;
        }

        return roles.contains(role);
    }

    /**
     * @return true if the user is a member of the specified group.
     */
    protected boolean isMemberOfGroup(Group group) throws SecurityException {
        // Unlike isUserInRole, this reads the groups field directly without calling getGroups, so
        // it does not trigger any lazy loading in a subclass.
        if (this.groups == null) {
            return false;
        }
        return this.groups.contains(group);
    }

    /**
     * get the priveleges assigned to this User 
     */
    public Entitlement getUserPrivileges() {
        return null;
    }

    public boolean implies(ResourcePermission permission) {
        // Defaults to denying every permission.
        return false;
    }
    

}
