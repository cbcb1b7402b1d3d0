package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.AbstractSecurityContext;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.WebCallbackHandler;
import com.welvalia.ea.framework.security.WebSecurityContext;
import com.welvalia.ea.framework.security.service.account.ServiceAccountService;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class should be used when clients wish to use the TAM reseident in the Websphere Local JVM.
 */
public class LocalTAMQueries
	implements TAMQueries {

	// holds reference to the JAAS Web subject securitycontext
	private AbstractSecurityContext context = null;

	protected transient Log log = LogFactory.getLog(LocalTAMQueries.class.getName());

	/**
	 * Get Roles currently assiged to logged on User.
	 * @param String userID
	 * @return RoleCollection
	 * @throws Exception thrown for blog errors while getting roles.
	 */
	public RoleCollection getUserRoles(String userID) throws Exception {
		RoleCollection roleCollection = null;

		try {

			// Before login has set the context, queries return null or false rather than throwing.
			if (context == null) {
				return null;
			} //end if

			roleCollection = context.getUserSecurityProfile().getUserRoles();

		} catch (Exception e) {
			// The cause is only printed to stderr. The thrown exception carries a generic message
			// and no chained cause.
			this.log("getRoles", e);
			throw new Exception("Failed to retrieve user roles");
		} //end try/catch
		return roleCollection;

	} //end getUserRoles

	/**
	 * Get Entitlements for User.
	 * @param String userID
	 * @param ResourceCollection list of resources to check
	 * @param ActionCollection list of actions
	 * @return Entitlement of access privileges for user
	 * @throws Exception thrown for blog errors while getting entitlements.
	 */
	public Entitlement getUserEntitlements(
		String userID,
		ResourceCollection resourceCollection,
		ActionCollection actionCollection)
		throws Exception {

		Entitlement entitlement = null;

		try {

			if (context == null) {
				return null;
			} //end if

			entitlement =
				context.getUserSecurityProfile().getUserEntitlements(resourceCollection, actionCollection);

		} catch (Exception e) {
			this.log("getUserEntitlements", e);
			throw new Exception("Failed to retrieve user entitlements");
		} //end try/catch
		return entitlement;

	} //end getUserEntitlements

	/**
	 * Check whether logged on User has a particular role.
	 * @param String userID
	 * @param Role role to check
	 * @return boolean indicating whether the user is in role
	 * @throws Exception thrown for blog errors while validating role.
	 */

	public boolean isUserInRole(String userID, Role pRole) throws Exception {
		boolean isInRole = false;

		try {

			if (context == null) {
				return false;
			} //end if

			isInRole = context.getUserSecurityProfile().isUserInRole(pRole);

		} catch (Exception e) {
			this.log("isUserInRole", e);
			throw new Exception("Failed to validate role");
		} //end try/catch
		return isInRole;

	} //end isUserInRole

	/**
	 * Get the privileges of the logged on User.
	 * @param String userID
	 * @return Entitlement list of entitlements for the actions 
	 * @throws Exception thrown for blog errors while getting privileges.
	 */
	public Entitlement getUserPrivileges(String userID) throws Exception {
		Entitlement entitlement = null;

		try {

			if (context == null) {
				return null;
			} //end if

			entitlement = context.getUserSecurityProfile().getUserPrivileges();

		} catch (Exception e) {
			this.log("getUserPrivileges", e);
			throw new Exception("Failed to get user privileges.");
		} //end try/catch
		return entitlement;

	} //end getUserPrivileges

	public void login(String userID) throws Exception {
		// The new context is kept in a local variable and stored in the field only after
		// context.login() succeeds, so a failed login keeps the previous context.
		AbstractSecurityContext context = null;
		try {

			WebCallbackHandler callBackHandler = null;
			callBackHandler = new WebCallbackHandler(userID);
			context = new WebSecurityContext(callBackHandler);
			context.login();

			if (getLogger().isDebugEnabled())
				getLogger().debug("[LocalTAMQueries]: method :login : Application LOGIN done for app ID: " + userID);

			this.context = context;
			return;
		} catch (Exception e) {
			this.log("login", e);
			throw new Exception("Login failed for - " + userID);
		} //end try/catch		
	} //end login

	public void logout() throws Exception {

		if (context == null) {
			return;
		} //end if

		try {
			context.logout();
			context = null;
			return;
		} catch (Exception e) {
			this.log("logout", e);
			throw new Exception("logout failed");
		} //end try/catch		
	} //end logout

	public ServiceAccountValueBean getServiceAccount(String appCode, String resourceID) throws Exception {
		try {
			// The account is looked up locally through ServiceAccountService and does not depend
			// on the login state.
			return ServiceAccountService.getAccount(appCode, resourceID);
		} catch (Exception e) {
			this.log("getServiceAccount", e);
			throw new Exception(
				"Failed to retrieve service account for : appID - " + appCode + " resourceID - " + resourceID);
		}
	} //end getServiceAccount

	/**
	 * The security context of the logged-in user, or null before login.
	 */
	public AbstractSecurityContext getContext() {
		return context;
	}

	public Log getLogger() {
		return log;

	}

	private void log(String methodName, Exception e) {
		if (getLogger().isDebugEnabled())
			getLogger().debug("[LocalTAMQueries]: [Security Error]@" + methodName);
		// The stack trace is always printed, while the method-name message appears only at debug
		// level.
		e.printStackTrace();
	}
} //end Class
