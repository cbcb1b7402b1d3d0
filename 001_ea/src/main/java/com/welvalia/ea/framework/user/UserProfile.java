package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;

import java.io.Serializable;

import javax.servlet.http.HttpSessionBindingListener;

/**
 * Per-user security view, kept in the HTTP session and notified when bound to or unbound from it.
 */
public interface UserProfile extends Serializable, HttpSessionBindingListener
{
  /**
   * Get the user's entitlements for the given resources and actions.
   **/
  public Entitlement getUserEntitlements(ResourceCollection resources,
                                         ActionCollection actions) throws Exception;

  /**
   * Get the user's group membership.
   * @return a GroupCollection of the GroupNames that this user is in.
   **/
  public GroupCollection getUserGroups() throws Exception;

  /**
   * Get the user's role membership.
   * @return a RoleCollection of the RoleNames that this user is in.
   **/
  public RoleCollection getUserRoles() throws Exception;

  /**
   * Get the user attributes container which lets client get attributes
   * corresponding to this user.
   * @return a UserAttributeCollection
   **/
  public UserAttributeCollection getUserAttributeCollection() throws Exception;

  /**
   * Get the unique ID for this user.
   * @return the unique ID as a String.
   **/
  public String getUserID();

  /**
   * Returns a boolean indicating whether the principal (user) is in a Role.
   * @param role a Role - the Role to be checked.
   * @return true if the user is in the Role, false otherwise.
   **/
  public boolean isUserInRole(Role role) throws Exception;

  /**
   * Returns a boolean indicating whether the principal (user) is in a Role.
   * @param role - the Role name to be checked.
   * @return true if the user is in the Role, false otherwise.
   **/
  public boolean isUserInRole(String role) throws Exception;
  
    /**
   * Get the privileges for this user.
   * @return an Entitlement object for the user.
   **/
  public Entitlement getUserPrivileges() throws Exception;
  
  
  /**
   * return user context
   **/
  public UserContext getContext();

}
