package com.welvalia.ea.framework.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.security.extensions.business.LocalTAMQueries;
import com.welvalia.ea.framework.security.extensions.business.RemoteTAMQueries;
import com.welvalia.ea.framework.security.extensions.business.TAMQueries;
import com.welvalia.ea.framework.security.extensions.business.TAMQueriesManager;
import com.welvalia.ea.framework.security.service.Security;
import com.welvalia.ea.framework.security.service.SecurityBean;
import com.welvalia.ea.framework.security.service.SecurityHome;

import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ejb.EJBContainer;

/**
 * A profile in remote mode asks the Security bean, deployed in the EJB container stand-in,
 * and gets the answers of a profile in local mode.
 */
public class RemoteSecurityTest {

	@BeforeClass
	public static void start() throws Exception {
		SecurityFixture.start();
		EJBContainer.deploy(UserProfileManager.SECURITY_EJB_JNDI_NAME, SecurityHome.class, Security.class, SecurityBean.class);
	}

	private static UserProfileImpl profile(String userID, String securityType) throws Exception {
		UserProfileImpl profile = new UserProfileImpl(userID);
		profile.setApplicationID(SecurityFixture.APP_ID);
		System.setProperty("com.welvalia.ea.framework.security", securityType);
		try {
			profile.preProcess(true);
		} finally {
			System.setProperty("com.welvalia.ea.framework.security", "local");
		}
		return profile;
	}

	@Test
	public void remoteAnswersAsLocal() throws Exception {
		UserProfileImpl remote = profile("jdoe", "remote");
		UserProfileImpl local = profile("jdoe", "local");
		assertTrue(remote.getDelegatedUserProfile() instanceof UserProfileRemoteImpl);

		assertEquals(Collections.singleton("Admin"), remote.getUserRoles().getRoleNames());
		assertEquals(local.getUserRoles().getRoleNames(), remote.getUserRoles().getRoleNames());
		assertTrue(remote.isUserInRole("Admin"));
		assertFalse(remote.isUserInRole("Agent"));

		assertEquals(Collections.singleton("/EAPrivileges/reports"), SecurityFixture.privilegeEntitlements(remote).getResourceNames());
		assertEquals(local.getUserPrivileges().getResourceNames(), remote.getUserPrivileges().getResourceNames());

		assertEquals(local.getUserGroups().getGroupNames(), remote.getUserGroups().getGroupNames());
		assertTrue(remote.getUserGroups().getGroupNames().contains("eaAdmins"));
		assertEquals("Doe", remote.getUserAttributeCollection().getUserAttribute("sn"));
		assertEquals(local.getUserAttributeCollection().getUserAttributes(Collections.singleton("sn")),
				remote.getUserAttributeCollection().getUserAttributes(new HashSet(Collections.singleton("sn"))));
	}

	/** The TAM queries of the security type given, or of none when it is null. */
	private static TAMQueries tamQueries(String securityType) {
		if (securityType == null) {
			System.clearProperty("com.welvalia.ea.framework.security");
		} else {
			System.setProperty("com.welvalia.ea.framework.security", securityType);
		}
		try {
			return TAMQueriesManager.getInstance().getTAMQueries();
		} finally {
			System.setProperty("com.welvalia.ea.framework.security", "local");
		}
	}

	/** The TAM queries of remote mode ask the bean too, once logged in. */
	@Test
	public void tamQueriesAskTheBean() throws Exception {
		TAMQueries queries = tamQueries("remote");
		assertTrue(queries instanceof RemoteTAMQueries);
		assertNull(queries.getUserRoles("jdoe"));
		queries.login("jdoe");
		assertEquals(Collections.singleton("Admin"), queries.getUserRoles("jdoe").getRoleNames());
		assertEquals(new LocalTAMQueries().getServiceAccount(SecurityFixture.APP_ID, "LDAP").getPassword(),
				queries.getServiceAccount(SecurityFixture.APP_ID, "LDAP").getPassword());
		queries.logout();
		assertNull(queries.getUserRoles("jdoe"));
	}

	/** Without a security type the TAM queries are the local ones, which answer nothing after logout. */
	@Test
	public void localTamQueriesForgetTheUserAtLogout() throws Exception {
		TAMQueries queries = tamQueries(null);
		assertTrue(queries instanceof LocalTAMQueries);
		queries.login("jdoe");
		assertEquals(Collections.singleton("Admin"), queries.getUserRoles("jdoe").getRoleNames());
		queries.logout();
		assertNull(queries.getUserRoles("jdoe"));
	}

	@Test
	public void userWithoutRolesIsRefusedRemotely() throws Exception {
		try {
			profile("bnobody", "remote").getUserRoles();
			fail("roles for a user without any");
		} catch (Exception expected) {
			assertEquals("Failed to retrieve user roles", expected.getMessage());
		}
	}
}
