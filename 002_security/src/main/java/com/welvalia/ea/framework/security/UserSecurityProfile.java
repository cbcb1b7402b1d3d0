package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * Extending Principal lets a profile be used wherever a Principal is expected.
 */
public interface UserSecurityProfile extends Principal, Serializable
{

    /** Get the Resource entitlements assigned to the user for the types and actions specified
     * @param requestedResources Collection of resources to check for
     * @param requestedActions Collection of actions (or permissions) to check for
     * @return Collection of entitlements representing the user's entitlements
     * @throws SecurityException
     */
    public Entitlement getUserEntitlements(ResourceCollection requestedResources, ActionCollection requestedActions) throws SecurityException;

    /**
     * @return the user's RoleCollection
     * @throws SecurityException
     */
    public RoleCollection getUserRoles() throws SecurityException;

    /**
     * Implementations' getGroups dereferences this result without a null check.
     */
    public UserAttributeCollection getUserAttributeCollection();

    String getUserID();

    /**
     *
     * @param role
     * @throws SecurityException
     */
    boolean isUserInRole(Role role) throws SecurityException;


    /**
     * Can return null when the user has no matching privileges.
     */
    Entitlement getUserPrivileges();

    boolean implies(ResourcePermission permission);
    
    /**
     * Throws SecurityException for a null or refused permission, whereas implies reports the
     * result as a boolean.
     */
    void checkPermission(ResourcePermission permission);
}
