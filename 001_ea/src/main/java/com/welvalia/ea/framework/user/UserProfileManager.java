package com.welvalia.ea.framework.user;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * <p><code>UserProfileManager</code> is the access controller for the UserProfile mechanism.
 * <p>The manager is expected to encapsulate the low level details of the
 * connectivity / retrieval of information associated with a particular user.
 */
public class UserProfileManager
{
	
	/**
	 * <p>Attribute constant for getting the user-profile from a request 
	 * or session</p>.
	 */	
	public final static String SESS_PROFILE = "com.welvalia.ea.framework.security.SESS_PROFILE";

	
	
	/**
	 * JNDI name of the security EJB home that UserProfileRemoteImpl looks up.
	 */
	public final static String SECURITY_EJB_JNDI_NAME = "com/welvalia/ea/framework/security/service/SecurityHome";	

	
	private UserProfileFactory factory = new UserProfileFactory ();
		
	/**
	 * <p> Get the user profile from the request.</p>
	 *
	 * @return the <code>UserProfile</code>.
	 */	
	 
	public static UserProfile getUserProfile (HttpServletRequest req) 
	{
		// Reads the request attribute only, not the session. Returns null when nothing was stored
		// under the key.
		UserProfile up =  
			  (UserProfile) req.getAttribute(SESS_PROFILE);
		return up;
	}

	/**
	 * <p> Get the user profile from the session.</p>
	 *
	 * @return the <code>UserProfile</code>.
	 */	
	 
	public UserProfile getUserProfile (HttpSession httpSess) 
	{
		UserProfile up =  
			(UserProfile) httpSess.getAttribute(SESS_PROFILE);
		return up;
	}
	
	public void setUserProfile (UserProfile up, HttpSession httpSess) 
	{
		// Per the servlet API, replacing the value unbinds the previous profile, and its
		// valueUnbound logs it out. A null value removes the attribute and has the same effect.
		httpSess.setAttribute(SESS_PROFILE, up);
	}
	
	public void setUserProfile (UserProfile up, HttpServletRequest req) 
	{
		// Request attributes fire no session binding events, so no logout follows from this call.
		req.setAttribute(SESS_PROFILE, up);
	}
	
	public UserProfileFactory getFactory()
	{
		return factory;		
	}
	protected void setFactory (UserProfileFactory uPFactory)
	{
		factory = uPFactory;		
	}

	

}
