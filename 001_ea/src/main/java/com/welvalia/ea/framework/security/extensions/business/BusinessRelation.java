/*
 * Wraps one business relation as an id plus a set of directory attributes supplied through
 * setAttributes. Each accessor maps a logical key such as "br.sourceUserDN" to the real attribute
 * name through SecurityProperties. It then returns either that attribute's first value
 * (association type, source role, target role) or all of its values as a list of strings (user and
 * group DNs). The user and group accessors pass those DN lists to UserContext to resolve them into
 * UserNodes or a GroupCollection. Every accessor except getId and getAttribute reads the attribute
 * set directly, so setAttributes must be called with a non-null set first.
 */
package com.welvalia.ea.framework.security.extensions.business;

import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.user.UserContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

/**
 * <PRE>
 *      com.welvalia.EA.framework.security.extensions.business
 *   BusinessRelation.java
 *
 * Description: Represents a business relationship between two endpoint role sets.
 * </PRE>
 */

public class BusinessRelation 
	implements Serializable {
	
    private String id = null;
	/**
	 * Stays null until setAttributes is called; only getAttribute checks for that case.
	 */
	private Attributes attributes = null;
	
	/**
	 * Being private, it means callers must always supply an id.
	 */
	private BusinessRelation() {
	}
	
	public BusinessRelation(String id) {
		this.id = id;
	}
	
	/**
	 * attributeName is used as given, with no SecurityProperties mapping. Returns null when no
	 * attribute set has been stored or the attribute is absent. Otherwise it returns that
	 * attribute's first value.
	 */
	public Object getAttribute(String attrName) 
		throws Exception {
		if(attributes == null) {
			return null;
		}
		
		Object result = null;
		Attribute attr = null;
		attr = attributes.get(attrName);
		if( attr != null)
			result = attr.get();

		return result;
	}
	
	public String getId() {
		return id;	
	}
	
	public void setAttributes(Attributes attributes) {
			this.attributes = attributes;	
	}
	
	public String getAssociationType() throws Exception {
		Attribute asscTypeAttr = null;
		NamingEnumeration asscTypes = null;
			
		// The name comes from SecurityProperties, so renaming the directory attribute needs only a
		// property change. An attribute with no values gives null, the same as a missing one.
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.associationType"));
		if(attr != null) {
			asscTypeAttr = (Attribute) attr;
			asscTypes = asscTypeAttr.getAll();
			if(asscTypes.hasMore()) {
				return (String) asscTypes.next();
			}
		}
		return null;
	}	
	
	
	public String getAssociationSourceRole() throws Exception {
		Attribute asscSrcRoleAttr = null;
		NamingEnumeration asscSrcRoles = null;
			
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.associationSourceRole"));
		if(attr != null) {
			asscSrcRoleAttr = (Attribute) attr;
			asscSrcRoles = asscSrcRoleAttr.getAll();
			if(asscSrcRoles.hasMore()) {
				return (String) asscSrcRoles.next();
			}
		}
		return null;
	}	

	public String getAssociationTargetRole() throws Exception {
		Attribute asscTrgRoleAttr = null;
		NamingEnumeration asscTrgRoles = null;
			
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.associationTargetRole"));
		if(attr != null) {
			asscTrgRoleAttr = (Attribute) attr;
			asscTrgRoles = asscTrgRoleAttr.getAll();
			if(asscTrgRoles.hasMore()) {
				return (String) asscTrgRoles.next();
			}
		}
		return null;
	}	
	
	/**
	 * Returns null if the attribute is missing, and an empty list if it exists but has no values.
	 * Each value is cast to String, so a non-string value throws ClassCastException.
	 */
	public List getSourceUserDNs() throws Exception {
		List sourceUserDNs = null;
		Attribute asscSrcUserAttr = null;
		NamingEnumeration asscSrcUserDNs = null;
		
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.sourceUserDN"));
		if(attr != null) {
			asscSrcUserAttr = (Attribute) attr;
			asscSrcUserDNs = asscSrcUserAttr.getAll();
			sourceUserDNs = new ArrayList();
			while(asscSrcUserDNs.hasMore()) {
				sourceUserDNs.add((String) asscSrcUserDNs.next());
			}
			return sourceUserDNs;
		}  
		return sourceUserDNs;
	}		
	
	// @param userContext UserContext
	// returns GroupCollection 
	public 	GroupCollection getSourceGroups(UserContext userContext) throws Exception
	{
		// A null or empty DN list short-circuits in getGroups, so UserContext is never asked to
		// resolve nothing.
		List groupDNs = getSourceGroupDNs();
		return getGroups(groupDNs, userContext);
	}
	
	// @param userContext UserContext
	// returns GroupCollection 
	public 	GroupCollection getTargetGroups(UserContext userContext) throws Exception
	{
		List groupDNs = getTargetGroupDNs();
		return getGroups(groupDNs, userContext);
	}
	
	// @param groupDNs List
	// @param userContext UserContext
	// returns GroupCollection 
	private GroupCollection getGroups(List groupDNs, UserContext userContext) throws Exception
	{
		// Null and empty are treated alike, so callers get null rather than an empty collection in
		// both cases.
		if(groupDNs == null || groupDNs.size() < 1) {
			return null;
		}
		
		return userContext.getGroups(groupDNs);

	}

	public UserNodes getSourceUsers(UserContext userContext) 
	throws Exception {
		List userDNs = getSourceUserDNs();
		return getUsers(userDNs, userContext);
	}

	public UserNodes getTargetUsers(UserContext userContext) 
	throws Exception {
	List userDNs = getTargetUserDNs();
	return getUsers(userDNs, userContext);
}
	
	
	private UserNodes getUsers(List userDNs, UserContext userContext) 
	throws Exception {
		// Follows the same rule as getGroups: no DNs yields null without calling UserContext.
		if(userDNs == null || userDNs.size() < 1) {
			return null;
		}
		
		return userContext.getUsers(userDNs);
	
	}
	
	/**
	 * Follows the same null versus empty-list rule as getSourceUserDNs.
	 */
	public List getSourceGroupDNs() throws Exception {
		List sourceGroupDNs = null;
		Attribute asscSrcGroupAttr = null;
		NamingEnumeration asscSrcGroupDNs = null;
		
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.sourceGroupDN"));
		if(attr != null) {
			asscSrcGroupAttr = (Attribute) attr;
			asscSrcGroupDNs = asscSrcGroupAttr.getAll();
			sourceGroupDNs = new ArrayList();
			while(asscSrcGroupDNs.hasMore()) {
				sourceGroupDNs.add((String) asscSrcGroupDNs.next());
			}
			return sourceGroupDNs;
		}  
		return sourceGroupDNs;
	}		

	public List getTargetUserDNs() throws Exception {
		List targetUserDNs = null;
		Attribute asscTrgUserAttr = null;
		NamingEnumeration asscTrgUserDNs = null;
		
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.targetUserDN"));
		if(attr != null) {
			asscTrgUserAttr = (Attribute) attr;
			asscTrgUserDNs = asscTrgUserAttr.getAll();
			targetUserDNs = new ArrayList();
			while(asscTrgUserDNs.hasMore()) {
				targetUserDNs.add((String) asscTrgUserDNs.next());
			}
			return targetUserDNs;
		}  
		return targetUserDNs;
	}
	
	public List getTargetGroupDNs() throws Exception {
		List targetGroupDNs = null;
		Attribute asscTrgGroupAttr = null;
		NamingEnumeration asscTrgGroupDNs = null;
		
		Object attr = attributes.get(
			SecurityProperties.getProperty("br.targetGroupDN"));
		if(attr != null) {
			asscTrgGroupAttr = (Attribute) attr;
			asscTrgGroupDNs = asscTrgGroupAttr.getAll();
			targetGroupDNs = new ArrayList();
			while(asscTrgGroupDNs.hasMore()) {
				targetGroupDNs.add((String) asscTrgGroupDNs.next());
			}
			return targetGroupDNs;
		}  
		return targetGroupDNs;		
	}
}
