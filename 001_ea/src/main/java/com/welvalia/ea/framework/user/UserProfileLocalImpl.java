/*
 * Answers UserProfile queries for a parent UserProfileImpl by logging in a WebSecurityContext for
 * the user and reading its security profile. Each query calls preProcess first, which copies the
 * user ID from the parent if unset and performs the login once. The logged-in context is then
 * reused for the life of the object. Failures are logged at debug level and rethrown as plain
 * Exceptions that carry only the message. Removing the profile from a session triggers logout of
 * the context.
 */
package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.AbstractSecurityContext;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GlicRole;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;
import com.welvalia.ea.framework.security.WebCallbackHandler;
import com.welvalia.ea.framework.security.WebSecurityContext;

import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p><code>UserProfileLocalImpl</code> is the local user profile implementation.
 * Information requests are answered by a <code>WebSecurityContext</code>
 * that is logged in for the user on first use.</p>
 */
public class UserProfileLocalImpl implements UserProfile{

	/**
	 * User ID used for login. It is copied from the parent on first use when unset, and it can
	 * differ from what getUserID reports.
	 */
	private String userID;
	private UserProfileImpl parent;
	/**
	 * Logged-in context, created lazily by createSecurityContext; every query goes through it once
	 * it exists.
	 */
	private AbstractSecurityContext securityContext;
	protected transient Log log = LogFactory.getLog("com.welvalia.ea.framework.user.UserProfileLocalImpl");
	
	/**
	 * Only stores the parent. Nothing is contacted until the first query calls preProcess.
	 */
	protected UserProfileLocalImpl (UserProfileImpl parent) throws Exception {
		this.parent = parent;
	}
	
	public Entitlement getUserEntitlements(ResourceCollection resourceCollection, 
													ActionCollection actionCollection) 
													throws Exception 
	{
		try{
			preProcess();		
			// use the security context
			return securityContext.getUserSecurityProfile().getUserEntitlements(resourceCollection, 
																	  actionCollection);
		}catch (Exception e) {
				if (getLogger().isDebugEnabled()) 
					getLogger().debug("[UserProfileLocalImpl]: method :getUserEntitlements ");				
				// Any failure, including a failed login inside preProcess, becomes a plain
				// Exception with only the message, so the original type and cause are lost. The
				// other query methods follow the same pattern.
				throw new Exception(e.getMessage());
		}

		
	}	



	public GroupCollection getUserGroups() throws Exception
	{
		try {
			preProcess();					
			long lStart = System.currentTimeMillis();
			// Groups are read from the attribute collection rather than from a separate groups
			// call.
			GroupCollection groups = securityContext.getUserSecurityProfile().getUserAttributeCollection().getGroups();
			long lEnd = System.currentTimeMillis();			
			// Seconds use integer division, so 2500 ms is logged as 2 seconds and anything under
			// 1000 ms as 0.
			if (getLogger().isDebugEnabled()) 
				getLogger().debug(new StringBuffer("[UserProfileLocalImpl]: method :getUserGroups:  Time Spent in this method : ").append(lEnd-lStart).append("  milliseconds OR ").append(((lEnd-lStart)/1000)).append(" seconds").toString());
			
			return groups;
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :getUserGroups: inside catch block");							
			throw new Exception ( e.getMessage());			
		}
	}

	public RoleCollection getUserRoles() throws Exception
	{
		try {
			preProcess();		
			return securityContext.getUserSecurityProfile().getUserRoles();
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :getUserRoles: inside catch block");							
			throw new Exception ( e.getMessage());			
		}
	}	

	public UserAttributeCollection getUserAttributeCollection() throws Exception
	{		
		try {
			preProcess();	
			return securityContext.getUserSecurityProfile().getUserAttributeCollection();
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :getUserAttributeCollection: inside catch block");									
			throw new Exception ( e.getMessage());			
		}
	}

    public String getUserID()
	{
		// Asks the parent every time instead of returning the userID field. A value set through
		// setUserID is therefore used for login but never reported here.
		return parent.getUserID();
	}	

	public boolean isUserInRole(Role role) throws Exception
	{
		try {
			preProcess();		
			return securityContext.getUserSecurityProfile().isUserInRole(role);						
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :isUserInRole(Role role): inside catch block");										
			throw new Exception ( e.getMessage());			
		}		
	}
	
	public boolean isUserInRole(String role) throws Exception
	{
		try{
			preProcess();			
			// Wraps the name in a GlicRole so the string form takes the same path as
			// isUserInRole(Role).
			return securityContext.getUserSecurityProfile().isUserInRole(new GlicRole(role));
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :isUserInRole(String role): inside catch block");										
			throw new Exception ( e.getMessage());			
		}
	}

	public Entitlement getUserPrivileges() throws Exception
	{
		try{
			preProcess();		
			return securityContext.getUserSecurityProfile().getUserPrivileges();
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :getUserPrivileges: inside catch block");										
			throw new Exception ( e.getMessage());			
		}
	}
	
	public UserContext getContext()
	{
	    // Returns null; the parent UserProfileImpl holds the UserContext.
	    return null;			
	}
	
	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		try{
		  // logout already catches its own errors, so this catch only guards against what escapes
		  // it.
		  this.logout(); 
		}catch(Exception ignore){	
		}
	}	
	protected void setUserID(String id)
	{
		userID= id;	
	}
	
	/**
	 * Must run before each query: it resolves the user ID first because the login in
	 * createSecurityContext needs it.
	 */
	private void preProcess () throws Exception {
		
		if ( userID == null){
			userID = parent.getUserID();
		}	
		if ( securityContext == null ){
			createSecurityContext();
		}
	}	
	
	private void createSecurityContext() throws Exception {
		
		if ( securityContext == null ){	
			String userId = null;			
			if ( userID == null){
				userId = parent.getUserID();
				userID = userId;
			}else{
				userId = userID;
			}					
			
			long lStart = System.currentTimeMillis();			
			// The field is assigned only after login returns. A failed login therefore leaves
			// securityContext null, and the next query tries again.
			AbstractSecurityContext context = new WebSecurityContext(new WebCallbackHandler(userId));
            context.login();
			securityContext = context;
			long lEnd = System.currentTimeMillis();
			if (getLogger().isDebugEnabled()) 
				getLogger().debug(new StringBuffer("[UserProfileLocalImpl]: method :createSecurityContext: LOGIN done for User ID: ").append(userID).append("with time :").append(lEnd-lStart).append("  milliseconds OR ").append(((lEnd-lStart)/1000)).append(" seconds").toString());
				
		}		
	}
	
	protected void logout() throws Exception{
	
		try{
            // Does nothing when no login ever happened. The field is not cleared afterwards, so a
            // later query reuses the logged-out context instead of logging in again.
            if(securityContext != null){
				securityContext.logout();
			}
		}catch (Exception e) {
			if (getLogger().isDebugEnabled()) 
				getLogger().debug("[UserProfileLocalImpl]: method :logout: inside catch block");													
		}		
	}	
	
	public Log getLogger(){
		return log;
	}
}
