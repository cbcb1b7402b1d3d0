/*
 * Implements TAMQueries by forwarding each call to a remote Security service, which is looked up
 * through JNDI, narrowed to its home type and created anew on every call. A successful login
 * records the user id. Until then, and after a successful logout, the role, entitlement and
 * privilege queries return null or false without contacting the service. The service-account
 * lookup needs no login. Failures are logged through printStackTrace and rethrown as a plain
 * Exception with a fixed message and no cause attached.
 */
package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.AbstractRole;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.service.Security;
import com.welvalia.ea.framework.security.service.SecurityHome;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.rmi.PortableRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteTAMQueries
	implements TAMQueries {

	/**
	 * Set only by a successful login and cleared only by a successful logout. The query methods
	 * use it as a gate, but they send their own userId argument to the service.
	 */
	private String userId = null;

	protected transient Log log = LogFactory.getLog(RemoteTAMQueries.class.getName());

	public Entitlement getUserEntitlements(
		String userId,
		ResourceCollection resourceCollection,
		ActionCollection actionCollection)
		throws Exception {
		// Returns null whenever no user is logged in, even if the userId argument is non-null.
		if (this.userId == null) {
			return null;
		} //end if
		try {
			return getSecurityService().getUserEntitlements(userId, resourceCollection, actionCollection);
		} catch (Exception e) {
			this.log("getUserEntitlements", e);
			throw new Exception("Failed to retrieve user entitlements");
		} //end try/catch
	} //end getUserEntitlements

	public boolean isUserInRole(String userId, Role pRole) throws Exception {

		if (this.userId == null) {
			return false;
		} //end if

		try {
			// A Role that is not an AbstractRole fails this cast with ClassCastException. The
			// catch below turns that into "Failed to validate role".
			return getSecurityService().isUserInRole(userId, (AbstractRole) pRole);
		} catch (Exception e) {
			this.log("isUserInRole", e);
			throw new Exception("Failed to validate role");
		} //end try/catch

	} //end isUserInRole

	/**
	 * Get Roles currently assiged to logged on User.
	 * @param String userID
	 * @return RoleCollection
	 * @throws Exception thrown for blog errors while getting roles.
	 */
	public RoleCollection getUserRoles(String userId) throws Exception {
		if (this.userId == null) {
			return null;
		} //end if
		try {
			return getSecurityService().getUserRoles(userId);
		} catch (Exception e) {
			this.log("getRoles", e);
			throw new Exception("Failed to retrieve user roles");
		} //end try/catch
	} //end getUserRoles

	public Entitlement getUserPrivileges(String userId) throws Exception {
		if (this.userId == null) {
			return null;
		} //end if

		try {
			return getSecurityService().getUserPrivileges(userId);
		} catch (Exception e) {
			this.log("getUserPrivileges", e);
			throw new Exception("Failed to get user privileges.");
		} //end try/catch
	} //end getUserPrivileges

	public void login(String pUserId) throws Exception {
		try {
			getSecurityService().login(pUserId);
			// Assigned only after the remote login returns, so a failed login keeps whatever id
			// was stored before.
			userId = pUserId;
			return;
		} catch (Exception e) {
			this.log("login", e);
			throw new Exception("Login Failed - " + pUserId);
		} //end try/catch
	} //end login

	public void logout() throws Exception {
		if (userId == null)
			return; //end if

		try {
			getSecurityService().logout(userId);
			// If the remote logout throws, userId stays set, and the message below names that
			// still-logged-in id.
			userId = null;
			return;
		} catch (Exception e) {
			this.log("login", e);
			throw new Exception("Logout Failed - " + userId);
		} //end try/catch
	} //end logout

	public ServiceAccountValueBean getServiceAccount(String appCode, String resourceID) throws Exception {
		try {
			return getSecurityService().getServiceAccount(appCode, resourceID);
		} catch (Exception e) {
			this.log("getServiceAccount", e);
			throw new Exception(
				"Failed to retrieve service account for : appID - " + appCode + " resourceID - " + resourceID);
		}
	} //end getServiceAccount

	private static final String PROVIDER_URL_PREFIX = "com.welvalia.ea.framework.security.";
	private String providerURL = null;

	private String getProviderURL() {
		if (this.providerURL == null) {
			this.providerURL = System.getProperty(PROVIDER_URL_PREFIX + "providerURL");
		} //end if
		if (this.providerURL == null) {
			this.providerURL = "iiop:///";
		} //end if
		return this.providerURL;
	} //end getProviderURL

	/**
	 * Nothing is cached here, so every public call pays for a JNDI lookup plus a create().
	 */
	private Security getSecurityService() throws Exception {
		Security security = null;
		Hashtable params = new Hashtable(1);

		params.put(Context.PROVIDER_URL, getProviderURL());

		SecurityHome securityHome = null;
		try {

			Object result = JNDIFactory.lookup("com/welvalia/ea/framework/security/service/SecurityHome", params);
			Class homeClass = Class.forName("com.welvalia.ea.framework.security.service.SecurityHome");
			securityHome = (SecurityHome) PortableRemoteObject.narrow(result, homeClass);

			security = securityHome.create();

		} catch (Exception e) {
			e.printStackTrace();
			// Only the message survives the rethrow, so the printed stack trace is the only record
			// of the original exception.
			throw new Exception(e.getMessage());
		}

		return security;

	}
	public Log getLogger() {
		return log;

	}
	private void log(String methodName, Exception e) {
		if (getLogger().isDebugEnabled())
			getLogger().debug("[RemoteTAMQueries]: [Security Error]@" + methodName);
		e.printStackTrace();
	}
} //end Class
