package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.GlicGroupCollection;
import com.welvalia.ea.framework.security.Group;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.extensions.ldap.BusinessRelationQueries;
import com.welvalia.ea.framework.security.extensions.ldap.GroupQueries;
import com.welvalia.ea.framework.security.extensions.ldap.UserQueries;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class executes LDAP Queries towards the LDAP server specified in property file
 * 
 */
public class LDAPQueries {

	protected static transient Log log = LogFactory
			.getLog(LDAPQueries.class.getName());;

	private static final String LDAP_URL = "com.welvalia.ea.framework.security.ldapURL";

	private String appID = null;

	private String resourceID = null;

	private TAMQueries tamQueries = null;

	private ServiceAccountValueBean serviceAccount = null;

	/**
	 * A single shared instance is created on the first call, so the appID passed on later calls is
	 * ignored.
	 */
	private static LDAPQueries self = null;

	private LDAPQueries() {
	}

	private LDAPQueries(String appID) {
		this.appID = appID;
		this.resourceID = SecurityProperties.getProperty("resource.ldap");
	}
	/**
	 * The null check is not synchronized, so two threads arriving at once may each build an
	 * instance and one of them is kept.
	 */
	public static LDAPQueries getInstance(String appID) {
		if(self== null) {
		    self = new LDAPQueries(appID);	
		  }
		return self;
	}
	/**
	 * This method returns all users within the specified group name
	 * 
	 * @param groupName
	 *            the name of the group in LDAP
	 * @return UserNodes containing UserNode(s)
	 * @exception Exception
	 *                thrown for error in retrieving users
	 */
	public UserNodes getUsers(String groupName) throws Exception {
		DirContext context = null;
		try {
			context = new InitialDirContext(getLdapEnvelope());
			SearchControls controls = new SearchControls();
			controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// The count limit of 1 applies to both the group search and every member lookup below,
			// so each returns at most one entry.
			controls.setCountLimit(1);
			controls.setTimeLimit(Integer.parseInt(SecurityProperties
					.getProperty("search.time.limit")));
			String userIdAttr = SecurityProperties
					.getProperty("glic.user.uid");
			String uid = null;
			SearchResult result = null;
			List params = new ArrayList();
			params.add(escapeFilterValue(groupName));
			String groupSearchFilter = SecurityProperties.getProperty(
					"search.group.filter", params);
			NamingEnumeration results = context.search(SecurityProperties
					.getProperty("search.group.base"), groupSearchFilter,
					controls);
			UserNodes userNodes = new UserNodes();
			if (results.hasMore()) {
				result = (SearchResult) results.next();
				Attributes groupAttributes = result.getAttributes();
				Attribute memberAttr = groupAttributes.get(SecurityProperties
						.getProperty("group.member"));
				if (memberAttr != null) {
					NamingEnumeration members = memberAttr.getAll();
					Attributes userAttributes = null;
					UserNode userNode = null;
					NamingEnumeration memberResults = null;
					SearchResult memberResult = null;
					String filter = null;

					while (members.hasMore()) {
						uid = (String) members.next();

						// the first RDN of the member DN is used as the user search filter
						int index = uid.indexOf(",");

						if (index != -1) {
							filter = uid.substring(0, index);
						} else {
							filter = uid;
						}

						memberResults = context.search(SecurityProperties
								.getProperty("search.user.base"), filter,
								controls);

						// Members whose lookup finds no entry are skipped without error.
						if (memberResults.hasMore()) {
							memberResult = (SearchResult) memberResults.next();
							userAttributes = memberResult.getAttributes();

							if (userAttributes != null
									&& userAttributes.get(userIdAttr) != null) {

								userNode = new UserNode((String) userAttributes
										.get(userIdAttr).get());
								userNode.setAttributes(userAttributes);
								userNodes.addUserNode(userNode);
							}
						}
					}
				}
			}

			// Every exit path closes the context: this line on success and the catch block on
			// failure, which rethrows the original exception unchanged.
			context.close();
			return userNodes;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}

	/**
	 * This Method constructs Environent to get the context
	 * 
	 * @return Hashtable of Environment values
	 * @exception Exception
	 *                thrown when the LDAP URL is not set or the service
	 *                account cannot be retrieved
	 */
	private Hashtable getLdapEnvelope() throws Exception {
		TAMQueries tamQueries = null;
		Hashtable ldapenv = new Hashtable();

		ldapenv.put(Context.INITIAL_CONTEXT_FACTORY, SecurityProperties
				.getProperty("context.factory"));

		// The URL comes from a JVM system property, not the security property file, and is read
		// again on every call.
		String ldapURL = System.getProperty(LDAP_URL);
		if (ldapURL == null) {
			throw new Exception(
					"Ldap URL is not specified. Update System property  " + LDAP_URL + " with the URL "
									);
		}

		ldapenv.put(Context.PROVIDER_URL, ldapURL);

		tamQueries = getTAMQueries();

		// The service account is fetched once and cached on the shared instance. Later envelopes
		// reuse the same credentials until the process restarts.
		if (serviceAccount == null) {
			serviceAccount = tamQueries.getServiceAccount(appID, resourceID);
		}

		ldapenv.put(Context.SECURITY_PRINCIPAL, serviceAccount.getUserID());
		ldapenv.put(Context.SECURITY_CREDENTIALS, serviceAccount.getPassword());

		return ldapenv;
	}

	private TAMQueries getTAMQueries() {
		if (tamQueries == null) {
			tamQueries = TAMQueriesManager.getInstance().getTAMQueries();
			return tamQueries;
		} else {
			return tamQueries;
		}
	}

	/**
	 * This method returns all groups of a given group type
	 * 
	 * @param groupType
	 *            the Type which the members of the array of groups should
	 *            match. The groups should be one of the following three values:
	 *            DataRule|Group|Role
	 * @return GroupCollection containing the groups of the given type
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public GroupCollection getGroups(String groupType) throws Exception {
		// The group type code property supplies the attribute name and groupType is its value. The
		// call goes through the Map overload, so the value is escaped.
		return getGroups(SecurityProperties.getProperty("group.groupTypeCode"),
				groupType);
	}

	/**
	 * This method returns the common UserNode(s) in the list of groupNames
	 * 
	 * @param groupNames
	 *            List of the groups in which the UserNodes are to be present
	 * @return UserNodes containing the common UserNode(s)
	 * @exception Exception
	 *                thrown for error while retrieving
	 */

	public UserNodes getCommonUsers(List groupNames) throws Exception {
		String query = null;
		UserNodes userNodes = null;
		UserNode userNode = null;
		Group group = null;
		GroupCollection groups = null;
		ListIterator groupNameIterator = null;
		ListIterator commonIterator = null;
		ListIterator iterator = null;
		List params = null;
		List groupUsers = null;
		List commonUsers = null;
		String userId = null;
		int counter = 0;
		DirContext context = null;
		try {

			// With a single group, the work is delegated to getUsers(String), which builds member
			// nodes by first RDN rather than through UserQueries.
			if (groupNames.size() == 1) {
				return getUsers((String) groupNames.get(0));
			}

			context = new InitialDirContext(getLdapEnvelope());
			GroupQueries groupQueries = new GroupQueries(context);

			// first look for common users in all groups specified
			groupNameIterator = groupNames.listIterator();

			params = new ArrayList();
			while (groupNameIterator.hasNext()) {
				params.add(escapeFilterValue((String) groupNameIterator.next()));
				group = groupQueries.getGroup(SecurityProperties.getProperty(
						"search.group.filter", params));
				params.clear();

				groupUsers = group.getUniqueMembers();
				// The first group's member list becomes the working set and is pruned in place, so
				// that list object itself is modified.
				if (commonUsers == null) {
					commonUsers = groupUsers;
					continue;
				}

				commonIterator = commonUsers.listIterator();

				// Only ids present in every group survive this loop. An id is dropped as soon as
				// one group lacks it, and a removed id is never added back.
				while (commonIterator.hasNext()) {
					userId = (String) commonIterator.next();
					if (!groupUsers.contains(userId)) {
						commonIterator.remove();
					}
				}
			}

			commonIterator = commonUsers.listIterator();
			UserQueries userQueries = new UserQueries(context);
			userNodes = new UserNodes();

			// params is reused as the single-element argument list and is cleared after each
			// substitution, so every query receives exactly one value.
			params.clear();
			while (commonIterator.hasNext()) {
				params
						.add(UserQueries.getUserFilter((String) commonIterator
								.next()));
				userNode = userQueries.getUser(SecurityProperties.getProperty(
						"search.user.generic", params));
				params.clear();
				userNodes.addUserNode(userNode);
			}

			context.close();
			return userNodes;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}

	/**
	 * This method returns associated UserNodes for the user identified by
	 * userId with the groupName role
	 * 
	 * @param userId
	 *            The id that identifies the user
	 * @param groupName
	 *            The role identifying this role in the associated relationship
	 * @return UserNodes of the associated users, or null if no relation is found
	 * @exception Exception
	 *                thrown for LDAP errors
	 */

	public UserNodes getAssociatedUsers(String userId, String groupName)
			throws Exception {
		DirContext context = null;
		String query = null;
		GroupCollection groups = null;
		UserNodes userNodes = null;
		UserNode userNode = null;
		BusinessRelation br = null;
		BusinessRelations brs = null;
		ListIterator iterator = null;
		try {
			List params = new ArrayList();
			params.add(UserQueries.getFullUserDN(userId));
			params.add(escapeFilterValue(groupName));
			query = SecurityProperties.getProperty("search.br.user.to.role",
					params);

			context = new InitialDirContext(getLdapEnvelope());
			BusinessRelationQueries brQueries = new BusinessRelationQueries(
					context);
			brs = brQueries.getBusinessRelations(query);
			// A null result and an empty result both give null to the caller, never an empty
			// UserNodes.
			if(brs == null) {
				context.close();
				return null;
			} else {
				iterator = brs.listIterator();	
			}
			
			// Only the first business relation is used. Any further matches are ignored.
			if(iterator.hasNext()) {
				br = (BusinessRelation) iterator.next();
			} else {
				context.close();
				return null;
			}
			List userDNs = br.getTargetUserDNs();
			userNodes = new UserNodes();
			UserQueries userQueries = new UserQueries(context);
			if (userDNs != null) {
				iterator = userDNs.listIterator();
				while (iterator.hasNext()) {
					userNode = userQueries.getUser((String) iterator.next());
					userNodes.addUserNode(userNode);
				}
			} // end if(userDNs!=null)
			context.close();
			return userNodes;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}

	/**
	 * This method returns Groups based on filter attributes. filter
	 * attributes is a map of key-value pairs. e.g. {(DataRule, Agent)
	 * (Partnership, Expert) (ApplicationSystem, OSR)}*
	 * 
	 * @param Map
	 *            key-value pairs
	 * @return GroupCollection containg Groups
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public GroupCollection getGroups(Map attributeNameValuePairs)
			throws Exception {
		GroupCollection groups = null;
		DirContext context = null;
		try {
			StringBuffer query = new StringBuffer();
			String finalQuery = null;
			String key = null;
			String value = null;
			Set keys = attributeNameValuePairs.keySet();
			Iterator iterator = keys.iterator();
			while (iterator.hasNext()) {
				key = (String) iterator.next();
				// A null value reaches the filter as the text "null", because escapeFilterValue
				// returns null and StringBuffer appends it as "null".
				value = (String) attributeNameValuePairs.get(key);
				// Attribute names are rejected if they contain filter syntax, and values are
				// escaped. Each pair becomes "(name=value)". The pairs are concatenated in HashMap
				// order and wrapped by the search.group.generic template.
				query.append("(").append(checkAttributeName(key)).append("=")
						.append(escapeFilterValue(value)).append(")");
			}
			List params = new ArrayList();
			params.add(query.toString());

			finalQuery = SecurityProperties.getProperty("search.group.generic",
					params);

			context = new InitialDirContext(getLdapEnvelope());
			GroupQueries groupQueries = new GroupQueries(context);
			groups = groupQueries.getGroups(finalQuery);
			context.close();
			return groups;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}

	}

	/**
	 * This method returns the UserNodes for the given user ids
	 * 
	 * @param userIDs
	 *            List of user ids
	 * @return UserNodes containing the UserNode(s)
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public UserNodes getUsers(List userIDs) throws Exception {
		DirContext context = null;
		UserNodes userNodes = null;
		UserQueries userQueries = null;
		try {
			context = new InitialDirContext(getLdapEnvelope());
			userQueries = new UserQueries(context);
			userNodes = userQueries.getUsers(userIDs);
			context.close();
			return userNodes;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}

	/**
	 * This method returns the Groups for the given group DNs
	 * 
	 * @param groupDNs
	 *            List of group DNs
	 * @return GroupCollection containing the Groups
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public GroupCollection getGroups(List groupDNs) throws Exception {
		DirContext context = null;
		GroupCollection groupCollection = null;
		GroupQueries groupQueries = null;
		try {
			context = new InitialDirContext(getLdapEnvelope());
			groupQueries = new GroupQueries(context);
			groupCollection = groupQueries.getGroups(groupDNs);
			context.close();
			return groupCollection;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}

	/**
	 * Running this needs the LDAP URL system property and access to the service account. The
	 * result is never printed.
	 */
	public static void main(String [] args) {
		List params = null;
		GroupCollection groups = null;
		UserNodes userNodes = null;
		try {
			params = new ArrayList();
			params.add("osr_supermodeler");		
			params.add("osr_hradmin");
			params.add("osr_basadmin");
			userNodes = getInstance("OSR").getCommonUsers(params);
			if(log.isDebugEnabled()) {
				log.debug("Done");
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	/**
	 * This method returns Groups based on attribute name and value. The
	 * format of attribute value has to be in LDPA format. Following are few
	 * samples of some attributes: (Pls. note that attributes and values are
	 * case sensitive) 1. DataRule equal to agent displayName | attribute=DataRule
	 * value=agent 2. DataRule begining with a displayName | attribute=DataRule
	 * value=a* 3. DataRule ending with l displayName | attribute=DataRule
	 * value=*l 4. Agents, old and new displayName | attribute=unid value=""*
	 * Note: There can be only one attribute name - value pair in a single call to
	 * method. 
	 * @param attrName
	 *            the attribute name in an LDAP Node of type GNodeFull
	 * @param attrValue
	 *            the value for the attribute in an LDAP Node of type GNodeFull
	 * @return GroupCollection containg Groups
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public GroupCollection getGroups(String attrName, String attrValue)
			throws Exception {
		Map map = new HashMap();
		map.put(attrName, attrValue);
		return getGroups(map);
	}
	public GroupCollection getRelatedGroups(String userId, String associationType,
			String targetRole) throws Exception {
		DirContext context = null;
		String query = null;
		GroupCollection groups = null;
		Group group = null;
		BusinessRelation br = null;
		BusinessRelations brs = null;
		ListIterator iterator = null;
		try {
			List params = new ArrayList();
			params.add(UserQueries.getFullUserDN(userId));
			// A blank or null association type becomes "*". Because '*' is not escaped below, it
			// matches as a wildcard.
			if( associationType == null
					|| associationType.trim().length()==0 ) {
				associationType = "*";
			}
			params.add(escapeFilterValue(associationType));
			// The same wildcard default applies to a blank target role.
			if(targetRole == null || targetRole.trim().length()==0){
				targetRole = "*";
			}
			params.add(escapeFilterValue(targetRole));
			query = SecurityProperties.getProperty("search.br.user.to.group",
					params);

			context = new InitialDirContext(getLdapEnvelope());
			BusinessRelationQueries brQueries = new BusinessRelationQueries(
					context);

			brs = brQueries.getBusinessRelations(query);
			if(brs == null) {
				context.close();
				return null;
			} else {
				iterator = brs.listIterator();	
			}
			
			if(iterator.hasNext()) {
				br = (BusinessRelation) iterator.next();
			} else {
				context.close();
				return null;
			}
			

			List groupDNs = br.getTargetGroupDNs();
			groups = new GlicGroupCollection();
			GroupQueries groupQueries = new GroupQueries(context);
			if (groupDNs != null) {
				iterator = groupDNs.listIterator();
				while (iterator.hasNext()) {
					group = groupQueries.getGroup((String) iterator.next());
					groups.addGroup(group);
				}
			} // end if(groupDNs!=null)
			context.close();
			return groups;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}

	}
	/**
	 * This method returns BusinessRelations based on the query specified to it
	 * 
	 * @param brQuery
	 *            specifies the query string
	 *            with constants and literal values as placeholders
	 * @return BusinessRelations object specifying the business relations 
	 *                			against the query specified
	 * @exception Exception
	 *                thrown for LDAP errors
	 */
	public BusinessRelations findBusinessRelations(BusinessRelationQuery brQuery) throws Exception
	{
		DirContext context = null;
		try {
			
			String queryString = brQuery.buildQueryString();
			
			context = new InitialDirContext(getLdapEnvelope());
			BusinessRelationQueries brQueries = new BusinessRelationQueries(
					context);
			BusinessRelations brs = brQueries.getBusinessRelations(queryString);
			context.close();
			return brs;
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
	}
	/**
	 * This method returns the UID of the user with the given producer code
	 * 
	 * @param prodCode
	 *            The producer code
	 * @return The UID identified by the query
	 * @exception Exception
	 *                thrown for LDAP errors or when no user is found
	 */

	public String findUser(String prodCode)
			throws Exception {
		DirContext context = null;
		String userid = "";
		UserQueries userQueries  = null;
		try {
			
			context = new InitialDirContext(getLdapEnvelope());
			userQueries = new UserQueries(context);
			userid = userQueries.findUser(prodCode);
			context.close();
		} catch (Exception e) {
			if(context != null) {
				context.close();
			}
			throw e;
		}
		// UserQueries signals "not found" with an empty string, which is turned into an exception
		// here. A null return would throw a NullPointerException instead.
		if (userid.equals("")){
			throw new Exception("No user found with AgencyProducerCode = "+prodCode);
		}
		return userid;

	}

	/**
	 * Escapes backslash, parentheses and NUL as hex escapes, e.g. "a(b" becomes "a\28b". '*' is
	 * left as is so that callers can pass wildcards.
	 */
	private static String escapeFilterValue(String value) {
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Rejects any character that could end or alter the surrounding filter expression. A null name
	 * is returned unchanged.
	 */
	private static String checkAttributeName(String name) {
		if (name == null) {
			return null;
		}
		for (int i = 0; i < name.length(); i++) {
			if ("()=*\\\0&|!<>~".indexOf(name.charAt(i)) != -1) {
				throw new IllegalArgumentException("Invalid attribute name: " + name);
			}
		}
		return name;
	}

	public static StringBuffer buildNULLString(StringBuffer sb, String property) {
		if (sb == null) 
			sb = new StringBuffer();		
		// For property "mail" this appends "(|(mail=*)(!(mail=*)))". One side of the OR is the
		// presence test and the other is its negation.
		sb.append("(|(").append(property).append("=*)(!(").append(property).append("=*)))");
	    return sb;
	}
}
