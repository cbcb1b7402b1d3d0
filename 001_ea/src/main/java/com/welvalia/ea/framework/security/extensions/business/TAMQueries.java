package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

/**
 * Security queries against TAM for one user ID: entitlements, roles, privileges, session login and
 * logout, and service account lookup. Every method may throw any checked exception.
 */
public interface TAMQueries {
    /**
     * @param userID java.lang.String
     * @param actions com.welvalia.ea.framework.security.ActionCollection
     * @param resources com.welvalia.ea.framework.security.ResourceCollection
     * @return com.welvalia.ea.framework.security.Entitlement
     */
    public Entitlement getUserEntitlements(String userID, ResourceCollection resources, ActionCollection actions) throws Exception;
    /**
     * @param userID java.lang.String
     * @param role com.welvalia.ea.framework.security.Role
     * @return boolean
     */
    public boolean isUserInRole(String userID, Role role) throws Exception;
    /**
     * @param userID java.lang.String
     * @return com.welvalia.ea.framework.security.RoleCollection
     */
    public RoleCollection getUserRoles(String userID) throws Exception;
    /**
     * @param userID java.lang.String
     * @return com.welvalia.ea.framework.security.Entitlement
     */
    public Entitlement getUserPrivileges(String userID) throws Exception;

    /**
     * login
     * Login the user to TAM
     * @param userID the user ID
     */
    public void login(String userID) throws Exception;
    /**
     * logout
     * logout from the TAM
     */
    public void logout() throws Exception;
    /**
     * Get service account data
     * @param userID the user ID
     * @param accountID the service account ID
     */
    public ServiceAccountValueBean getServiceAccount(String userID, java.lang.String accountID ) throws Exception;
}
