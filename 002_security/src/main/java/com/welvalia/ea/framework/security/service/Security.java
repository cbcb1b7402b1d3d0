/*
 * Declares the remote calls of the Security session bean. Every method can throw RemoteException,
 * as an EJBObject must. All but getServiceAccount take the user ID as their first argument, so
 * each call names its user and no caller state is needed between calls. Arguments and results
 * cross a remote call, so the collection and bean types passed here must be serializable.
 */
package com.welvalia.ea.framework.security.service;

import com.welvalia.ea.framework.security.AbstractRole;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.ejb.EJBObject;

/**
 * Remote interface of the Security session bean: the security questions a remote user profile
 * asks for a user ID.
 */
public interface Security extends EJBObject {

	public void login(String userID) throws RemoteException;

	public void logout(String userID) throws RemoteException;

	public RoleCollection getUserRoles(String userID) throws RemoteException;

	public boolean isUserInRole(String userID, AbstractRole role) throws RemoteException;

	public Entitlement getUserEntitlements(String userID, ResourceCollection resources, ActionCollection actions) throws RemoteException;

	public Entitlement getUserPrivileges(String userID) throws RemoteException;

	public GroupCollection getUserGroups(String userID) throws RemoteException;

	/**
	 * The parameter and return types are the concrete HashSet and Hashtable, so callers holding
	 * another Set or Map must copy it first.
	 */
	public Hashtable getUserAttributes(String userID, HashSet attributes) throws RemoteException;

	public String getUserAttribute(String userID, String attributeName) throws RemoteException;

	public Set getUserAttributeMultipleValues(String userID, String attributeName) throws RemoteException;

	/**
	 * Looked up by application and resource ID, not by user, and the returned bean carries the
	 * account's password.
	 */
	public ServiceAccountValueBean getServiceAccount(String appID, String resourceID) throws RemoteException;
}
