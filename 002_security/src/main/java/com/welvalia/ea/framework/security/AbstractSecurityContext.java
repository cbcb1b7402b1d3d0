package com.welvalia.ea.framework.security;

import java.io.Serializable;
import java.net.URL;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Logs a user in through the JAAS login module named by the setting login-module, and builds the
 * user security profile and attribute collection named in the settings for the Subject it gets.
 */
public abstract class AbstractSecurityContext implements Serializable {

	/**
	 * The JAAS configuration that ships with the code, used when the JVM names none.
	 */
	public static final String JAAS_CONFIG_FILE_NAME = "secframework-jaas.config";

	protected static SecurityConfig config = SecurityConfig.getInstance();

	/**
	 * Handler and login context are transient, so a deserialized context has neither. Subject and
	 * profile travel with it.
	 */
	protected transient CallbackHandler callbackHandler;
	protected transient LoginContext loginContext;
	protected Subject subject;
	protected AbstractUserSecurityProfile userSecurityProfile;

	protected AbstractSecurityContext(CallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	/**
	 * Authenticates the user and builds the profile; a user the login module refuses, or one the
	 * user registry doesn't hold, fails with a LoginException or SecurityException.
	 */
	public void login() throws LoginException {
		// A login configuration already named for the JVM wins. The bundled file is set only when
		// that property is absent and the file is on the classpath.
		if (System.getProperty("java.security.auth.login.config") == null) {
			URL jaasConfig = AbstractSecurityContext.class.getClassLoader().getResource(JAAS_CONFIG_FILE_NAME);
			if (jaasConfig != null) {
				System.setProperty("java.security.auth.login.config", jaasConfig.toExternalForm());
			}
		}
		// The entry name comes from the login-module setting. A user the module refuses ends here
		// with a LoginException, before any profile is built.
		loginContext = new LoginContext(config.getProperty(Constants.LOGIN_MODULE_CONFIG_ENTRY), callbackHandler);
		loginContext.login();
		subject = loginContext.getSubject();

		String userID = null;
		// Only the first principal the set yields names the user. A Subject with no principals
		// leaves userID null, and the profile and attributes still get it.
		Iterator principals = subject.getPrincipals().iterator();
		if (principals.hasNext()) {
			userID = ((Principal) principals.next()).getName();
		}

		try {
			// The profile class needs an accessible constructor taking one String, the implementor
			// class name. The implementor is then read back from the profile's field.
			AbstractUserSecurityProfile profile = (AbstractUserSecurityProfile) Class
					.forName(config.getProperty(Constants.USER_SECURITY_PROFILE_CLASS))
					.getDeclaredConstructor(new Class[] { String.class })
					.newInstance(new Object[] { config.getProperty(Constants.USER_SECURITY_PROFILE_IMPLEMENTOR_CLASS) });
			AbstractUserSecurityProfileImpl profileImpl = profile.theAbstractUserSecurityProfileImpl;

			// Both attribute collection classes need an accessible no-argument constructor.
			AbstractUserAttributeCollection attributes = (AbstractUserAttributeCollection) Class
					.forName(config.getProperty(Constants.USER_ATTRIBUTE_COLLECTION_CLASS))
					.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
			AbstractUserAttributeCollectionImpl attributesImpl = (AbstractUserAttributeCollectionImpl) Class
					.forName(config.getProperty(Constants.USER_ATTRIBUTE_COLLECTION_IMPLEMENTOR_CLASS))
					.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);

			// Subject, user ID and implementor are all set before refreshAttributes is called.
			attributesImpl.setSubject(subject);
			attributesImpl.setUserID(userID);
			attributes.setImplementor(attributesImpl);
			attributes.setSubject(subject);
			attributes.refreshAttributes();

			profileImpl.setSubject(subject);
			profileImpl.setUserID(userID);
			profileImpl.setSecurityContext(this);
			profileImpl.setUserAttributeCollection(attributes);
			profile.setSubject(subject);
			profile.setSecurityContext(this);
			profile.setUserAttributeCollection(attributes);
			// The profile is assigned only when every step succeeded. A failure keeps the previous
			// profile, though subject and loginContext already belong to this login.
			userSecurityProfile = profile;
		} catch (SecurityException e) {
			throw e;
		} catch (Exception e) {
			// Any reflection or setup failure becomes a SecurityException carrying only the
			// original message.
			throw new SecurityException(e.getMessage());
		}
	}

	public void logout() throws LoginException {
		// loginContext is null before any login and after deserialization, and then logout only
		// clears the profile.
		if (loginContext != null) {
			loginContext.logout();
		}
		userSecurityProfile = null;
	}

	/**
	 * Null until login has succeeded.
	 */
	public UserSecurityProfile getUserSecurityProfile() {
		return userSecurityProfile;
	}
}
