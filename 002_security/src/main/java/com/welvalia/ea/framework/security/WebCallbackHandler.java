/*
 * Gives the JAAS login module the user ID it was built with by answering every name callback with
 * it. Any other kind of callback makes handle fail.
 */
package com.welvalia.ea.framework.security;

import java.io.Serializable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the login module's name callback with the user ID of the web request.
 */
public class WebCallbackHandler implements CallbackHandler, Serializable {

	private String userId;

	public WebCallbackHandler(String userId) {
		this.userId = userId;
	}

	/**
	 * Callbacks are handled in array order, so name callbacks before an unsupported one are
	 * already filled when the exception is thrown.
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(userId);
			} else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
