package com.welvalia.ea.framework.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelation;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelationQuery;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelations;
import com.welvalia.ea.framework.security.extensions.business.UserNode;
import com.welvalia.ea.framework.security.extensions.business.UserNodes;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** Directory questions asked through a profile's user context. */
public class DirectoryQueriesTest {

	private static UserContext context;

	@BeforeClass
	public static void startDirectory() throws Exception {
		SecurityFixture.start();
		UserProfileImpl profile = new UserProfileImpl("jdoe");
		profile.setApplicationID(SecurityFixture.APP_ID);
		context = profile.getContext();
	}

	private static Set ids(UserNodes nodes) {
		Set ids = new HashSet();
		for (ListIterator it = nodes.listIterator(); it.hasNext();) {
			ids.add(((UserNode) it.next()).getUserID());
		}
		return ids;
	}

	@Test
	public void usersOfGroups() throws Exception {
		assertEquals(new HashSet(Arrays.asList(new String[] { "jdoe", "asmith", "bnobody" })), ids(context.getUsers("eaUsers")));
		assertEquals(new HashSet(Arrays.asList(new String[] { "jdoe", "asmith" })),
				ids(context.getCommonUsers(Arrays.asList(new String[] { "eaUsers", "eaAdmins" }))));
		assertEquals(new HashSet(Arrays.asList(new String[] { "asmith", "bnobody" })),
				ids(context.getUsers(Arrays.asList(new String[] { "asmith", "uid=bnobody,ou=people,o=welvalia", "nobody" }))));
		ListIterator desk = context.getUsers("eaDesk").listIterator();
		assertEquals("asmith", ((UserNode) desk.next()).getUserID());
		assertFalse("a member without a user id is listed", desk.hasNext());
		assertEquals(1, ids(context.getUsers(Arrays.asList(new String[] { "objectClass=inetOrgPerson" }))).size());
		UserNode anna = (UserNode) context.getUsers(Arrays.asList(new String[] { "asmith" })).listIterator().next();
		assertEquals("Anna", anna.getAttribute("givenName"));
		assertEquals("asmith", context.findUser("P200"));
		try {
			context.findUser("P999");
			fail("found a user for an unknown producer code");
		} catch (Exception expected) {
			assertEquals("No user found with AgencyProducerCode = P999", expected.getMessage());
		}
	}

	@Test
	public void groupsByTypeAttributesAndNames() throws Exception {
		assertEquals(new HashSet(Arrays.asList(new String[] { "eaAdmins" })), context.getGroups("Role").getGroupNames());
		Map pairs = new HashMap();
		pairs.put("businessCategory", "DataRule");
		assertEquals(new HashSet(Arrays.asList(new String[] { "eaAgents" })), context.getGroups(pairs).getGroupNames());
		assertEquals(new HashSet(Arrays.asList(new String[] { "eaUsers" })), context.getGroups("cn", "eaU*s").getGroupNames());
		GroupCollection byName = context.getGroups(Arrays.asList(new String[] { "cn=eaUsers,ou=groups,o=welvalia", "eaAgents", "missing" }));
		assertEquals(new HashSet(Arrays.asList(new String[] { "eaUsers", "eaAgents" })), byName.getGroupNames());
	}

	@Test
	public void businessRelations() throws Exception {
		assertEquals(new HashSet(Arrays.asList(new String[] { "asmith" })), ids(context.getAssociatedUsers("jdoe", "Agent")));
		assertEquals(null, context.getAssociatedUsers("jdoe", "Auditor"));
		assertEquals(new HashSet(Arrays.asList(new String[] { "eaAgents" })), context.getRelatedGroups("jdoe", "Agency", "").getGroupNames());

		BusinessRelationQuery query = new BusinessRelationQuery();
		query.setParameter(BusinessRelationQuery.BR_SOURCE_USER_ID, "jdoe");
		query.setParameter(BusinessRelationQuery.BR_ASSOCIATION_TYPE, "Agency");
		BusinessRelations relations = context.findBusinessRelations(query);
		assertTrue(relations.contains("br1"));
		BusinessRelation relation = (BusinessRelation) relations.listIterator().next();
		assertEquals("Manager", relation.getAssociationSourceRole());
		assertEquals(new HashSet(Arrays.asList(new String[] { "asmith" })), ids(relation.getTargetUsers(context)));

		query.setParameter(BusinessRelationQuery.BR_SOURCE_USER_ID, "asmith");
		assertFalse(context.findBusinessRelations(query).listIterator().hasNext());
	}

	@Test
	public void serviceAccountOfTheApplication() throws Exception {
		ServiceAccountValueBean account = context.getServiceAccount(SecurityFixture.APP_ID, "LDAP");
		assertEquals("LDAP_EAApp_ID", account.getTamKey());
		assertEquals("uid=easervice,ou=apps,o=welvalia", account.getUserID());
	}
}
