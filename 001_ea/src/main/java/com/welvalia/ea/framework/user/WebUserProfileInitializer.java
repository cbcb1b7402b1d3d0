package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.GlicGroup;
import com.welvalia.ea.framework.security.GlicGroupCollection;
import com.welvalia.ea.framework.security.GlicRole;
import com.welvalia.ea.framework.security.GlicRoleCollection;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/*
 *	<p><code>WebUserProfileInitializer</code> transforms an incoming 
 *  HTTP request into a UserProfile.</p>
 */

public class WebUserProfileInitializer 
{
	/**
	 * The user ID, groups and roles each come from one named request header.
	 */
	private static String HEADER_IV_USER = "iv-user";
	private static String HEADER_IV_GROUPS	= "iv-groups";
	private static String HEADER_ROLES = "pd_portal";
	private static String HEADER_USER_ATTR_PREFIX = "";
	private static String ROLE_PREFIX = "/WebAppServer/deployedResources/";
	private static String ROLE_DELIMITER = "/";	
	private static String GROUP_DELIMITER = "\"";
	private static String NOT_FOUND = "NOT_FOUND";

	/**
	 * <p>Initialize a UserProfile instance with
	 * information available from the incoming request.</p>
	 *
	 * @param up the UserProfile to be initialized.
	 * @param req the incoming servlet request.
	 */		
	protected static void initialize (UserProfileImpl up, HttpServletRequest req)
	{
		// need to create a delegatedUser profile
		try {		
			// Creates the delegate before the user ID is set. This order works because the
			// delegates read the ID from this profile lazily. A missing or unknown security type
			// is ignored here and retried on the first delegated call.
			up.preProcess(true);
		} catch( Exception e) {
			//ignore
		}
		// A missing header sets the user ID to null.
		up.setUserID (req.getHeader(HEADER_IV_USER));		
		
		// extract role info
		String rawRoleInfo = req.getHeader(HEADER_ROLES);
		RoleCollection oRoles = getRoles (rawRoleInfo);
		up.setHeaderRoles (oRoles);
		
		// extract group info
		String rawGroupInfo = req.getHeader(HEADER_IV_GROUPS);		
		GroupCollection groupColl = getGroups (rawGroupInfo);
		up.setHeaderGroups ( groupColl);
		
		// extract user attribute info
		UserAttributeCollectionImpl oUserAttrs = (UserAttributeCollectionImpl) getUserAttributes (req);
		up.setHeaderUserAttributes (oUserAttrs);
		
		// Null when no header produced an attribute, and then no groups are attached. groupColl
		// may itself be null when the groups header is absent.
		if (oUserAttrs != null) { 
		    oUserAttrs.setUserProfile(up);
			oUserAttrs.setGroups ((GlicGroupCollection) groupColl);
		}
	}
	
	/**
	 *	<p>Parse a comma separated list of values to a 
	 * <code>List</code> of <code>String</code>s.</p>
	 *
	 *	@param csvValues the values to be tokenized.
	 * @return <code>List</code> of <code>String</code>s, otherwise
	 * <code>null</code>
	 */
	private static List getCSVAsList (String csvValues)
	{
		// Null and blank input both give null, never an empty list. StringTokenizer skips empty
		// fields, so "a,,b" gives [a, b], but "a, ,b" keeps an empty string between them after
		// trimming.
		if ( csvValues == null)
			return null;
		
		if ( csvValues.trim().length() == 0)
			return null;

		List tmpList = null;
		StringTokenizer strTkn = new StringTokenizer (csvValues, ",");
		tmpList = new ArrayList();
		while (strTkn.hasMoreTokens()) {
			tmpList.add(strTkn.nextToken().trim());
		}		
		return tmpList;
	}
	
