/*
 * Each user's LocalTAMQueries is kept in the static logins map, which all bean instances in the
 * JVM share and which is locked on itself. getQueries logs a user in on the first use and logout
 * removes the entry. Every failure reaches the client as a RemoteException that carries only the
 * message. getServiceAccount is the only method that doesn't depend on a user's login.
 */
package com.welvalia.ea.framework.security.service;

import com.welvalia.ea.framework.security.AbstractRole;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;
import com.welvalia.ea.framework.security.extensions.business.LocalTAMQueries;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Security session bean behind the remote user profile: each question is answered through the
 * local implementations (LocalTAMQueries, and the security context of its login for groups and
 * attributes), so remote and local modes give the same answers. A user is logged in on the first
 * question, or by login, and stays logged in on the server until logout.
 */
public class SecurityBean implements SessionBean {

	protected transient Log log = LogFactory.getLog(SecurityBean.class.getName());

	/**
	 * The logged-in users: user ID to LocalTAMQueries
	 */
	private static Map logins = new HashMap();

	public void ejbCreate() {
	}

	/**
	 * Logs in by asking for the queries; a user who is already logged in is left as is.
	 */
	public void login(String userID) throws RemoteException {
		getQueries(userID);
	}

	public void logout(String userID) throws RemoteException {
		LocalTAMQueries queries;
		// The entry is removed under the lock, but queries.logout runs outside it, so other users
		// aren't held up; an unknown user is ignored.
		synchronized (logins) {
			queries = (LocalTAMQueries) logins.remove(userID);
		}
		if (queries == null) {
			return;
		}
		try {
			// If this fails, the user is already gone from logins, so the next question logs in
			// afresh.
			queries.logout();
		} catch (Exception e) {
			throw remoteException("logout", e);
		}
	}

	public RoleCollection getUserRoles(String userID) throws RemoteException {
		try {
			return getQueries(userID).getUserRoles(userID);
		} catch (Exception e) {
			throw remoteException("getUserRoles", e);
		}
	}

	public boolean isUserInRole(String userID, AbstractRole role) throws RemoteException {
		try {
			return getQueries(userID).isUserInRole(userID, role);
		} catch (Exception e) {
			throw remoteException("isUserInRole", e);
		}
	}

	public Entitlement getUserEntitlements(String userID, ResourceCollection resources, ActionCollection actions) throws RemoteException {
		try {
			return getQueries(userID).getUserEntitlements(userID, resources, actions);
		} catch (Exception e) {
			throw remoteException("getUserEntitlements", e);
		}
	}

	public Entitlement getUserPrivileges(String userID) throws RemoteException {
		try {
			return getQueries(userID).getUserPrivileges(userID);
		} catch (Exception e) {
			throw remoteException("getUserPrivileges", e);
		}
	}

	public GroupCollection getUserGroups(String userID) throws RemoteException {
		try {
			// Groups and attributes come from the security profile of the login's context, not
			// from a query.
			return getAttributeCollection(userID).getGroups();
		} catch (Exception e) {
			throw remoteException("getUserGroups", e);
		}
	}

	public Hashtable getUserAttributes(String userID, HashSet attributes) throws RemoteException {
		try {
			return getAttributeCollection(userID).getUserAttributes(attributes);
		} catch (Exception e) {
			throw remoteException("getUserAttributes", e);
		}
	}

	public String getUserAttribute(String userID, String attributeName) throws RemoteException {
		try {
			return getAttributeCollection(userID).getUserAttribute(attributeName);
		} catch (Exception e) {
			throw remoteException("getUserAttribute", e);
		}
	}

	public Set getUserAttributeMultipleValues(String userID, String attributeName) throws RemoteException {
		try {
			return getAttributeCollection(userID).getUserAttributeMultipleValues(attributeName);
		} catch (Exception e) {
			throw remoteException("getUserAttributeMultipleValues", e);
		}
	}

	public ServiceAccountValueBean getServiceAccount(String appID, String resourceID) throws RemoteException {
		try {
			// A new LocalTAMQueries with no login, because the lookup is by application and
			// resource rather than by user.
			return new LocalTAMQueries().getServiceAccount(appID, resourceID);
		} catch (Exception e) {
			throw remoteException("getServiceAccount", e);
		}
	}

	private UserAttributeCollection getAttributeCollection(String userID) throws Exception {
		return getQueries(userID).getContext().getUserSecurityProfile().getUserAttributeCollection();
	}

	/**
	 * The queries of the user's login, made when the user has none.
	 */
	private LocalTAMQueries getQueries(String userID) throws RemoteException {
		// Lookup and login run under one lock, so a user is logged in at most once, but a slow
		// login delays every other user's question.
		synchronized (logins) {
			LocalTAMQueries queries = (LocalTAMQueries) logins.get(userID);
			if (queries == null) {
				queries = new LocalTAMQueries();
				try {
					// A failed login stores nothing, so the next call tries again.
					queries.login(userID);
				} catch (Exception e) {
					throw remoteException("login", e);
				}
				logins.put(userID, queries);
				if (log.isDebugEnabled())
					log.debug("[SecurityBean]: method :getQueries : logged in : " + userID);
			}
			return queries;
		}
	}

	private RemoteException remoteException(String methodName, Exception e) {
		if (log.isDebugEnabled())
			log.debug("[SecurityBean]: [Security Error]@" + methodName, e);
		// Only the message travels; the cause and its stack trace appear only in the debug log.
		return new RemoteException(e.getMessage());
	}

	/**
	 * Nothing to do: the logins live in the static map, not in the bean, so activation,
	 * passivation and removal leave them in place.
	 */
	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
	}
}
