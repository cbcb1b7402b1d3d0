/*
 * Tests how user profiles are built and queried in three ways: from request headers through
 * UserProfileFactory, from a locally loaded user through UserProfileImpl, and through a
 * WebSecurityContext login. All tests share the directory that SecurityFixture starts once before
 * any test runs, and each local profile is tied to SecurityFixture.APP_ID. One test redirects
 * group lookup with system properties and clears them in a finally block, so the other tests see
 * the defaults.
 */
package com.welvalia.ea.framework.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GlicGroup;
import com.welvalia.ea.framework.security.ResourcePermission;
import com.welvalia.ea.framework.security.UserSecurityProfile;
import com.welvalia.ea.framework.security.WebCallbackHandler;
import com.welvalia.ea.framework.security.WebSecurityContext;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;

public class UserProfileTest {

	/**
	 * Runs once per class, so every test reads the same directory data.
	 */
	@BeforeClass
	public static void startDirectory() throws Exception {
		SecurityFixture.start();
	}

	/**
	 * Each locally built profile gets the fixture's application ID before any role, privilege or
	 * group lookup runs on it.
	 */
	private static UserProfileImpl profile(String userID) {
		UserProfileImpl profile = new UserProfileImpl(userID);
		profile.setApplicationID(SecurityFixture.APP_ID);
		return profile;
	}

	/** The WebSEAL headers of a request make the profile. */
	@Test
	public void webProfileComesFromTheHeaders() throws Exception {
		// The iv-groups value is a quoted, comma-separated list; the asserts below expect eaAdmins
		// among the profile's groups and eaUsers among the attribute collection's groups.
		final Map headers = new HashMap();
		headers.put("iv-user", "jdoe");
		headers.put("iv-groups", "\"eaUsers\",\"eaAdmins\"");
		headers.put("pd_portal", "/WebAppServer/deployedResources/Admin/EAApp");
		// The dynamic proxy stands in for a servlet request: only getHeader and getHeaderNames
		// answer from the map, and any other request method the factory calls sees null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getHeader")) {
							return headers.get(args[0]);
						}
						if (method.getName().equals("getHeaderNames")) {
							return Collections.enumeration(headers.keySet());
						}
						return null;
					}
				});

		UserProfile profile = new UserProfileFactory().createInstance(SecurityFixture.APP_ID, request);

		assertEquals("jdoe", profile.getUserID());
		assertTrue(profile.getUserGroups().contains(new GlicGroup("eaAdmins")));
		assertEquals("jdoe", profile.getUserAttributeCollection().getUserAttribute("iv-user"));
		assertTrue(profile.getUserAttributeCollection().getGroups().contains(new GlicGroup("eaUsers")));
		// The Admin role here comes from a profile built from headers, with no local login.
		assertTrue(profile.isUserInRole("Admin"));
	}

	/** Roles, entitlements, privileges, attributes and groups of a locally logged-in user, also with groups read without cn. */
	@Test
	public void localProfileAnswersFromAccessManagerAndDirectory() throws Exception {
		UserProfileImpl profile = profile("jdoe");

		assertEquals(Collections.singleton("Admin"), profile.getUserRoles().getRoleNames());
		assertTrue(profile.isUserInRole("Admin"));
		assertFalse(profile.isUserInRole("Agent"));

		Entitlement entitlement = SecurityFixture.privilegeEntitlements(profile);
		assertEquals(Collections.singleton("/EAPrivileges/reports"), entitlement.getResourceNames());
		assertEquals(Collections.singleton("/EAPrivileges/reports"), profile.getUserPrivileges().getResourceNames());

		assertEquals("jdoe@welvalia.com", profile.getUserAttributeCollection().getUserAttribute("ldap-attribute-email-id"));
		assertEquals("Doe", profile.getUserAttributeCollection().getUserAttribute("sn"));
		assertTrue(profile.getUserGroups().contains(new GlicGroup("eaAdmins")));
		assertFalse(profile.getUserGroups().contains(new GlicGroup("eaAgents")));

		// These two properties make group names come from the description attribute instead of cn,
		// so the same group shows up as "eaAdmins group"; a fresh profile is built so that its
		// groups are read under the new settings.
		System.setProperty("ldap-group-attribute-list", "description");
		System.setProperty("ldap-attribute-group-name", "description");
		try {
			assertTrue(profile("jdoe").getUserGroups().contains(new GlicGroup("eaAdmins group")));
		} finally {
			System.clearProperty("ldap-group-attribute-list");
			System.clearProperty("ldap-attribute-group-name");
		}
	}

	/** A permission is decided as the profile's own user. */
	@Test
	public void permissionIsCheckedForTheProfilesUser() throws Exception {
		WebSecurityContext context = new WebSecurityContext(new WebCallbackHandler("jdoe"));
		context.login();
		UserSecurityProfile securityProfile = context.getUserSecurityProfile();
		assertEquals("jdoe", securityProfile.getUserID());

		// checkPermission returns normally for a granted resource and throws SecurityException
		// otherwise, while implies answers the same question as a boolean.
		securityProfile.checkPermission(new ResourcePermission("/EAPrivileges/reports", "x"));
		assertFalse(securityProfile.implies(new ResourcePermission("/EAPrivileges/payroll", "x")));
		try {
			securityProfile.checkPermission(new ResourcePermission("/EAPrivileges/payroll", "x"));
			fail("permission granted on an object without a grant");
		} catch (SecurityException expected) {
		}

		// asmith, logged in separately, is refused the resource that jdoe holds, so the decision
		// follows each profile's own user.
		WebSecurityContext other = new WebSecurityContext(new WebCallbackHandler("asmith"));
		other.login();
		assertFalse(other.getUserSecurityProfile().implies(new ResourcePermission("/EAPrivileges/reports", "x")));
		// After logout the context holds no profile at all.
		context.logout();
		assertNull(context.getUserSecurityProfile());
	}

	@Test
	public void unknownUserIsRefusedAtLogin() throws Exception {
		UserProfileImpl ghost = profile("ghost");
		// Two passes check that a refused login is not remembered: the second call on the same
		// profile must fail with the same message.
		for (int i = 0; i < 2; i++) {
			try {
				ghost.getUserRoles();
				fail("unknown user logged in");
			} catch (Exception expected) {
				assertEquals("Unknown user: ghost", expected.getMessage());
			}
		}
	}

	@Test
	public void userWithoutRolesIsRefused() throws Exception {
		try {
			// bnobody gets a different message from the unknown user, so the no-roles case is
			// reported on its own.
			profile("bnobody").getUserRoles();
			fail("roles for a user without any");
		} catch (Exception expected) {
			assertEquals("No Roles defined for the user", expected.getMessage());
		}
	}
}
