package com.welvalia.ea.framework.security;

import javax.security.auth.callback.CallbackHandler;

/**
 * The security context of a web user, whose ID the callback handler gives the login module.
 */
public class WebSecurityContext extends AbstractSecurityContext {

	/**
	 * The handler answers the login module's callbacks on each login.
	 */
	public WebSecurityContext(CallbackHandler callbackHandler) {
		super(callbackHandler);
	}
}
