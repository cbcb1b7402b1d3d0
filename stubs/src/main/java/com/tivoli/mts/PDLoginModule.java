/*
 * Stand-in for the Tivoli Access Manager runtime (com.tivoli.mts), which can't be had here.
 * A JAAS login module that asks the callback handler for the user name and, for a user that the
 * in-memory access control lists of PDPrincipal know, puts a PDPrincipal in the Subject. An empty
 * or unknown name is refused.
 */
package com.tivoli.mts;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class PDLoginModule implements LoginModule {

	private Subject subject;
	private CallbackHandler callbackHandler;
	private PDPrincipal principal;

	public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
		this.subject = subject;
		this.callbackHandler = callbackHandler;
	}

	public boolean login() throws LoginException {
		NameCallback nameCallback = new NameCallback("user: ");
		try {
			callbackHandler.handle(new Callback[] { nameCallback });
		} catch (Exception e) {
			throw new LoginException(e.getMessage());
		}
		String name = nameCallback.getName();
		if (name == null || name.length() == 0 || !PDPrincipal.isUser(name)) {
			throw new FailedLoginException("Unknown user: " + name);
		}
		principal = new PDPrincipal(name);
		return true;
	}

	public boolean commit() {
		if (principal == null) {
			return false;
		}
		subject.getPrincipals().add(principal);
		return true;
	}

	public boolean abort() {
		principal = null;
		return true;
	}

	public boolean logout() {
		if (principal != null) {
			subject.getPrincipals().remove(principal);
		}
		principal = null;
		return true;
	}
}
