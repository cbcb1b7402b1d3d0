package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.ResourcePermission;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;

import javax.servlet.http.HttpSessionBindingEvent;

/**
 * <p><code>UserProfileImpl</code> is the concrete implementation of
 * UserProfile.   Instances of this class exist for the persistent of
 * user access to the system.  Information requests are delegated to a
 * remote or local <code>UserProfile</code> chosen by the system property
 * <code>com.welvalia.ea.framework.security</code>.</p>
 */
public class UserProfileImpl  implements UserProfile
{
	private RoleCollection headerRoles = null;
	private UserAttributeCollection headerUserAttributes;
	private String userID = null;
	private GroupCollection headerGroups = null;
	private UserContext userContext = new UserContext(this);
	private UserProfile delegatedUserProfile;
	private String applicationID;
	/**
	 * Milliseconds since the epoch, set on each call that passes through preProcess. getUserID,
	 * implies and checkPermission leave it unchanged.
	 */
	private long lastAccessedTime;
	
	/**
	 * Read with System.getProperty on the first delegated call. Its value picks the delegate and
	 * is compared ignoring case.
	 */
	private static final String SECURITY_TYPE = "com.welvalia.ea.framework.security";
	
	
	
	/**
	 * <p>Default constructor for this class.</p>
	 */		
	public UserProfileImpl()
	{
	}

	/**
	 * <p>Constructor using the user id.</p>
	 *
	 *
	 */	
	public UserProfileImpl(String userID)
	{
		this.userID = userID;	
	}
	
	/**
	 * <p>Get the user entitlements for a resource and its actions.
	 * @param resourceCollection the resources that the user may access.
	 * @param actionCollection the actions that the user may perform.
	 * @return An <code>Entitlement</code>.</p>
	 *
	 */	
	public Entitlement getUserEntitlements(ResourceCollection resourceCollection, 
													ActionCollection actionCollection) 
													throws Exception 
	{
		preProcess(true);
		return delegatedUserProfile.getUserEntitlements(resourceCollection,
													actionCollection);
	}	


	/**
	 * <p>Get the groups of the user.  Groups taken from the request
	 * headers are returned when present.</p>
	 *
	 * @return A <code>GroupCollection</code>.
	 */	
	public GroupCollection getUserGroups() throws Exception
	{
		// Groups from the request header take precedence. Without them the delegate is asked once
		// and the answer is cached, so later changes on the delegate side are not seen for this
		// profile.
		if ( headerGroups == null ) {
			preProcess(true);
			headerGroups = delegatedUserProfile.getUserGroups();
		}
		return headerGroups;
	}

	/**
	 * <p>Get the roles assigned to the user.
	 *
	 * @return a <code>RoleCollection</code>.
	 */		
	public RoleCollection getUserRoles() throws Exception
	{
		preProcess(true);
		return delegatedUserProfile.getUserRoles();
	}


	/**
	 * <p>Get the user attributes for the user.
	 *
	 * @return A <code>UserAttributesCollection</code>.</p>
	 */		
	public UserAttributeCollection getUserAttributeCollection() throws Exception
	{
		// Runs even when header attributes exist, so the delegate is still created and the access
		// time stamped on every call.
		preProcess(true);
		if ( headerUserAttributes == null ) 
			headerUserAttributes = delegatedUserProfile.getUserAttributeCollection();
		return headerUserAttributes;
	}

    /**
	 * <p>Get the user ID of the current user.
	 *
	 * @return a <code>String</code>.</p>
	 */	    
	public String getUserID()
	{
		return userID;
	}	

	/**
	 * <p>Is the user in the specified role?
	 *
	 * @param role the Role to check.
	 * @return <code>true</code> if the user has the role.</p>
	 */		
	public boolean isUserInRole(Role role) throws Exception
	{
		preProcess(true);
		return delegatedUserProfile.isUserInRole(role);
	}
	
	/**
	 * <p>Is the user in the specified role?
	 *
	 * @param role A String of the Role_Name to check.
	 * @return <code>true</code> if the user has the role.</p>
	 */		
	public boolean isUserInRole(String role) throws Exception
	{
		preProcess(true);
		return delegatedUserProfile.isUserInRole(role);
	}

	/**
	 * <p>Get the user privileges.</p>
	 *
	 * @return An <code>Entitlement</code>.
	 */		
	public Entitlement getUserPrivileges() throws Exception
	{
		preProcess(true);
		return delegatedUserProfile.getUserPrivileges();
	}
	
