/*
 * Answers UserProfile queries for a parent UserProfileImpl by calling a remote Security EJB. The
 * parent creates this profile when the security system property is "remote". Each call first
 * copies the user ID from the parent if it is unset, then obtains a fresh EJB through
 * getSecurityService and passes the ID explicitly. Errors are logged and rethrown with only their
 * message.
 */
package com.welvalia.ea.framework.user;

import com.welvalia.ea.framework.security.AbstractRole;
import com.welvalia.ea.framework.security.ActionCollection;
import com.welvalia.ea.framework.security.Entitlement;
import com.welvalia.ea.framework.security.GlicRole;
import com.welvalia.ea.framework.security.GroupCollection;
import com.welvalia.ea.framework.security.ResourceCollection;
import com.welvalia.ea.framework.security.Role;
import com.welvalia.ea.framework.security.RoleCollection;
import com.welvalia.ea.framework.security.UserAttributeCollection;
import com.welvalia.ea.framework.security.service.Security;
import com.welvalia.ea.framework.security.service.SecurityHome;
import com.welvalia.ea.framework.util.JNDIFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.rmi.PortableRemoteObject;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *	<p>User profile that answers requests through the remote security EJB.</p>
 */
public class UserProfileRemoteImpl implements UserProfile
{
	/**
	 * Null until the first call copies it from the parent, so getUserID can return null before any
	 * query has run.
	 */
	private String userID;
	private UserProfileImpl parent;
	private static final String PROVIDER_URL_PREFIX  = "com.welvalia.ea.framework.security.";
	/**
	 * Cached after the first getProviderURL call.
	 */
	private String providerURL;
	protected static transient Log log = LogFactory.getLog(UserProfileRemoteImpl.class);
	
	protected UserProfileRemoteImpl (UserProfileImpl parent){
		this.parent = parent;
		
	}
	
	public Entitlement getUserEntitlements(ResourceCollection  resourceCollection, 
													ActionCollection actionCollection) 
													throws Exception 
	{
		try{
			preProcess();		
			// A new EJB is looked up and created for this single call.
			return getSecurityService().getUserEntitlements(userID, resourceCollection, 
																	  actionCollection);
		}catch (Exception e) {
				log.error(e.getMessage());		
				throw new Exception (e.getMessage());
		}
	}	
	
	public  RoleCollection getUserRoles() throws Exception
	{
		try{
			preProcess();			
			return getSecurityService().getUserRoles(userID);
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}
		
	}	
	
	/**
	 * Makes no remote call. It returns a UserAttributesRemoteImpl that is bound to this profile
	 * through setUserProfile.
	 */
	public UserAttributeCollection getUserAttributeCollection() throws Exception
	{
		UserAttributesRemoteImpl remoteUserAttributes = null;
		try{
			preProcess();
			remoteUserAttributes = new UserAttributesRemoteImpl();
			remoteUserAttributes.setUserProfile(this);
			return remoteUserAttributes;
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}
	}
	
	public boolean isUserInRole(Role role) throws Exception
	{
		try{
			preProcess();			
			// The cast requires an AbstractRole. Any other Role fails with a ClassCastException,
			// which the catch turns into a plain Exception.
			return getSecurityService().isUserInRole(userID,(AbstractRole)role);
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}		
	}
	
	public boolean isUserInRole(String role) throws Exception
	{
		try{
			preProcess();			
			return getSecurityService().isUserInRole(userID,new GlicRole(role));
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}		
	}	

	
	public Entitlement getUserPrivileges() throws Exception
	{
		try{
			preProcess();			
			return getSecurityService().getUserPrivileges(userID);
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}
	}
	
	public GroupCollection getUserGroups() throws Exception
	{	
		try {
			preProcess();			
			return getSecurityService().getUserGroups(userID);	
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}
	}
	
    /**
     * Ends the user's session on the remote service. Unlike the local profile, failures are
     * rethrown; only valueUnbound swallows them.
     */
    protected void logout() throws Exception{
		try{
			preProcess();									
			getSecurityService().logout(userID);
		}catch (Exception e) {
			log.error(e.getMessage());		
			throw new Exception (e.getMessage());
		}		
	}	

	
	private String getProviderURL() {
		if(providerURL == null && providerURL == null)
			providerURL = System.getProperty(PROVIDER_URL_PREFIX + "providerURL");
		if(providerURL == null)
			providerURL = "iiop:///";
		return providerURL;
	}	
	
	/**
	 * Every call performs a new JNDI lookup with the provider URL as Context.PROVIDER_URL. It then
	 * narrows the home reference through PortableRemoteObject, as RMI-IIOP requires, and creates a
	 * new EJB instance.
	 */
	protected Security getSecurityService () throws Exception{
		
		Security secEJB = null;
		Hashtable ejbParams = new Hashtable(1);		
		ejbParams.put(Context.PROVIDER_URL, getProviderURL()); 		
		SecurityHome secHome = null;
		
		try{
				
			Object objRef = JNDIFactory.lookup(UserProfileManager.SECURITY_EJB_JNDI_NAME, ejbParams); 
			Class homeObj = Class.forName("com.welvalia.ea.framework.security.service.SecurityHome");
			secHome = (SecurityHome) PortableRemoteObject.narrow(objRef, homeObj);
		    secEJB = secHome.create();
		    return secEJB;
		} catch (Exception e) {		
				// The stack trace is printed here because the rethrown Exception keeps only the
				// message.
				e.printStackTrace();
				throw new Exception(e.getMessage());
		}
	}	
	

	
	public String getUserID(){
		return userID;
	}
	protected void setUserID(String id){
		userID = id;	
	}
	public UserContext getContext(){  
	    return null;			
	}	
	
	/**
	 * Unlike the local profile, this only resolves the user ID; there is no login step.
	 */
	private void preProcess (){		
		if ( userID == null){
			userID = parent.getUserID();
		}		
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	public void valueUnbound(HttpSessionBindingEvent event)
	{
		try{
		  this.logout(); 
		}catch(Exception ignore){
			
		}
	}	
	
}
