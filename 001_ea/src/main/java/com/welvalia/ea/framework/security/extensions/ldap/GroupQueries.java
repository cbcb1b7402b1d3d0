package com.welvalia.ea.framework.security.extensions.ldap;

import com.welvalia.ea.framework.security.GlicGroup;
import com.welvalia.ea.framework.security.GlicGroupCollection;
import com.welvalia.ea.framework.security.Group;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.extensions.business.SecurityProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class GroupQueries {
	//The LDAP directory's context
	DirContext context = null;
	//Protect the default constructor
	private GroupQueries() {}
	
	/**
	 * 
	 * @param context The ldap directory's context
	 */
	public GroupQueries(DirContext context) {
		// The context is stored as given; the caller owns it and must keep it open for all
		// queries.
		this.context = context;
	}
	
	/**
	 * Gets a group by its id.
	 * 
	 * @param groupId The id of the group, either a plain id or an attribute=value pair
	 * @return The group found or null if there is no such group
	 * @throws Exception Thrown if there is an error occurred in
	 * forming the filter or querying the directory 
	 */
	public Group getGroup(String groupId) throws Exception {
		Group group = null;
		GroupCollection groups = null;
		Iterator iterator = null;		
		//Search only one group that matched the id
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// One entry is enough for a lookup by id, so the configured count limit is ignored here.
		controls.setCountLimit(1);
		// parseInt fails with NumberFormatException when search.time.limit is missing or not
		// numeric.
		controls.setTimeLimit(
			Integer.parseInt(
				SecurityProperties.getProperty(
					"search.time.limit"
				)
			)
		);
		// getGroupFilter wraps the escaped id in the search.group.generic template, so this lookup
		// also has to meet whatever that template adds.
		groups = getGroups(getGroupFilter(groupId), controls);
		if (groups != null) {
			iterator = groups.iterator();
			if (iterator.hasNext()) {
				group = (Group)iterator.next();
			}
		}		
		// A null result means no entry matched the filter.
		return group;
	}
	/**
	 * Gets a group collection of groups from a list of group DNs. The DN's are the RDN's for 
	 * the group so it is not a list of (baseDN+DN) but simply their list
	 * 
	 * @param groupDNs List of group's DN
	 * @return The group collection of groups found
	 * @throws Exception Thrown if there is an error occurred in the
	 * business implementation for querying the directory
	 */
	public GroupCollection getGroups(List groupDNs) throws Exception {
		// Ids that find no group are skipped, so the result can be shorter than the input list and
		// its order follows the input.
		GroupCollection groupCollection = new GlicGroupCollection();
		Group group = null;
		// A null list throws NullPointerException, and a null element makes getGroupFilter throw.
		ListIterator iterator = groupDNs.listIterator();
		//For each DN get its group object skipping the ones not found
		while (iterator.hasNext()) {
			// Each id costs one directory search, so n ids mean n round trips.
			group = getGroup((String)iterator.next());
			if (group != null) {
				groupCollection.addGroup(group);
			}
		}
		return groupCollection;
	}	
	/**
	 * Method to execute a group search under a subtree determined by the LDAP filter
	 * with the configured count and time limits
	 * 
	 * @param query An LDAP filter
	 * @return The groups found, empty if none matched 
	 * @throws Exception Throws any error
	 */
	public GroupCollection getGroups(String query) throws Exception {
		//Search group returning each of its attributes
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setCountLimit(
			Integer.parseInt(
				SecurityProperties.getProperty(
					"search.count.limit"
				)
			)
		);
		controls.setTimeLimit(
			Integer.parseInt(
				SecurityProperties.getProperty(
					"search.time.limit"
				)
			)
		);
		return getGroups(query, controls);
	}
	/**
	 * Method to execute a group search under a subtree determined by the LDAP filter
	 * and properties specified in the SearchControls object
	 * 
	 * @param query An LDAP filter
	 * @param controls The SearchControls object with the search properties
	 * @return The groups found, empty if none matched 
	 * @throws Exception Throws any error
	 */
	public GroupCollection getGroups(String query, SearchControls controls) throws Exception {
		//Execute the query
		GroupCollection groups = null;
		Group group = null;
		Attributes groupAttributes = null;
		// group.cn names the attribute whose value becomes the group's name; it must match the
		// attribute used in getGroupFilter.
		String groupDNAttr = SecurityProperties.getProperty("group.cn");
        javax.naming.NamingEnumeration results = null;
		SearchResult result = null;
        // The search always runs under search.group.base, whatever base an id's DN carried.
        results = context.search(				 								
        		SecurityProperties.getProperty("search.group.base"),
				query,
				controls
        );
        //Process the search with each result
        groups = new GlicGroupCollection();     
    	// NamingException thrown while iterating, for example when a limit is hit, aborts the call
    	// and nothing gathered so far is returned.
    	while(results.hasMore()) {
    		//Create the group and set the group's attributes data
        	result = (SearchResult)results.next();
        	groupAttributes = result.getAttributes();       	     	
    		if (groupAttributes != null && groupAttributes.get(groupDNAttr) != null) {
    			// The attribute value is cast to String, so group.cn must hold a string value.
    			group = new GlicGroup((String)groupAttributes.get(groupDNAttr).get());
				group.setAttributes(groupAttributes);
    			groups.addGroup(group);
    		}
    	}//while group results loop
		return groups;
	}		

	/**
	 * This method attempts to find the most acceptable Group UID attribute
	 * that may be used as RDN for the lookup and wraps it in the generic group search filter
	 * 
	 * @param groupId The id of the group 
	 * @return The filter to look up the group
	 */
	public static String getGroupFilter(String groupId) {
		String filter = null;
		int index = -1;
		List params = null;
		//Check if the name contains an attribute name and value in which case we will asume 
		//it matches something that it's specific to the directory service used
		if (groupId.indexOf("=") != -1) {
			index = groupId.indexOf(",");
			//The id contains the attribute=id pair but also the base info so take what we need only
			if (index != -1) {
				// For a DN like cn=admins,ou=groups only cn=admins is kept, escaped on both sides
				// of the first '='.
				filter = escapeFilterPair(groupId.substring(0, index));
			}
			else {//No need to extract anything 
				filter = escapeFilterPair(groupId);
			}
		}
		else {//It is just a regular id, we add the generic filter for a group object with the 
			  //id as dn
			filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty("group.cn")))
					.append("=")
					.append(escapeFilterValue(groupId))
					.toString();
		}
		// The pair is put inside parentheses so it can be dropped into the template as one
		// complete filter component.
		params = new ArrayList();
		params.add(
			new StringBuffer("(")
				.append(filter)
				.append(")")
				.toString()
		);
		// The result depends fully on the search.group.generic template and on how
		// SecurityProperties puts the list parameter into it.
		filter = SecurityProperties.getProperty("search.group.generic", params);
		return filter;
	}	
	/**
	 * Escapes the special characters of an LDAP filter assertion value (RFC 4515)
	 * 
	 * @param value The assertion value
	 * @return The escaped value
	 */
	private static String escapeFilterValue(String value) {
		// Backslash, '*', '(', ')' and NUL become a backslash plus two hex digits; for example a*b
		// becomes a\2ab. All other characters pass through.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Escapes both sides of an attribute=value pair for use in an LDAP filter
	 * 
	 * @param pair The attribute=value pair
	 * @return The escaped pair
	 */
	private static String escapeFilterPair(String pair) {
		// The split is on the first '=' only; an '=' later in the value stays as it is.
		int eq = pair.indexOf('=');
		if (eq == -1) {
			return escapeFilterValue(pair);
		}
		return escapeFilterValue(pair.substring(0, eq)) + "=" + escapeFilterValue(pair.substring(eq + 1));
	}
	
	/**
	 * Method to get the full DN of a group
	 * 
	 * @param groupName Group's RDN
	 * @return The fully qualified DN of a group
	 */
	public static String getFullGroupDN(String groupName) {
		// The name is put in as given, with the group.cn attribute in front and search.group.base
		// after it, e.g. admins becomes the attribute name, then =admins, a comma and the base.
		String filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty("group.cn")))
			.append("=")
			.append(groupName)
			.append(",")
			.append(SecurityProperties.getProperty("search.group.base"))
			.toString();
		return filter;		
	}
}