	/**
	 * <p>Has the user been granted permission?
	 * This implementation always returns <code>false</code>.</p>
	 *
	 * @param the <code>ResourcePermission</code> to check.
	 */
	public boolean implies(ResourcePermission perm)
	{
		return false;	
	}

	/**
	 * <p>Given the specified <code>ResourcePermission</code> determine 
	 * if the user is allowed to perform the action on the resource.  
	 * Otherwise, raise an exception. This implementation does nothing.</p>
	 *
	 * @param the <code>ResourcePermission</code> to check.</p>
	 */
	public void checkPermission(ResourcePermission perm)
	{		
	}	
	
	/**
	 * <p>Get the context for the user profile.</p>
	 */
	public UserContext getContext()
	{
	    return userContext;			
	}
	
		
	/**
	 * <p>Invalidate the user profile.</p>
	 */	
	protected void logout() throws Exception
	{
		// A profile that never made a delegated call has no delegate, and logout does not create
		// one. Delegates of any other UserProfile type are left untouched.
		if(delegatedUserProfile != null){
			if(delegatedUserProfile instanceof UserProfileRemoteImpl){
				UserProfileRemoteImpl remoteProfile = (UserProfileRemoteImpl)delegatedUserProfile;
				remoteProfile.logout();
			}else if(delegatedUserProfile instanceof UserProfileLocalImpl){
				UserProfileLocalImpl localProfile = (UserProfileLocalImpl)delegatedUserProfile;
				localProfile.logout();
			}
		}
	}	
	protected void setHeaderRoles (RoleCollection rc)
	{
		headerRoles = rc;	
	}
	protected void setHeaderUserAttributes (UserAttributeCollection uac)
	{
		headerUserAttributes = uac;	
	}
	

	protected void setUserID(String id)
	{
		userID = id;	
	}
	protected void setHeaderGroups (GroupCollection groups)
	{
		headerGroups = groups;
	}
	
	public UserProfile getDelegatedUserProfile() {
		
		return delegatedUserProfile;
	}
	
	/**
	 * A delegate set here skips creation from the system property, because preProcess only builds
	 * one while this field is null.
	 */
	public void setDelegatedUserProfile(UserProfile delegatedUserProfile) {
		this.delegatedUserProfile = delegatedUserProfile;
		
	}
	public String getApplicationID() {
		return applicationID;
	}
	
	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}
	
	protected void preProcess(boolean bDelegate) throws Exception {
		
		// With bDelegate false only the access time is stamped. The delegate is created lazily and
		// at most once per profile. A failed creation leaves it null, so the next call tries
		// again.
		if(bDelegate && delegatedUserProfile == null){
			createDelegatedUserProfile();
		}	
		// Reached only when the delegate exists or was not needed, so a configuration error thrown
		// above does not count as an access.
		lastAccessedTime = System.currentTimeMillis();
		
	}


	private void createDelegatedUserProfile() throws Exception{
		
		String securityType = getSecurityType();
			
		if(securityType == null)
			throw new  Exception("Please configure the system property " + SECURITY_TYPE + " [." + "applicationID " + "] to either  'remote' or 'local'. PS: local option not supported at this time");				
		
		// Any value other than these two leaves the delegate null, and the exception below is
		// thrown.
		if (securityType.equalsIgnoreCase("remote")){
			delegatedUserProfile = new UserProfileRemoteImpl(this);
		}else if(securityType.equalsIgnoreCase("local")){
			delegatedUserProfile = new UserProfileLocalImpl(this);
		}				
		
		if(delegatedUserProfile == null )
			throw new  Exception("Please configure the system property " + SECURITY_TYPE + " [." + "applicationID " + "] to either  'remote' or 'local'. PS: local option not supported at this time");			
		
	}

	private String getSecurityType() {
		String securityType = null;
		if(securityType == null)
			securityType = System.getProperty(SECURITY_TYPE);
		return securityType;
	}
	
	 /**
	  * <p>Session Method Implementation, {@see HttpSessionBindingListener}</p>
	  */
	public void valueBound(HttpSessionBindingEvent event)
	{
	}
	/**
	 * <p>Session Method Implementation, {@see HttpSessionBindingListener)</p>
	 * 
	 */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        // Unbinding from the session logs the delegate out. Errors are dropped so the container's
        // unbinding goes on. The remote delegate rethrows its logout failures; the local one
        // swallows them.
        try {
            this.logout();
        } catch (Exception ignore) {
        	
        }
    }
	public long getLastAccessedTime() {
		return lastAccessedTime;
	}
}
