package com.welvalia.ea.framework.security.extensions.ldap;

import com.welvalia.ea.framework.security.extensions.business.SecurityProperties;
import com.welvalia.ea.framework.security.extensions.business.UserNode;
import com.welvalia.ea.framework.security.extensions.business.UserNodes;

import java.util.List;
import java.util.ListIterator;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * The LDAP queries to retrieve information about users under control of some directory server 
 *
 */
public class UserQueries {	
	//The ldap directory's context
	private DirContext context = null;	
	//Protect the default constructor
	private UserQueries() {}	
	
	/**
	 * 
	 * @param context  The ldap directory's context
	 */
	public UserQueries(DirContext context) {
		// The context is stored as given; the caller keeps ownership and must keep it open while
		// queries run.
		this.context = context;
	}
	/**
	 * Get an user
	 * 
	 * @param userId User identifier
	 * @return The user node found or null if no users found
	 * @throws Exception In case of any errors
	 */
	public UserNode getUser(String userId) throws Exception {
		UserNode userNode = null;
		UserNodes userNodes = null;
		ListIterator iterator = null;		
		//Search only one user that matched the id
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// A lookup by id wants one entry, so the configured count limit is replaced by 1.
		controls.setCountLimit(1);
		// parseInt throws NumberFormatException if search.time.limit is missing or not numeric.
		controls.setTimeLimit(
			Integer.parseInt(
				SecurityProperties.getProperty(
					"search.time.limit"
				)
			)
		);
		// getUserFilter turns a plain id, an attribute=value pair or a full DN into an escaped
		// filter without parentheses.
		userNodes = getUsers(getUserFilter(userId), controls);
		if (userNodes != null) {
			iterator = userNodes.listIterator();
			if (iterator.hasNext()) {
				userNode = (UserNode)iterator.next();
			}
		}
		// Null means no match.
		return userNode;
	}	
	/**
	 * Gets a collection of user nodes knowing the list of the user DNs
	 * 
	 * @param userIDs List of user identifiers
	 * @return The user node objects found
	 * @throws Exception Any internal error
	 */
	public UserNodes getUsers(List userIDs) throws Exception {
		// Ids with no match are dropped, so the result may be shorter than the input list; order
		// follows the input.
		UserNodes userNodes = new UserNodes();
		UserNode userNode = null;
		// A null list throws NullPointerException, and a null element makes getUserFilter throw.
		ListIterator iterator = userIDs.listIterator();
		//For each user get its node object skipping the ones not found
		while (iterator.hasNext()) {
			// One directory search runs per id.
			userNode = getUser((String)iterator.next());
			if (userNode != null) {
				userNodes.addUserNode(userNode);
			}
		}
		return userNodes;
	}
	
	/**
	 * Get all the user nodes fitting the filter
	 * 
	 * @param query The query for getting the users
	 * @return The user nodes matching the query
	 * @throws Exception For any errors. 
	 */
	public UserNodes getUsers(String query) throws Exception {
		// glic.user.uid names the attribute whose value becomes each node's id.
		String userIdAttr = SecurityProperties.getProperty("glic.user.uid");
		return getUsers(query, userIdAttr);
	}
	/**
	 * Get all the user nodes fitting the filter
	 * 
	 * @param query The query for getting the users
	 * @param userDnAttr The name of the uid attribute
	 * @return The user nodes matching the query
	 * @throws Exception For any errors. 
	 */
	public UserNodes getUsers(String query, String userDnAttr) throws Exception {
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
		return getUsers(query, controls, userDnAttr);
	}
	
	/**
	 * Returns the uid of the first user whose producer code matches, or an empty string when there
	 * is no match or the first match has no uid attribute.
	 */
	public String findUser(String prodCode) throws Exception {
		//Returns the uid of the user with the given agency producer code, or an empty string
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// The full configured count limit is used even though only the first result is read.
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
		// A value containing '=' is taken as an attribute=value pair or a DN and is not matched on
		// the producer code attribute.
		String query = getUserFilterProdCode(prodCode);
        String searchBase = SecurityProperties.getProperty("search.user.base");
        String userId = "";
        javax.naming.NamingEnumeration results = null;
		SearchResult searchResult = null;
		Attributes userAttributes = null;
        String userIDKey = SecurityProperties.getProperty("glic.user.uid");

        results = context.search(
        	searchBase, 
    		query, 
    		controls
        );
        
        // Only the first entry is read; any further matches are ignored, and which one comes first
        // is up to the server.
        try {
        if (results.hasMore()) {
        	//Take the uid of the first match
        	searchResult = (SearchResult)results.next();
        	userAttributes = searchResult.getAttributes();
    		if (userAttributes != null && userAttributes.get(userIDKey) != null) {
    			// The uid value is cast to String, so the attribute must hold a string value.
    			userId = (String)userAttributes.get(userIDKey).get();
    		}
        }
        } finally {
        	results.close();
        }
        
        return userId;
        
	}	
	
