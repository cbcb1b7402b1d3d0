package com.welvalia.ea.framework.security;

import com.tivoli.mts.PDAttrValue;
import com.tivoli.mts.PDAttrValues;
import com.tivoli.mts.PDAttrs;
import com.tivoli.mts.PDPrincipal;

import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;

/**
 * The Class PDUserSecurityProfileImpl. Implementation class which derives from
 * <code> AbstractUserSecurityProfileImpl </code> and uses the PDPrincipal held
 * as part of the Subject.
 */
public class PDUserSecurityProfileImpl extends AbstractUserSecurityProfileImpl {

	/**
	 * pdprincipal object.
	 */
	protected PDPrincipal thePDPrincipal = null;

	/**
	 * Sets the PD principal.
	 *
	 * @param newPDPrincipal
	 *            new value for the pdprincipal
	 */
	protected void setPDPrincipal(PDPrincipal newPDPrincipal) {
		thePDPrincipal = newPDPrincipal;
	}

	/**
	 * Gets the PD principal.
	 *
	 * @return PDPrincipal
	 * @throws SecurityException
	 *             Invalid subject or UnAuthorized User
	 */
	protected PDPrincipal getPDPrincipal() throws SecurityException {

		// The first PDPrincipal found in the Subject is cached here, so later calls never re-read
		// the Subject even if its principals change.
		if (thePDPrincipal != null) {
			return thePDPrincipal;
		} else if (thePDPrincipal == null) {
			Subject subject = getSubject();

			// A null Subject, an empty principal set and a Subject with no PDPrincipal all end in
			// the same "UnAuthorized User" exception.
			if (subject == null) {
				throw new SecurityException("UnAuthorized User");
			}

			Set principals = subject.getPrincipals();

			if (principals.isEmpty()) {
				throw new SecurityException("UnAuthorized User");
			}

			Iterator iterator = principals.iterator();
			Object principalObj;

			while (iterator.hasNext()) {
				principalObj = iterator.next();

				if (principalObj instanceof PDPrincipal) {
					setPDPrincipal((PDPrincipal) principalObj);

					return (PDPrincipal) principalObj;
				}
			}
			throw new SecurityException("UnAuthorized User");
		}
		return null;

	}

	/**
	 * Gets the UserID.
	 *
	 * @return String
	 */
	public String getUserID() {
		return userID;
	}

	/**
	 * Gets the User entitlements.
	 *
	 * @param resources
	 *            the resources
	 * @param actions
	 *            the actions
	 *
	 * @return Entitlement
	 *
	 * @throws SecurityException
	 *             the security exception when unable to get entitlements
	 */
	public Entitlement getUserEntitlements(ResourceCollection resources, ActionCollection actions)
			throws SecurityException {

		// Any failure, including a missing principal or a null argument, is rethrown as a
		// SecurityException carrying only the message; the stack trace is printed only in debug
		// mode.
		try {
			PDPrincipal pdPrincipal = getPDPrincipal();
			String actionString = actions.toActionsString();

			PDAttrs attrsIn = new PDAttrs(false);
			PDAttrs attrsOut = new PDAttrs(false);
			String resourceName = null;
			PDAttrValues results = null;
			String authResource = null;
			Entitlement entitlement = null;
			ResourceCollection authResourceCollection = null;
			Collection resultCollection = null;
			authResourceCollection = new GlicResourceCollection();

			Set resourceSet = resources.getResourceNames();
			Iterator resourceIterator = resourceSet.iterator();

			while (resourceIterator.hasNext()) {
				resourceName = (String) resourceIterator.next();
				if (config.isDebug()) {
					System.out.println("Entitlement Request: Resource Name:" + resourceName);
				}
				// Every resource name is added as another value of the same attribute, so one
				// entitlement call covers all requested resources.
				attrsIn.add("azn_ent_svc_pd_pobj_path", resourceName);
			}

			if (config.isDebug()) {
				System.out.println("Entitlement Request: Action String:" + actionString);
			}

			// All requested actions go as a single string built by the ActionCollection.
			attrsIn.add("azn_ent_svc_pd_pobj_reqd_ops", actionString);

			attrsOut = pdPrincipal.getEntitlements("azn_ent_svc_pd_pobj", attrsIn);

			resultCollection = attrsOut.getValues("azn_ent_svc_pd_pobj_matches");

			// Callers must handle a null result: it is returned both when the matches attribute is
			// absent and when it holds no values.
			if (resultCollection == null) {
				return entitlement;
			}

			results = new PDAttrValues(resultCollection);

			if (results != null && !results.isEmpty()) {
				PDAttrValue attrValue = null;

				// Each matched object path is added by its string form; the entitlement pairs
				// these paths with the requested actions, not with the actions actually granted.
				for (Iterator iter = results.iterator(); iter.hasNext();) {
					attrValue = (PDAttrValue) iter.next();
					authResource = attrValue.getValue().toString();
					authResourceCollection.addResource(authResource);
				}

				// Create entitlement object
				entitlement = new GlicEntitlement(authResourceCollection, actions);
				return entitlement;
			}
			return entitlement;
		} catch (Exception e) {
			if (config.isDebug()) {
				e.printStackTrace();
			}
			throw new SecurityException(e.getMessage());
		}

	}

