/*
 * Builds UserProfileImpl instances for one security realm, stored as the profile's application ID,
 * from either a web request or an EJB caller.
 */
package com.welvalia.ea.framework.user;

import javax.ejb.EJBContext;
import javax.servlet.http.HttpServletRequest;

public class UserProfileFactory {

	public UserProfileFactory () { }


	public UserProfile createInstance (String securityRealm, HttpServletRequest req) throws Exception {

		UserProfileImpl usrProfileImpl = new UserProfileImpl ();
                usrProfileImpl.setApplicationID(securityRealm);

		WebUserProfileInitializer.initialize(usrProfileImpl, req);
                return usrProfileImpl;
	} 

	public UserProfile createInstance (String securityRealm, EJBContext context) throws Exception {

		// The EJB path takes the user ID from the caller principal's name and runs
		// preProcess(true) at once instead of a web initializer.
		UserProfileImpl usrProfileImpl = new UserProfileImpl (context.getCallerPrincipal().getName());
                usrProfileImpl.setApplicationID(securityRealm);

                usrProfileImpl.preProcess(true);
                return usrProfileImpl;
	} 
	
	public static void main(String args[]){
    }  
}