	/**
	 * Get all the user nodes fitting the filter
	 * 
	 * @param query The query for getting the users
	 * @param controls The controls for the query execution
	 * @return The user nodes matching the query
	 * @throws Exception For any errors. 
	 */
	public UserNodes getUsers(String query, SearchControls controls) throws Exception {
		String userIdAttr = SecurityProperties.getProperty("glic.user.uid");
		return getUsers(query, controls, userIdAttr);
	}	
	/**
	 * Get all the user nodes fitting the filter
	 * 
	 * @param query The query for getting the users
	 * @param controls The controls for the query execution
	 * @param userDnAttr The name of the uid attribute
	 * @return The user nodes matching the query
	 * @throws Exception For any errors. 
	 */
	public UserNodes getUsers(String query, SearchControls controls, String userDnAttr) 
		throws Exception {
		//The base dn for the search query
        String searchBase = SecurityProperties.getProperty("search.user.base");
		// The base comes from search.user.base; use the four-argument form to search elsewhere.
		return getUsers(query, controls, searchBase, userDnAttr);
	}
	/**
	 * Get all the user nodes fitting the filter
	 * 
	 * @param query The query for getting the users
	 * @param controls The controls for the query execution
	 * @param searchBase The search base for the search to the user directory
	 * @param userDnAttr The name of the uid attribute
	 * @return The user nodes matching the query
	 * @throws Exception For any errors. 
	 */
	public UserNodes getUsers(
		String query, 
		SearchControls controls,
		String searchBase,
		String userDnAttr
		) throws Exception {
		//Execute the query
		UserNodes userNodes = null;
		UserNode userNode = null;
        javax.naming.NamingEnumeration results = null;
		SearchResult searchResult = null;
		Attributes userAttributes = null;
        // The query goes to the server unchanged; callers passing raw filters must escape values
        // themselves.
        results = context.search(
        	searchBase,
    		query, 
    		controls
        );
        //Process the search with each result
        userNodes = new UserNodes();     
    	// A count limit reached while iterating, as for getUser, ends the list with the entries
    	// read so far; any other NamingException ends the call without a partial result.
    	try {
    	while(results.hasMore()) {
    		//Create the user node and set the user's attributes data
        	searchResult = (SearchResult)results.next();
    		userAttributes = searchResult.getAttributes();    		
    		if (userAttributes != null && userAttributes.get(userDnAttr) != null) {
    			// The uid attribute value is cast to String and used as the node id.
    			userNode = new UserNode((String)userAttributes.get(userDnAttr).get());
      			// The node keeps the entry's full attribute set.
      			userNode.setAttributes(userAttributes);    			
    			userNodes.addUserNode(userNode);
    		}
    	}//while user's node results loop
    	} catch (javax.naming.SizeLimitExceededException e) {
    		// the count limit was reached
    	} finally {
    		results.close();
    	}
		return userNodes;
	}
	/**
	 * This method attempts to find the most acceptable attribute
	 * that may be used as RDN for the lookup 
	 * 
	 * @param userId The id of the user 
	 * @return The filter to look up the user
	 */
	public static String getUserFilter(String userId) {
		String filter = null;
		int index = -1;
		//Check if the name contains an attribute name and value in which case we will assume 
		//it matches something that it's specific to the directory service used
		if (userId.indexOf("=") != -1) {
			index = userId.indexOf(",");
			//The id contains the attribute=id pair but also the base info so take what we need only
			if (index != -1) {
				// For uid=jdoe,ou=people only uid=jdoe is kept, escaped on both sides of the first
				// '='.
				filter = escapeFilterPair(userId.substring(0, index));
			}
			else {//No need to extract anything 
				filter = escapeFilterPair(userId);
			}
		}
		else {//It is just a regular id, we add the generic filter for a user object with the 
			  //id as dn
			filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty("glic.user.uid")))
					.append("=")
					.append(escapeFilterValue(userId))
					.toString();
		}
		return filter;
	}	
	/**
	 * Same rules as getUserFilter, except that a plain value is matched on the
	 * glic.user.agencyProducerCode attribute instead of the uid.
	 */
	public static String getUserFilterProdCode(String prodCode) {
		String filter = null;
		int index = -1;
		//Check if the name contains an attribute name and value in which case we will assume 
		//it matches something that it's specific to the directory service used
		if (prodCode.indexOf("=") != -1) {
			index = prodCode.indexOf(",");
			//The id contains the attribute=id pair but also the base info so take what we need only
			if (index != -1) {
				filter = escapeFilterPair(prodCode.substring(0, index));
			}
			else {//No need to extract anything 
				filter = escapeFilterPair(prodCode);
			}
		}
		else {//It is just a regular producer code, we build the filter on the agency producer code attribute
			// A plain code such as 123 becomes the producer code attribute name, then =123,
			// without parentheses.
			filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty("glic.user.agencyProducerCode")))
					.append("=")
					.append(escapeFilterValue(prodCode))
					.toString();
		}
		return filter;
	}		
	/**
	 * Escapes the special characters of an LDAP filter assertion value (RFC 4515)
	 * 
	 * @param value The assertion value
	 * @return The escaped value
	 */
	private static String escapeFilterValue(String value) {
		// Backslash, '*', '(', ')' and NUL become a backslash plus two hex digits; for example (x)
		// becomes \28x\29.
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
		// The split is on the first '=' only, so the value may itself contain '='.
		int eq = pair.indexOf('=');
		if (eq == -1) {
			return escapeFilterValue(pair);
		}
		return escapeFilterValue(pair.substring(0, eq)) + "=" + escapeFilterValue(pair.substring(eq + 1));
	}
	
	/**
	 * Method to get the full DN of a user
	 * 
	 * @param userId User's RDN
	 * @return The fully qualified DN of a user
	 */
	public static String getFullUserDN(String userId) {
		// The id is put in as given between the uid attribute name and search.user.base, e.g. jdoe
		// becomes the attribute name, then =jdoe, a comma and the base.
		String filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty(
				"glic.user.uid")))
			.append("=")
			.append(userId)
			.append(",")
			.append(SecurityProperties.getProperty("search.user.base"))
			.toString();
		return filter;		
	}

}