	/**
	 * <p>Parse a comma separated list of roles to a 
	 * <code>RoleCollection</code>.
	 *
	 * @param rawRoles a CSV <code>String</code> of roles to be tokenized.
	 * @return <code>RoleCollection</code> depending on the type of roles
	 * specified.  The method may also return <code>null</code>.
	 */
	private static GlicRoleCollection getRoles (String rawRoles)
	{
		if ( rawRoles == null)
			return null;
		
		GlicRoleCollection oRC = null;
		GlicRole oRole = null;
		String roleName = null;
		ListIterator listIt = null;
		int idx = 0;
		List tmpList = getCSVAsList (rawRoles);
		
		if (tmpList != null) {
			oRC = new GlicRoleCollection();
			for (listIt = tmpList.listIterator(); (listIt.hasNext()) ; ) {
				roleName = (String) listIt.next();
				// strip out a "prefix" when storing in the AA
				idx = ROLE_PREFIX.length();
				// The prefix is stripped only when the name is longer than it, and then everything
				// from the last slash on is cut. For example,
				// /WebAppServer/deployedResources/App/Admin/x becomes App/Admin. A name with no
				// slash is kept whole.
				if (roleName.length() > idx) { 
					if (roleName.startsWith(ROLE_PREFIX)) 
						roleName = roleName.substring(idx);
				}
				idx = roleName.lastIndexOf(ROLE_DELIMITER);
				if ( idx != -1)	{
					roleName = roleName.substring(0, idx);
				}
				oRole = new GlicRole (roleName);
				oRC.addRole(oRole);				
			}
			return oRC;
		}
		return oRC;
	}
	
	/**
	 * <p>Parse a comma separated list of groups to a 
	 * <code>GroupCollection</code>.</p>
	 *
	 * @param rawGroups a CSV <code>String</code> of groups to be tokenized.	 
	 * @return <code>GroupCollection</code> depending on the type of groups
	 * specified and suitable for the EA implementation.  The method may also return <code>null</code>.
	 * 
	 */
	private static GlicGroupCollection getGroups (String rawGroups)
	{
		if ( rawGroups == null)
			return null;
		
		GlicGroupCollection oGC = null;
		GlicGroup oGrp = null;
		String groupName = null;
		ListIterator listIt = null;
		List tmpList = getCSVAsList (rawGroups);
		StringTokenizer strTkn = null;
		if (tmpList != null ) {
			oGC = new GlicGroupCollection();			
			for (listIt = tmpList.listIterator(); (listIt.hasNext()) ; ) {
				groupName = (String) listIt.next();
				// Keeps the first token between double quotes, with leading quotes skipped. For
				// example, "admins" in quotes gives admins, and a"b gives a.
				strTkn = new StringTokenizer (groupName, GROUP_DELIMITER);
				oGrp = new GlicGroup (strTkn.nextToken());
				oGC.addGroup(oGrp);
			}
			return oGC;
		}
		return oGC;
	}
	
	/**
	 * <p>Get the user attributes from the incoming request.</p>
	 *
	 * @param req the incoming servlet request.
	 * @return <code>UserAttributeCollection</code> based on the request
	 */
	private static UserAttributeCollection getUserAttributes (HttpServletRequest req)
	{
		String attrName = null;
		String attrLookup = null;
		String attrVal = null;
		Map tmpAttrs = new HashMap();
		
		// find all header name(s) where the header name contains the prefix
		Enumeration attrEnum = req.getHeaderNames();
		while (attrEnum.hasMoreElements()) {
			attrName = (String)attrEnum.nextElement();
			if (attrName.startsWith(HEADER_USER_ATTR_PREFIX))	{
				attrLookup = attrName.substring(HEADER_USER_ATTR_PREFIX.length());
				attrVal = req.getHeader(attrName);
				if  ( attrVal != null ) {
					// set the attribute name stripped of prefix value
					if	( ! attrVal.equalsIgnoreCase(NOT_FOUND)) {
						tmpAttrs.put(attrLookup, attrVal); 
					}
				}
			} 
		}
		UserAttributeCollectionImpl oUA = null;
		// Returns null rather than an empty collection when no header qualified.
		if (!tmpAttrs.isEmpty()) { 
			oUA = new UserAttributeCollectionImpl();
			oUA.setUserAttributes(tmpAttrs);
		}
		return oUA;
	}
}