	/**
	 * Gets the User Roles.
	 *
	 * @return RoleCollection
	 *
	 * @throws SecurityException
	 *             when unable to get roles
	 */
	public RoleCollection getUserRoles() throws SecurityException {

		// Use the results of an earlier call if one exists, otherwise, we
		// get the roles.
		if (this.roles != null)
			return roles;

		// Only a successful lookup is cached in roles; a failure is not stored, so the next call
		// queries again.
		try {
			ResourceCollection resourceCollection = new GlicResourceCollection();
			ActionCollection actionCollection = new GlicActionCollection();
			Entitlement roleEntitlement = null;
			RoleCollection roleCollection = null;

			resourceCollection.addResource(config.getProperty("am-web-app-role-base"));
			actionCollection.addActionString(config.getProperty("am-web-app-default-permission"));
			roleEntitlement = getUserEntitlements(resourceCollection, actionCollection);

			// Unlike getUserPrivileges, no matching entitlement is treated as an error here.
			if (roleEntitlement == null) {
				throw new SecurityException("No Roles defined for the user");
			}
			roleCollection = new GlicRoleCollection();

			Set roleSet = roleEntitlement.getResourceNames();
			Iterator roleIterator = roleSet.iterator();
			while (roleIterator.hasNext()) {
				String roleName = (String) (roleIterator.next());
				if (config.isDebug()) {
					System.out.println("Role Name:" + roleName);
				}

				// The role name is the third "/"-separated segment of the resource path
				StringTokenizer tokenizer = new StringTokenizer(roleName, "/");

				// StringTokenizer drops empty segments, so a leading or doubled "/" does not shift
				// the count. A path with fewer segments than DEFAULT_ROLE_TREE_DEPTH adds no role.
				int iCount = 0;
				while (tokenizer.hasMoreTokens()) {
					iCount++;
					String token = tokenizer.nextToken();
					if (config.isDebug()) {
						System.out.println("Token:" + token);
					}
					if (iCount == Constants.DEFAULT_ROLE_TREE_DEPTH) {
						String simpleRoleName = token;
						if (config.isDebug()) {
							System.out.println("Role Token:" + simpleRoleName);
						}
						roleCollection.addRole(new GlicRole(simpleRoleName));
						simpleRoleName = null;
						// The break takes at most one role from each path; deeper segments are
						// ignored.
						iCount = 0;
						break;
					}
				}
				roleName = null;
			}

			this.roles = roleCollection;
			return roleCollection;
		} catch (Exception e) {
			throw new SecurityException(e.getMessage());
		}

	}

	/**
	 * Gets the User Privileges.
	 *
	 * @return Entitlement
	 * @throws SecurityException
	 *             when unable to get default privileges
	 */
	public Entitlement getUserPrivileges() throws SecurityException {
		// Returns null when nothing matches, unlike getUserRoles, which throws.
		ResourceCollection resourceCollection = new GlicResourceCollection();
		resourceCollection.addResource(config.getProperty("am-default-privilege-base"));

		ActionCollection actionCollection = new GlicActionCollection();
		// This uses addAction, while getUserRoles passes its configured permission to
		// addActionString.
		actionCollection.addAction(config.getProperty("am-default-privilege-permission"));

		return getUserEntitlements(resourceCollection, actionCollection);
	}

	/**
	 * Gets the User LDAP Groups.
	 *
	 * @return GroupCollection
	 *
	 * @throws SecurityException
	 *             UnAuthorized User
	 */
	public GroupCollection getGroups() throws SecurityException {
		// The attribute collection is dereferenced without a null check.
		return getUserAttributeCollection().getGroups();
	}

	/**
	 * Check permission.
	 *
	 * @param permission
	 *            User Permission
	 *
	 * @throws SecurityException
	 *             UnAuthorized User
	 */
	public void checkPermission(ResourcePermission permission) throws SecurityException {
		// A null permission is denied with the same exception as a refused one, rather than
		// failing with a NullPointerException.
		if (permission == null || !implies(permission)) {
			throw new SecurityException("UnAuthorized User");
		}
	}

	/**
	 * Implies user permission or not.
	 *
	 * @param permission
	 *            the permission
	 *
	 * @return true, if successful
	 */
	public boolean implies(final ResourcePermission permission) {
		// The permission is checked against the Subject in the current access-control context,
		// so it is evaluated as this profile's user.
		Boolean granted = (Boolean) Subject.doAsPrivileged(getSubject(), new PrivilegedAction() {
			public Object run() {
				return Boolean.valueOf(permission.implies(permission));
			}
		}, null);
		return granted.booleanValue();
	}
}
