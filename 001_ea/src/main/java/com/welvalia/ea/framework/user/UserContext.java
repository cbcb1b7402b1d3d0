/*
 * Gives a user profile one entry point for directory, group and service-account queries, deciding
 * on first use how they are answered. Every query method calls preProcess(true), which creates a
 * delegate the first time, then forwards its arguments to that delegate unchanged. Whether a
 * delegate can be built depends on a JVM system property. logout goes straight to the profile and
 * needs no delegate.
 */
package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelationQuery;
import com.welvalia.ea.framework.security.extensions.business.BusinessRelations;
import com.welvalia.ea.framework.security.extensions.business.UserNodes;
import com.welvalia.ea.framework.security.service.account.ServiceAccountValueBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserContext implements Serializable{
    
    
    /**
     * Name of the system property read by getSecurityType; it also appears in the error messages.
     */
    static private final String SECURITY_TYPE = "com.welvalia.ea.framework.security";
    protected  UserProfileImpl userProfile;
    /**
     * Null until the first query; preProcess creates it then and later calls reuse it.
     */
    private  UserContext delegateUserContext;
    
    
    protected UserContext(UserProfileImpl userProfile){
	this.userProfile = userProfile;
    }
    
    public void logout() throws Exception{
	userProfile.logout();
    }
    
    public UserNodes getUsers(String groupName) throws Exception{
	
	// Must run first, since the delegate field stays null until preProcess builds it.
	preProcess(true);
	return  delegateUserContext.getUsers(groupName);
	
    }
    public  GroupCollection getGroups(String groupType) throws Exception{
	preProcess(true);
	return delegateUserContext.getGroups(groupType);
	
    }
    public UserNodes getCommonUsers(List groupNames) throws Exception{
	preProcess(true);
	return delegateUserContext.getCommonUsers(groupNames);
    }
    public UserNodes getAssociatedUsers(String userId, String groupName) throws Exception{
	preProcess(true);
	return delegateUserContext.getAssociatedUsers(userId, groupName);
    }
    public  GroupCollection getRelatedGroups(String assocAttrName, String assocAttrVal, String groupType ) throws Exception{
	preProcess(true);
	return delegateUserContext.getRelatedGroups( assocAttrName,  assocAttrVal,  groupType );
    }
  
    public BusinessRelations findBusinessRelations(BusinessRelationQuery query)throws Exception{
	preProcess(true);
	return delegateUserContext.findBusinessRelations(query);
    }
    public String findUser(String prodCode) throws Exception {
        preProcess(true);
	return delegateUserContext.findUser(prodCode);
    }
    
    public  GroupCollection getGroups( Map attributeNameValuePairs ) throws Exception{
	preProcess(true);
	return delegateUserContext.getGroups( attributeNameValuePairs );
    }
	
    public  GroupCollection getGroups( String attrName, String attrValue ) throws Exception{
	    preProcess(true);
		return delegateUserContext.getGroups( attrName, attrValue );
    }
    
    public UserNodes getUsers( List userIDs ) throws Exception{
	preProcess(true);
	return delegateUserContext.getUsers( userIDs );
    }
    
    public  GroupCollection getGroups( List groupDNs ) throws Exception{
	preProcess(true);
	return delegateUserContext.getGroups( groupDNs );
    }

	public ServiceAccountValueBean getServiceAccount(
		String appId,
		String serviceAccountName)
		throws Exception {
		
		preProcess(true);
		return delegateUserContext.getServiceAccount(appId, serviceAccountName);
	
	}
    /**
     * With bDelegate false, or once a delegate exists, this does nothing, so repeated calls are
     * cheap. Otherwise the property must be set, and any value, e.g. "remote" or "local", yields a
     * LocalUserContext over the same profile.
     */
    protected void preProcess(boolean bDelegate) throws Exception{
	
	if (bDelegate && delegateUserContext == null ){
            
            String securityType = getSecurityType();
            
            // An unset property aborts the query with an exception, and the next query tries again
            // because the delegate is still null.
            if (securityType == null) {
                throw new Exception ("Please configure the system property " + SECURITY_TYPE + " [.applicationID ] to either  'remote' or 'local'. PS: local option not supported at this time" );
            }

            // Any configured security type currently resolves to the local context
            delegateUserContext = new LocalUserContext(userProfile);
            
            if (delegateUserContext == null) {
                throw new Exception ("Please configure the system property " + SECURITY_TYPE + " [.applicationID ] to either  'remote' or 'local'. PS: local option not supported at this time" );
            }
        }
    }
    
    
    /**
     * Reads the property on every call, so a value set after startup takes effect for contexts
     * that have not yet built their delegate.
     */
    private String getSecurityType() {
        String securityType = null;
        if (securityType == null) {
            securityType = System.getProperty(SECURITY_TYPE);
        }
        return securityType;
    }
    
    
    
}
