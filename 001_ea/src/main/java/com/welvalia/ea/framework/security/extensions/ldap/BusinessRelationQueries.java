package com.welvalia.ea.framework.security.extensions.ldap;

import com.welvalia.ea.framework.security.extensions.business.BusinessRelation;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelations;
import com.welvalia.ea.framework.security.extensions.business.SecurityProperties;

import java.util.ListIterator;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Query the business relation nodes from the ldap directory.
 */
public class BusinessRelationQueries {
	//The ldap directory's context
	DirContext context = null;	
	//Protect the default constructor
	private BusinessRelationQueries() {}
	
	/**
	 * 
	 * @param context  The ldap directory's context
	 */
	public BusinessRelationQueries(DirContext context) {
		// The context is kept as given, never copied or closed here, so the caller owns its
		// lifetime and must keep it open while this object runs queries.
		this.context = context;
	}	
	/**
	 * Get the business relation node by id
	 * 
	 * @param id Business relation identifier
	 * @return Business relation node object or null if none was found
	 * @throws Exception In case of any errors
	 */
	public BusinessRelation getBusinessRelation(String id) throws Exception {
		// Returns null both when nothing matches and when the search base yields no entries;
		// callers cannot tell these apart.
		BusinessRelation br = null;
		BusinessRelations brs = null;
		ListIterator iterator = null;
		
		//Search only one the business relation that matched the id
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Only the first match is wanted, so the server is asked for a single entry whatever the
		// configured search.count.limit is.
		controls.setCountLimit(1);
		// Integer.parseInt throws NumberFormatException if search.time.limit is missing or not a
		// number, so every lookup depends on that property.
		controls.setTimeLimit(
			Integer.parseInt(
				SecurityProperties.getProperty(
					"search.time.limit"
				)
			)
		);
		// The id goes through getBusinessRelationFilter first, so a plain id, an attribute=value
		// pair and a full DN all give a filter that has been escaped.
		brs = getBusinessRelations(getBusinessRelationFilter(id), controls);
		// getBusinessRelations always returns a new collection, so this check only guards against
		// a change to that method.
		if (brs != null) {
			iterator = brs.listIterator();
			if (iterator.hasNext()) {
				br = (BusinessRelation)iterator.next();
			}
		}
		return br;
	}
	
	/**
	 * Get all the business relation nodes matched by the filter 
	 * 
	 * @param query An LDAP filter for the business relations
	 * @return Business relations matched by the filter
	 * @throws Exception In case of any errors
	 */
	public BusinessRelations getBusinessRelations(String query) throws Exception {
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		// Both limits come from configuration on every call, so a change to the properties takes
		// effect without building a new object.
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
		return getBusinessRelations(query, controls);
	}
	
	/**
	 * Method to execute a business relations search under a subtree determined by the LDAP filter
	 * and properties specified in the SearchControls object
	 * 
	 * @param query An LDAP filter
	 * @param controls The SearchControls object with the search properties
	 * @return The business relations found, empty if none matched
	 * @throws Exception Throws any error
	 */
	public BusinessRelations getBusinessRelations(String query, SearchControls controls) throws Exception {
		//Execute the query
		BusinessRelations brs = null;
		BusinessRelation br = null;
		Attributes brAttributes = null;
		// br.id names the attribute whose value becomes the relation's id; it must match the
		// attribute the filters are built on.
		String brDNAttr = SecurityProperties.getProperty("br.id");
        javax.naming.NamingEnumeration results = null;
		SearchResult result = null;
        // The search always runs under search.br.base with the caller's scope and limits; the
        // query string is passed to the server unchanged.
        results = context.search(				 								
				SecurityProperties.getProperty("search.br.base"),
				query,
				controls
        );
        //Process the result
        brs = new BusinessRelations();     
        // hasMore and next can throw NamingException while results are still streaming in, so a
        // limit hit partway through aborts the whole call.
        while(results.hasMore()) {
        	result = (SearchResult)results.next();
        	brAttributes = result.getAttributes();       	     	
    		if (brAttributes != null && brAttributes.get(brDNAttr) != null) {
    			// The attribute value is cast to String, so the br.id attribute must hold a string
    			// value and not binary data.
    			br = new BusinessRelation((String)brAttributes.get(brDNAttr).get());
    			// The full attribute set of the entry is kept on the object, not just the id.
    			br.setAttributes(brAttributes);
    			brs.addBusinessRelation(br);
    		}
        }//while business relation results loop
        
        return brs;
	}
	
	/**
	 * Escapes the special characters of an LDAP filter assertion value (RFC 4515)
	 * 
	 * @param value The assertion value
	 * @return The escaped value
	 */
	private static String escapeFilterValue(String value) {
		// Each special character becomes a backslash and two hex digits, e.g. a*b(c) becomes
		// a\2ab\28c\29. The backslash is handled first in the same pass, so escapes added here are
		// never escaped twice.
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': escaped.append("\\5c"); break;
				case '*': escaped.append("\\2a"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\0': escaped.append("\\00"); break;
				// Every other character, '=' included, is copied as is.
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
		// Only the first '=' splits the pair, so in cn=a=b the attribute is cn and the value is
		// a=b.
		int eq = pair.indexOf('=');
		if (eq == -1) {
			// With no '=' the whole text is treated as a value and escaped.
			return escapeFilterValue(pair);
		}
		return escapeFilterValue(pair.substring(0, eq)) + "=" + escapeFilterValue(pair.substring(eq + 1));
	}
	
	/**
	 * This method attempts to find the most acceptable Business Relation ID attribute
	 * that may be used as RDN for the lookup
	 * 
	 * @param id The value of an ID related to the business entity 
	 * @return The filter to look up the business relation
	 */
	public static String getBusinessRelationFilter(String id) {
		String filter = null;
		int index = -1;
		//Check if the name contains an attribute name and value in which case we will asume 
		//it matches something that it's specific to the directory service used
		if (id.indexOf("=") != -1) {
			// For a DN like cn=abc,ou=x only the first RDN is kept, giving cn=abc; the rest of the
			// DN is dropped because the search base is fixed.
			index = id.indexOf(",");
			//The id contains the attribute=id pair but also the base info so take what we need only
			if (index != -1) {
				filter = escapeFilterPair(id.substring(0, index));
			}
			else {//No need to extract anything 
				filter = escapeFilterPair(id);
			}
		}
		else {//It is just a regular id, we add the generic filter for business relation objects with the 
			  //id as dn
			filter = new StringBuffer(String.valueOf(SecurityProperties.getProperty("br.id")))
					.append("=")
					.append(escapeFilterValue(id))
					.toString();
		}
		// The filter is returned without enclosing parentheses.
		return filter;
	}
}
