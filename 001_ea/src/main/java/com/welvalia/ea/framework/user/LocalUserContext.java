/*
 * Answers user and group directory queries for one user profile by forwarding each call to the
 * LDAPQueries instance for the profile's application ID. Service-account lookups go instead to the
 * TAMQueries obtained from TAMQueriesManager. UserContext creates it as its delegate. It overrides
 * every delegating method of UserContext, so its calls never reach preProcess and never build a
 * further delegate.
 */
package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelationQuery;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelations;
import com.welvalia.ea.framework.security.extensions.business.LDAPQueries;
import com.welvalia.ea.framework.security.extensions.business.TAMQueries;
import com.welvalia.ea.framework.security.extensions.business.TAMQueriesManager;
import com.welvalia.ea.framework.security.extensions.business.UserNodes;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.util.List;
import java.util.Map;

public class LocalUserContext extends UserContext {
    
    protected LocalUserContext(UserProfileImpl userProfile){
	super(userProfile);
    }
    
    /**
     * Only delegates to UserContext.logout, which logs out the shared user profile.
     */
    public void logout() throws Exception{
	super.logout();
	
    }
    public UserNodes getUsers(String groupName) throws Exception{	
    	// getInstance is looked up on every call with the profile's application ID; the query
    	// result is returned unchanged and its exceptions propagate to the caller.
    	return LDAPQueries.getInstance(userProfile.getApplicationID()).getUsers(groupName);
    }
    public  String findUser(String prodCode ) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).findUser(prodCode);
    }
    public  GroupCollection getGroups(String groupType) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getGroups(groupType);
    }
    public  UserNodes getCommonUsers(List groupNames) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getCommonUsers(groupNames);
    }
    public UserNodes getAssociatedUsers(String userId, String groupName) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getAssociatedUsers(userId, groupName);
    }
	
    public GroupCollection getRelatedGroups( String assocAttrName, String assocAttrVal, String groupType ) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getRelatedGroups(assocAttrName, assocAttrVal, groupType);
    }
    public BusinessRelations findBusinessRelations(BusinessRelationQuery query)throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).findBusinessRelations(query);
    }
    public GroupCollection getGroups( Map attributeNameValuePairs ) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getGroups(attributeNameValuePairs);
    }	
    public UserNodes getUsers( List userIDs ) throws Exception{
	return LDAPQueries.getInstance(userProfile.getApplicationID()).getUsers(userIDs);
    }
	public GroupCollection getGroups(List groups)throws Exception{
		return LDAPQueries.getInstance(userProfile.getApplicationID()).getGroups(groups);
	}
	
	/**
	 * This overload differs from getGroups(String) only by arity; a single string argument selects
	 * the group-type query instead.
	 */
	public GroupCollection getGroups( String attrName, String attrValue ) throws Exception{
		return LDAPQueries.getInstance(userProfile.getApplicationID()).getGroups(attrName,attrValue);
	}

	/**
	 * Unlike the LDAP methods, this ignores the user profile: the application ID comes from the
	 * caller and the TAMQueries from the manager singleton.
	 */
	public ServiceAccountValueBean getServiceAccount(
		String appId,
		String serviceAccountName)
		throws Exception {

		TAMQueriesManager queriesManager = TAMQueriesManager.getInstance();
		TAMQueries tamQueries = queriesManager.getTAMQueries();

		return tamQueries.getServiceAccount(appId, serviceAccountName);
	}
	

}
